/*
 * Reads the display width and height in pixels from the DisplayMetrics of the application
 * context's resources, fresh on each call.
 */
package nornezo.app.android.util;

import nornezo.app.android.InsApp;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return InsApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return InsApp.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
