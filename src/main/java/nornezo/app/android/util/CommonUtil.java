package nornezo.app.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nornezo.app.android.InsApp;

/**
 * Helpers shared by the screens: click guard, version names, dates, input checks (each failing
 * check shows its own toast), keyboard, images, and the small flags kept in PreferenceUtils.
 */
public class CommonUtil {

    private static final String KEY_GUIDE = "guide_status";
    private static final String KEY_REFRESH = "refresh_flag";
    private static final String PREFIX_CLOCK = "clock_";
    private static final String PREFIX_ALIAS = "alias_";

    private static long lastClickTime;

    /** True when called again within 500 ms of the last call that passed, so the tap is dropped. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void showToast(String message) {
        ToastUtil.showShort(message);
    }

    // ---- versions ----

    public static String getVersionName() {
        Context context = InsApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- dates ----

    /** "yyyy-MM-dd HH:mm" for a time in milliseconds. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd" for a time in milliseconds. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** The date part ("yyyy-MM-dd") of a birthday the server may send with a time. */
    public static String formatBirthday(String birthday) {
        if (birthday == null) {
            return "";
        }
        return birthday.length() > 10 ? birthday.substring(0, 10) : birthday;
    }

    /** True for an existing calendar date written "yyyy-MM-dd". */
    public static boolean isValidDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            return date != null && date.length() == 10 && format.parse(date) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when it is neither. */
    public static Date parseDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---- input checks ----

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    public static boolean isMobile(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
            return false;
        }
        if (!mobile.matches("1\\d{10}")) {
            showToast("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    public static boolean isPasswordValid(String password) {
        if (StringUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    public static boolean checkPasswordsMatch(String password, String again) {
        if (!StringUtils.equal(password, again)) {
            showToast("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    public static boolean isVerifyCodeValid(String code) {
        if (!StringUtils.isValidVerifyCode(code)) {
            showToast("请输入正确的验证码");
            return false;
        }
        return true;
    }

    /** A 15-digit ID number, or an 18-digit one whose last character matches its check code. */
    public static boolean isValidIdNumber(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The name of an ID type code: I 身份证, O 护照, anything else 其他. */
    public static String getIdTypeName(String type) {
        if ("I".equals(type)) {
            return "身份证";
        }
        return "O".equals(type) ? "护照" : "其他";
    }

    // ---- JSON ----

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    // ---- keyboard ----

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Focuses the field and opens the keyboard for it after delayMillis. */
    public static void showKeyboard(final EditText editText, int delayMillis) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    // ---- images ----

    /**
     * Writes a JPEG copy of the image at path, scaled down to at most 1280 px on its longer side,
     * at the given quality into the cache folder, and returns the copy's path (the original path
     * when the image cannot be read or written).
     */
    public static String compressImage(String path, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(InsApp.getContext().getCacheDir(), "compress_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    /** The file path behind a picked image's uri. */
    public static String getImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = InsApp.getContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return uri.getPath();
    }

    // ---- flags kept in preferences ----

    public static int getGuideStatus() {
        return PreferenceUtils.getInt(KEY_GUIDE, 0);
    }

    public static void setGuideShown(int status) {
        PreferenceUtils.getEditor().putInt(KEY_GUIDE, status).apply();
    }

    public static int getRefreshFlag() {
        return PreferenceUtils.getInt(KEY_REFRESH, 0);
    }

    public static void setRefreshFlag(int flag) {
        PreferenceUtils.getEditor().putInt(KEY_REFRESH, flag).apply();
    }

    /** The reminder status (1 set, 0 not) of a product. */
    public static int getClockStatus(String insuranceId) {
        return PreferenceUtils.getInt(PREFIX_CLOCK + insuranceId, 0);
    }

    public static void saveClockStatus(String insuranceId, int status) {
        PreferenceUtils.getEditor().putInt(PREFIX_CLOCK + insuranceId, status).apply();
    }

    public static boolean isAliasSet(String alias) {
        return PreferenceUtils.getInt(PREFIX_ALIAS + alias, 0) == 1;
    }

    public static void saveAliasState(String alias, int state) {
        PreferenceUtils.getEditor().putInt(PREFIX_ALIAS + alias, state).apply();
    }

    /** Drops the logged-out user's flags: reminders, push alias states and the card refresh flag. */
    public static void clearData() {
        SharedPreferences.Editor editor = PreferenceUtils.getEditor();
        for (String key : PreferenceUtils.getPreferences().getAll().keySet()) {
            if (key.startsWith(PREFIX_CLOCK) || key.startsWith(PREFIX_ALIAS) || key.equals(KEY_REFRESH)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
