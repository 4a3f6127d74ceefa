/*
 * Answers whether an active, connected network exists, using the application context from InsApp.
 */
package nornezo.app.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import nornezo.app.android.InsApp;

/**
 * Whether the device has a connected network right now.
 */
public class NetUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) InsApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network both give false instead of a null dereference.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
