// Stand-in for the JCore core settings (cn.jiguang.core.config.CoreConfig), read from ConfigChecker's store.
package cn.jiguang.core.config;

public class CoreConfig {
    public static boolean canReport() { return ConfigChecker.isReportEnabled(); }
    public static long getUid() { return ConfigChecker.getUid(); }
}
