package nornezo.app.android.data;

import java.util.List;

/** The free products list. */
public class HomeProductData extends ResponseData {
    private List<FreeviewlistBean> freeviewlist;

    public List<FreeviewlistBean> getFreeviewlist() { return freeviewlist; }

    public static class FreeviewlistBean {
        private String id;
        private String insurance_id;
        private String name;
        private String price;
        private String image;
        /** Start text shown on the row, such as "星期三 10:00". */
        private String starttime;
        /** Start as "yyyy-MM-dd HH:mm:ss", for the reminder. */
        private String timestamp;
        /** "1" for a new product. */
        private String isnew;
        private String status;
        /** JSON text with url, param and header of the product page. */
        private String assistant;

        public String getId() { return id; }
        public String getInsurance_id() { return insurance_id; }
        public String getName() { return name; }
        public String getPrice() { return price; }
        public String getImage() { return image; }
        public String getStarttime() { return starttime; }
        public String getTimestamp() { return timestamp; }
        public String getIsnew() { return isnew; }
        public String getStatus() { return status; }
        public String getAssistant() { return assistant; }
    }
}
