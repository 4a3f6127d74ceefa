/*
 * True only when external storage reports the mounted state; a read-only mount reports a different
 * state.
 */
package nornezo.app.android.util;

import android.os.Environment;

/**
 * External storage state.
 */
public class SDCardUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
