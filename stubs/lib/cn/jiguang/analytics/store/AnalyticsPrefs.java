// Stand-in for the JAnalytics preference store (cn.jiguang.analytics.store.AnalyticsPrefs), in SharedPreferences.
package cn.jiguang.analytics.store;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsPrefs {
    private static final AnalyticsPrefs INSTANCE = new AnalyticsPrefs();

    public static AnalyticsPrefs getInstance() { return INSTANCE; }

    private SharedPreferences prefs(Context c) { return c.getSharedPreferences("cn.jiguang.analytics", Context.MODE_PRIVATE); }

    public void putLong(Context c, String key, long value) { prefs(c).edit().putLong(key, value).apply(); }
    public void putString(Context c, String key, String value) { prefs(c).edit().putString(key, value).apply(); }
    public long getLong(Context c, String key, long def) { return prefs(c).getLong(key, def); }
    public String getString(Context c, String key, String def) { return prefs(c).getString(key, def); }
}
