/*
 * Wraps the version check: version holds the newest version name, its notes, the download url and
 * isupgrade. The class does no version comparison itself.
 */
package nornezo.app.android.data;

/** Reply of the version check. */
public class UpdateData extends ResponseData {
    private VersionBean version;

    public VersionBean getVersion() { return version; }

    public static class VersionBean {
        private String ver;
        /** 1 when the update is forced. */
        private int isupgrade;
        private String description;
        private String url;

        public String getVer() { return ver; }
        public int getIsupgrade() { return isupgrade; }
        public String getDescription() { return description; }
        public String getUrl() { return url; }
    }
}
