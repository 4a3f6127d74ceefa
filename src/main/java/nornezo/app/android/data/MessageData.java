/*
 * Holds one page of messages in rs. Each item has the read flag, title, update time and image of
 * one message.
 */
package nornezo.app.android.data;

import java.util.List;

/** One page of the user's messages. */
public class MessageData extends ResponseData {
    private RsBean rs;

    public RsBean getRs() { return rs; }

    public static class RsBean {
        public boolean isLastPage;
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() { return items; }

        public static class ItemsBean {
            private String r_id;
            /** "1" once read. */
            private String r_isread;
            private String mail_title;
            /** Milliseconds. */
            private long mail_updatetime;
            private String image;

            public String getR_id() { return r_id; }
            public String getR_isread() { return r_isread; }
            /**
             * This is the only setter in the class. It lets a list mark a row as read in place,
             * for example by setting "1" once the message is opened, without reloading the page.
             */
            public void setR_isread(String r_isread) { this.r_isread = r_isread; }
            public String getMail_title() { return mail_title; }
            public long getMail_updatetime() { return mail_updatetime; }
            public String getImage() { return image; }
        }
    }
}
