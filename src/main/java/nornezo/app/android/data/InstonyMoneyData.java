/*
 * Holds one page of coin records in rs and the user in user. Only the record class is
 * Serializable, so a single record can be put in an Intent or Bundle, but the page cannot.
 */
package nornezo.app.android.data;

import java.io.Serializable;
import java.util.List;

import nornezo.app.android.bean.UserInfoBean;

/** One page of the coin records, with the user (for the current balance). */
public class InstonyMoneyData extends ResponseData {
    private UserInfoBean user;
    private RsBean rs;

    public UserInfoBean getUser() { return user; }
    public RsBean getRs() { return rs; }

    public static class RsBean {
        /**
         * This field is public and read directly, unlike the other fields.
         */
        public boolean isLastPage;
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() { return items; }

        /** One record: an income (no code) or a withdrawal to the card numbered code. */
        public static class ItemsBean implements Serializable {
            private String module;
            private String policy_name;
            /** "+" or "-". */
            private String sign;
            /**
             * The amount without its sign: sign "-" and money "20" read together as -20.
             */
            private String money;
            /** Milliseconds. */
            private long createtime;
            private String code;
            private String branch;
            private String status;
            private String remark;

            public String getModule() { return module; }
            public String getPolicy_name() { return policy_name; }
            public String getSign() { return sign; }
            public String getMoney() { return money; }
            /**
             * createtime is already in milliseconds, so new Date(getCreatetime()) needs no
             * scaling.
             */
            public long getCreatetime() { return createtime; }
            public String getCode() { return code; }
            public String getBranch() { return branch; }
            public String getStatus() { return status; }
            public String getRemark() { return remark; }
        }
    }
}
