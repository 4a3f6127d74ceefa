package nornezo.app.android.helper;

import java.util.Map;

import nornezo.app.android.bean.UserInfoBean;
import nornezo.app.android.util.GsonUtils;
import nornezo.app.android.util.PreferenceUtils;
import nornezo.app.android.util.StringUtils;

/**
 * The logged-in user, kept as JSON in preferences so the session outlives the process. Without a
 * user, getUserInfo returns an empty one (id ""), never null.
 */
public class LoginHelper {

    private static final String KEY_USER = "user_info";

    public static UserInfoBean getUserInfo() {
        String json = PreferenceUtils.getString(KEY_USER, null);
        UserInfoBean user = json == null ? null : GsonUtils.fromJson(json, UserInfoBean.class);
        return user == null ? new UserInfoBean() : user;
    }

    public static void setUserInfo(UserInfoBean user) {
        PreferenceUtils.getEditor().putString(KEY_USER, GsonUtils.toJson(user)).apply();
    }

    /** Copies the real-name fields (name, type, birthday, sex, code) of a submitted form. */
    public static void updateUserInfo(Map<String, String> map) {
        UserInfoBean user = getUserInfo();
        if (map.containsKey("name")) user.setName(map.get("name"));
        if (map.containsKey("type")) user.setType(map.get("type"));
        if (map.containsKey("birthday")) user.setBirthday(map.get("birthday"));
        if (map.containsKey("sex")) user.setSex(map.get("sex"));
        if (map.containsKey("code")) user.setCode(map.get("code"));
        setUserInfo(user);
    }

    public static void clearUserInfo() {
        PreferenceUtils.getEditor().remove(KEY_USER).apply();
    }

    /** Whether a user is logged in. */
    public static boolean hasUserId() {
        return StringUtils.isNotEmpty(getUserInfo().getId());
    }

    /** Whether the user has given a real-name ID number. */
    public static boolean hasValidCode() {
        return StringUtils.isNotEmpty(getUserInfo().getCode());
    }
}
