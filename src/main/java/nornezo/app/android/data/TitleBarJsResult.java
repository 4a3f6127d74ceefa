/*
 * Describes a title bar setup: a show value, a title, and left and right items, each carrying an
 * event string, a boolean flag and a res string. The outer object holds one LeftRes and one
 * RightRes, which are null after the no-argument constructor or when null is passed in, so callers
 * must check them before reading. All string getters, outer and nested, turn null, "" and the
 * literal "null" into "", while the toString methods print raw fields. Everything is Serializable,
 * so the nested types must stay serializable for an instance to serialize.
 */
package nornezo.app.android.data;

import android.text.TextUtils;

import java.io.Serializable;

public class TitleBarJsResult implements Serializable {
    /**
     * show is a String, not a boolean; getShow returns its text and leaves any interpretation to
     * the caller.
     */
    private String show;
    private String title;
    private LeftRes leftRes;
    private RightRes rightRes;

    public TitleBarJsResult(String show, String title, LeftRes leftRes, RightRes rightRes) {
        this.show = show;
        this.title = title;
        this.leftRes = leftRes;
        this.rightRes = rightRes;
    }

    public TitleBarJsResult() {
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLeftRes(LeftRes leftRes) {
        this.leftRes = leftRes;
    }

    public void setRightRes(RightRes rightRes) {
        this.rightRes = rightRes;
    }

    public String getShow() {
        return TextUtils.isEmpty(show) || TextUtils.equals("null", show) ? "" : show;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) || TextUtils.equals("null", title) ? "" : title;
    }

    /**
     * Returned as stored, possibly null; no default LeftRes is created.
     */
    public LeftRes getLeftRes() {
        return leftRes;
    }

    public RightRes getRightRes() {
        return rightRes;
    }

    @Override
    public String toString() {
        // The label reads "JsResult" rather than the class name, which matters when searching log
        // output.
        return "JsResult{" +
                "show='" + show + '\'' +
                ", title='" + title + '\'' +
                ", leftRes=" + leftRes +
                ", rightRes=" + rightRes +
                '}';
    }

    /**
     * Its fields mirror RightRes exactly, but the two are separate types, so a LeftRes cannot be
     * passed where a RightRes is expected.
     */
    public static class LeftRes implements Serializable {

        private String event;
        private boolean isText;


        private String res;

        public void setEvent(String event) {
            this.event = event;
        }

        public boolean isText() {
            return isText;
        }

        /**
         * Setter for the isText flag; because it is named setText, it is easy to mistake for a
         * setter of res.
         */
        public void setText(boolean text) {
            isText = text;
        }

        public String getEvent() {
            return TextUtils.isEmpty(event) || TextUtils.equals("null", event) ? "" : event;
        }

        public String getRes() {
            return TextUtils.isEmpty(res) || TextUtils.equals("null", res) ? "" : res;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public LeftRes(String event, boolean isText, String res) {
            this.event = event;
            this.isText = isText;
            this.res = res;
        }

        /**
         * Leaves event and res null and isText false; the getters then return "" and false.
         */
        public LeftRes() {
        }

        @Override
        public String toString() {
            return "LeftRes{" +
                    "event='" + event + '\'' +
                    ", isText=" + isText +
                    ", res='" + res + '\'' +
                    '}';
        }
    }

    /**
     * Same three fields and normalization as LeftRes; the members are declared in a different
     * order but behave the same.
     */
    public static class RightRes implements Serializable {
        private String event;
        private boolean isText;
        private String res;

        @Override
        public String toString() {
            return "RightRes{" +
                    "event='" + event + '\'' +
                    ", isText=" + isText +
                    ", res='" + res + '\'' +
                    '}';
        }

        public RightRes() {
        }

        public RightRes(String event, boolean isText, String res) {
            this.event = event;
            this.isText = isText;
            this.res = res;
        }

        public String getEvent() {
            return TextUtils.isEmpty(event) || TextUtils.equals("null", event) ? "" : event;
        }

        public String getRes() {
            return TextUtils.isEmpty(res) || TextUtils.equals("null", res) ? "" : res;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public boolean isText() {
            return isText;
        }

        public void setText(boolean text) {
            isText = text;
        }

        public void setRes(String res) {
            this.res = res;
        }
    }
}
