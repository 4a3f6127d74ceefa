/*
 * Reads and edits one private SharedPreferences file, named by NAME and looked up on the
 * application context at each call; the getters return the given default for a missing key.
 */
package nornezo.app.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import nornezo.app.android.InsApp;

/**
 * The app's own SharedPreferences file.
 */
public class PreferenceUtils {

    private static final String NAME = "ins_prefs";

    public static SharedPreferences getPreferences() {
        return InsApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Changes stay pending until the caller commits or applies this editor.
     */
    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
