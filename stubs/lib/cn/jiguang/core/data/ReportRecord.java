// Stand-in for the JCore call-statistics row (cn.jiguang.core.data.ReportRecord), read from ReportDatabase.
package cn.jiguang.core.data;

import android.database.Cursor;

public class ReportRecord {
    private final String key, deviceId, appKey, appVersion, type;
    private final int fail, total, fast, medium, slow, extra;

    ReportRecord(Cursor c) {
        key = c.getString(0); deviceId = c.getString(1); appKey = c.getString(2); appVersion = c.getString(3); type = c.getString(4);
        fail = c.getInt(5); total = c.getInt(6); fast = c.getInt(7); medium = c.getInt(8); slow = c.getInt(9); extra = c.getInt(10);
    }

    public String getKey() { return key; }
    public String getDeviceId() { return deviceId; }
    public String getAppKey() { return appKey; }
    public String getAppVersion() { return appVersion; }
    public String getType() { return type; }
    public int getFailCount() { return fail; }
    public int getTotalCount() { return total; }
    public int getFastCount() { return fast; }
    public int getMediumCount() { return medium; }
    public int getSlowCount() { return slow; }
    public int getExtraCount() { return extra; }
}
