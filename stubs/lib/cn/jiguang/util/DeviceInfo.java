// Stand-in for the JCore device-id helper (cn.jiguang.util.DeviceInfo): reads the platform's ids.
package cn.jiguang.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The build id and the serial, comma-separated. */
    public static String getIds() { return Build.ID + "," + Build.SERIAL; }
}
