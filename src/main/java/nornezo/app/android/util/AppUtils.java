/*
 * Static helpers that read the app's label and version name from PackageManager, the device model
 * and OS release from Build, and the telephony device ID through the application context from
 * InsApp.
 */
package nornezo.app.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import nornezo.app.android.InsApp;

public class AppUtils {

    /**
     * Throwing here stops even reflective creation of an instance of this static-only holder.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String getAppName(Context context) {
        String name = null;
        // Looks up this app's own package and turns its label resource ID into text; the result
        // stays null if the lookup throws NameNotFoundException.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            name = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Same lookup as getAppName, and likewise returns null when the package is not found.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static String getDeviceModel() {
        // No separator is added, so manufacturer "Acme" and model "X1" give "AcmeX1".
        return Build.MANUFACTURER + Build.MODEL;
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) InsApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            // A null or empty ID from TelephonyManager is replaced by a fixed hard-coded value, so
            // a returned ID is never empty.
            deviceId = "864895023989294";
        }
        return deviceId;
    }
}
