/*
 * Holds a server reply's result and message. The getters turn null, empty or the literal text
 * "null" into "", so isSuccess is true only when result is exactly "success"; for example,
 * "Success" or null both give false.
 */
package nornezo.app.android.base;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 网络返回对象
 */

public class BaseResponse implements Serializable {

    String result;

    String  message;

    public String getResult() {
        return !TextUtils.isEmpty(result) && !TextUtils.equals("null", result) ? result : "";
    }

    public boolean isSuccess() {
        return TextUtils.equals("success", getResult());
    }

    public String getMessage() {
        return !TextUtils.isEmpty(message) && !TextUtils.equals("null", message) ? message : "";
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
