/*
 * Holds a result status, a message, an int mail_num and a UserInfoBean. isSuccess compares the
 * result with "success" after null and "" have become "". The user getter returns the stored
 * object as is, so it may be null.
 */
package nornezo.app.android.data;

import android.text.TextUtils;

import java.io.Serializable;

import nornezo.app.android.bean.UserInfoBean;

public class UserInfo implements Serializable {
    private String result;
    /**
     * Public, so direct reads bypass getMessage and can see null where getMessage would return "".
     */
    public String message;
    private int mail_num;
    private UserInfoBean user;

    public UserInfo(String result, String message, int mail_num, UserInfoBean user) {
        this.result = result;
        this.message = message;
        this.mail_num = mail_num;
        this.user = user;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null result shows as result='null'.
        return "UserInfo{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", mail_num=" + mail_num +
                ", user=" + user +
                '}';
    }

    public String getResult() {
        // Only null and "" become ""; the literal "null" is kept, so isSuccess gives false for it.
        return TextUtils.isEmpty(result) ? "" : result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return TextUtils.equals("success", getResult());
    }

    public int getMail_num() {
        return mail_num;
    }

    public void setMail_num(int mail_num) {
        this.mail_num = mail_num;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }
}
