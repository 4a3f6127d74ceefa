package nornezo.app.android.data;

import java.util.List;

/** The advertisements shown over the home screen. */
public class FloatData extends ResponseData {
    private List<AdvertisementlistBean> advertisementlist;

    public List<AdvertisementlistBean> getAdvertisementlist() { return advertisementlist; }

    public static class AdvertisementlistBean {
        private String image;
        private String url;
        private String name;
        /** JSON text with url, param and header, when the ad opens an app page. */
        private String assistant;

        public String getImage() { return image; }
        public String getUrl() { return url; }
        public String getName() { return name; }
        public String getAssistant() { return assistant; }
    }
}
