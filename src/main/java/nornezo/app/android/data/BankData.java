/*
 * Holds a result status, a message and a list of card records, each a CardlistBean with seven
 * String fields, an int state and two long fields. Callers check isSuccess, which compares the
 * normalized result from getResult with "success", and then read the list. Every String getter
 * except getMessage turns null, "" and the literal text "null" into "", so values can be shown
 * without null checks, while toString prints the raw fields. Both classes are Serializable, so
 * every field type they hold must stay serializable too.
 */
package nornezo.app.android.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class BankData implements Serializable {
    /**
     * Public, so callers can read or replace the list without the getter; it may be null, since
     * neither the constructor nor getCardlist substitutes an empty list.
     */
    public List<CardlistBean> cardlist;
    private String result;
    private String message;

    /**
     * message is not set here and stays null until setMessage is called; getMessage still returns
     * "" in that case.
     */
    public BankData(String result, List<CardlistBean> cardlist) {
        this.result = result;
        this.cardlist = cardlist;
    }

    public String getMessage() {
        // Only null and "" become ""; unlike getResult, the literal text "null" is returned as is.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Case-sensitive exact match: "success" gives true, while "Success", null or "null" give
     * false.
     */
    public boolean isSuccess() {
        return TextUtils.equals("success", getResult());
    }

    public String getResult() {
        // Example: null, "" and "null" all give "", so isSuccess never compares against a null.
        return TextUtils.isEmpty(result) || TextUtils.equals("null", result) ? "" : result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<CardlistBean> getCardlist() {
        return cardlist;
    }

    public void setCardlist(List<CardlistBean> cardlist) {
        this.cardlist = cardlist;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null result shows as result='null' rather than the "" that
        // getResult returns.
        return "BankData{" +
                "cardlist=" + cardlist +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * One card record; the constructor takes all ten fields in declaration order, so swapping two
     * arguments of the same type (any of the seven Strings, or the two longs) compiles without
     * error.
     */
    public static class CardlistBean implements Serializable {
        public String id;
        /**
         * Primitive fields are returned unchanged by their getters, so there is no missing value
         * distinct from 0.
         */
        public int state;
        public long createtime;
        public long updatetime;
        public String code;
        public String bank;
        public String province;
        public String city;
        public String name;
        public String user_id;

        public CardlistBean(String id, int state, long createtime, long updatetime, String code, String bank, String province, String city, String name, String user_id) {
            this.id = id;
            this.state = state;
            this.createtime = createtime;
            this.updatetime = updatetime;
            this.code = code;
            this.bank = bank;
            this.province = province;
            this.city = city;
            this.name = name;
            this.user_id = user_id;
        }

        public String getId() {
            // Same rule as every String getter in this nested class: null, "" or "null" yields "".
            return TextUtils.isEmpty(id) || TextUtils.equals("null", id) ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public String getCode() {
            return TextUtils.isEmpty(code) || TextUtils.equals("null", code) ? "" : code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getBank() {
            return TextUtils.isEmpty(bank) || TextUtils.equals("null", bank) ? "" : bank;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public String getProvince() {
            return TextUtils.isEmpty(province) || TextUtils.equals("null", province) ? "" : province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return TextUtils.isEmpty(city) || TextUtils.equals("null", city) ? "" : city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getName() {
            return TextUtils.isEmpty(name) || TextUtils.equals("null", name) ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUser_id() {
            return TextUtils.isEmpty(user_id) || TextUtils.equals("null", user_id) ? "" : user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        @Override
        public String toString() {
            // Prints raw values, so a null field and a stored "null" look the same here.
            return "CardlistBean{" +
                    "id='" + id + '\'' +
                    ", state=" + state +
                    ", createtime=" + createtime +
                    ", updatetime=" + updatetime +
                    ", code='" + code + '\'' +
                    ", bank='" + bank + '\'' +
                    ", province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", name='" + name + '\'' +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }
}
