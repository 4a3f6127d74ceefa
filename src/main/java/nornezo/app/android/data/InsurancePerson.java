package nornezo.app.android.data;

import java.io.Serializable;
import java.util.List;

/** The user's insured persons. */
public class InsurancePerson extends ResponseData {
    private List<InsuerlistBean> insuerlist;

    public List<InsuerlistBean> getInsuerlist() { return insuerlist; }

    public static class InsuerlistBean implements Serializable {
        private String id;
        private String name;
        /** I 身份证, O 护照, P other. */
        private String type;
        private String code;
        private String birthday;
        /** M or F. */
        private String sex;
        /** "1" for the user themself, who cannot be removed. */
        private String isself;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getType() { return type; }
        public String getCode() { return code; }
        public String getBirthday() { return birthday; }
        public String getSex() { return sex; }
        public String getIsself() { return isself; }
    }
}
