/*
 * Holds one reply of a product's comment list: the product in insurance and the page in rs. The
 * page's items are comments, and each comment carries its own list of replies.
 */
package nornezo.app.android.data;

import java.util.List;

import nornezo.app.android.bean.InsuranceBean;

/** One page of a product's comments, with the product. */
public class CommentData extends ResponseData {
    private InsuranceBean insurance;
    private RsBean rs;

    public InsuranceBean getInsurance() { return insurance; }
    public RsBean getRs() { return rs; }

    public static class RsBean {
        /**
         * This field is public and read directly, unlike the other fields. When it is true, a
         * pager can stop asking for more pages.
         */
        public boolean isLastPage;
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() { return items; }

        /** A comment with the replies to it. */
        public static class ItemsBean {
            private String id;
            private String name;
            private String image;
            private String content;
            /**
             * Kept as the text the reply sent; nothing here parses it into a time.
             */
            private String updatetime;
            /**
             * Replies are nested inside each comment rather than listed beside the comments.
             */
            private List<ReplyViewListBean> replyviewlist;

            public String getId() { return id; }
            public String getName() { return name; }
            public String getImage() { return image; }
            public String getContent() { return content; }
            public String getUpdatetime() { return updatetime; }
            public List<ReplyViewListBean> getReplyviewlist() { return replyviewlist; }

            public static class ReplyViewListBean {
                private String id;
                /**
                 * The sender has both an id and a name; the other side has only to_name.
                 */
                private String from_id;
                private String from_name;
                private String to_name;
                private String content;

                public String getId() { return id; }
                public String getFrom_id() { return from_id; }
                public String getFrom_name() { return from_name; }
                public String getTo_name() { return to_name; }
                public String getContent() { return content; }
            }
        }
    }
}
