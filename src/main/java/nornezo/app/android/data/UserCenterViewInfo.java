/*
 * Holds a result status, a message, a UserInfoBean, an order URL and a list of lists of
 * LablelistBean items, each with one extra string. Unlike the other data classes here, getResult,
 * getMessage, getLablelist and getExtra return raw fields that may be null; only getOrderurl maps
 * null or "" to "". isSuccess stays null-safe because TextUtils.equals returns false for a null
 * result.
 */
package nornezo.app.android.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import nornezo.app.android.bean.UserInfoBean;

public class UserCenterViewInfo implements Serializable {

    public String result;
    private String message;
    public UserInfoBean user;
    /**
     * The outer list groups inner lists, so callers index twice: lablelist.get(0).get(1) is the
     * second item of the first group. The outer list or any inner list may be null.
     */
    public ArrayList<ArrayList<LablelistBean>> lablelist;
    public String orderurl;

    public UserCenterViewInfo(String result, String message, UserInfoBean user, ArrayList<ArrayList<LablelistBean>> lablelist, String orderurl) {
        this.result = result;
        this.message = message;
        this.user = user;
        this.lablelist = lablelist;
        this.orderurl = orderurl;
    }

    public String getOrderurl() {
        // The literal "null" is not filtered here and is returned as is.
        return TextUtils.isEmpty(orderurl) ? "" : orderurl;
    }

    public void setOrderurl(String orderurl) {
        this.orderurl = orderurl;
    }

    public boolean isSuccess() {
        return TextUtils.equals("success", getResult());
    }


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public ArrayList<ArrayList<LablelistBean>> getLablelist() {
        return lablelist;
    }

    public void setLablelist(ArrayList<ArrayList<LablelistBean>> lablelist) {
        this.lablelist = lablelist;
    }


    public static class LablelistBean implements Serializable {
        private String extra;

        public LablelistBean(String extra) {
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
