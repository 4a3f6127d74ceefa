/*
 * Converts between dp, sp and pixels using the display metrics of the application context from
 * InsApp; the rounded variants add 0.5 before truncating to int, while the exact ones do not
 * round.
 */
package nornezo.app.android.util;

import android.util.TypedValue;

import nornezo.app.android.InsApp;

public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static int dp2px(float dpValue) {
        final float scale = InsApp.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static int px2dp(float pxValue) {
        final float scale = InsApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public static int dpToPxExact(float dp) {
        // Truncates without rounding, so the same 10dp at density 2.75 gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                InsApp.getContext().getResources().getDisplayMetrics());
    }


    public static int sp2px(float spValue) {
        // The SP unit applies the user's font scale on top of the screen density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue,
                InsApp.getContext().getResources().getDisplayMetrics());
    }

    public static float pxToDpExact(float px) {
        float density = InsApp.getContext().getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static float pxToSp(float px) {
        float scaledDensity = InsApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
