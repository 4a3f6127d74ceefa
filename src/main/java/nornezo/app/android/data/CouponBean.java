package nornezo.app.android.data;

/** Reply of redeeming a coupon code: the insurance it gives. Passed on in a Bundle. */
public class CouponBean extends ResponseData {
    private InsuranceBean insurance;

    public InsuranceBean getInsurance() { return insurance; }

    public static class InsuranceBean implements java.io.Serializable {
        private String name;
        /** JSON text with url, param and header of the page that insures. */
        private String insure;

        public String getName() { return name; }
        public String getInsure() { return insure; }
    }
}
