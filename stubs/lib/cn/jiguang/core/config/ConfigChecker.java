// Stand-in for the JCore configuration (cn.jiguang.core.config.ConfigChecker): the app's stored SDK settings,
// kept in SharedPreferences; an unregistered device reads 0 / null.
package cn.jiguang.core.config;

import android.app.ActivityThread;
import android.content.SharedPreferences;

public class ConfigChecker {
    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("cn.jiguang.core.config", 0);
    }

    public static long currentTime() { return System.currentTimeMillis(); }
    public static boolean isEnabled() { return prefs().getBoolean("enabled", true); }
    public static boolean isReportEnabled() { return prefs().getBoolean("report_enabled", true); }
    public static boolean isCrashLogEnabled() { return prefs().getBoolean("crash_log", true); }
    public static void setCrashLogEnabled(boolean on) { prefs().edit().putBoolean("crash_log", on).apply(); }
    public static long getUid() { return prefs().getLong("uid", 0); }
    public static long getAssignId() { return prefs().getLong("assign_id", 0); }
    public static String getSignSecret() { return prefs().getString("sign_secret", null); }
    public static String getToken() { return prefs().getString("token", null); }
    public static String getAppKey() { return prefs().getString("app_key", null); }
    public static String getChannel() { return prefs().getString("channel", null); }
    public static String getReportDomain() { return prefs().getString("report_domain", null); }
}
