// Stand-in for the JCore logger (cn.jiguang.log.Logger2): writes to android.util.Log.
package cn.jiguang.log;

import android.util.Log;

public class Logger2 {
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void trace(String tag, String msg) { Log.v(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    public static void dumpDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void warnDetail(String tag, String msg) { Log.w(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void alert(String tag, String msg) { Log.wtf(tag, msg); }
}
