package nornezo.app.android.util;

import android.text.TextUtils;

/**
 * String checks for server values: null, "" and the text "null" all count as empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str) || "null".contentEquals(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean equal(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean notEqual(String a, String b) {
        return !equal(a, b);
    }

    /** An SMS code is 4 to 6 digits. */
    public static boolean isValidVerifyCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
