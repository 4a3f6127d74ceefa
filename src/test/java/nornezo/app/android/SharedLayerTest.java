/*
 * Tests the shared layer directly, without screens. It covers the HTTP cache when offline, cookies
 * kept across a new ConsumeCookie, per-URL image file caching, two small utilities, the login
 * session kept in preferences, and the masking helpers used by the detail screen. Each test builds
 * its own objects from the application context and needs no shared state beyond what AppHarness
 * sets up.
 */
package nornezo.app.android;

import java.util.Arrays;
import java.util.List;

import android.graphics.Bitmap;
import android.os.Environment;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import retrofit2.Response;

import nornezo.app.android.api.ApiManager;
import nornezo.app.android.api.ConsumeCookie;
import nornezo.app.android.api.InsApiService;
import nornezo.app.android.api.LoginService;
import nornezo.app.android.bean.UserInfoBean;
import nornezo.app.android.common.ImageFileCache;
import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.http.RetrofitFactory;
import nornezo.app.android.util.PackageManagerUtils;
import nornezo.app.android.util.StringUtil;
import nornezo.app.android.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shared layer's rules the screens rest on, and the detail screen's masks. */
public class SharedLayerTest extends AppHarness {

    @Test
    public void offlineTheApiAnswersFromItsCacheOnly() throws Exception {
        InsApiService api = ApiManager.getInstance().getApiService();
        String seen = "https://assets.example/img/banner1.png";
        // The first download, made online, fills the HTTP cache; the body is read in full so that
        // the response is written to it.
        api.downloadFileCall(seen).execute().body().bytes();
        goOffline();
        Response<ResponseBody> cached = api.downloadFileCall(seen).execute();
        assertTrue(cached.body().bytes().length > 0);
        assertNotNull(cached.raw().cacheResponse());
        assertNull(cached.raw().networkResponse());
        // An unseen URL while offline gets code 504, which OkHttp returns when an only-if-cached
        // request cannot be served from the cache.
        assertEquals(504, api.downloadFileCall("https://assets.example/img/banner2.png").execute().code());
    }

    @Test
    public void cookiesOutliveARestartUntilTheyExpire() {
        HttpUrl url = HttpUrl.get("https://api.insurer.example/heibanca/logic/user/login");
        // One cookie has no Max-Age and so lasts only for the session; the other has Max-Age=3600
        // and path /heibanca.
        new ConsumeCookie(RuntimeEnvironment.getApplication()).saveFromResponse(url, Arrays.asList(
                Cookie.parse(url, "JSESSIONID=s1; Path=/"), Cookie.parse(url, "token=t1; Max-Age=3600; Path=/heibanca")));
        ConsumeCookie restarted = new ConsumeCookie(RuntimeEnvironment.getApplication());
        // A new instance still returns both cookies, so they are kept outside the instance, and
        // the session cookie outlives a restart too.
        assertEquals(Arrays.asList("JSESSIONID=s1", "token=t1"), pairs(restarted.loadForRequest(url)));
        // For /other only JSESSIONID matches, because token's path /heibanca does not cover it.
        assertEquals(Arrays.asList("JSESSIONID=s1"), pairs(restarted.loadForRequest(HttpUrl.get("https://api.insurer.example/other"))));
        // Another host gets no cookies at all, even on a matching path.
        assertTrue(restarted.loadForRequest(HttpUrl.get("https://app.example/heibanca/")).isEmpty());
        // Max-Age=0 expires token, and the removal is also seen by a fresh instance.
        restarted.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "token=; Max-Age=0; Path=/heibanca")));
        assertEquals(Arrays.asList("JSESSIONID=s1"), pairs(new ConsumeCookie(RuntimeEnvironment.getApplication()).loadForRequest(url)));
    }

    @Test
    public void imagesOfTheSameFileNameAreCachedApart() {
        // Registers free blocks for external storage and the cache dir, so a free-space check run
        // by the cache sees room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 10000, 10000, 10000);
        ImageFileCache cache = new ImageFileCache(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String a = cache.saveBitmap(red, "https://assets.example/a/x.jpg", 80), b = cache.saveBitmap(red, "https://assets.example/b/x.jpg", 80);
        // Both URLs end in x.jpg, yet they give two non-empty, different paths, so the file name
        // is derived from more than the URL's last segment.
        assertFalse(a.isEmpty() || a.equals(b));
        assertEquals(a, cache.getCachedFilePath("https://assets.example/a/x.jpg"));
    }

    @Test
    public void utilitiesTakeTheirOwnOutputAndMissingData() {
        // Feeds previousMonth its own output: 2024-02 gives 2024-01, which gives 2023-12 across
        // the year boundary.
        assertEquals("2023-12", TimeUtils.previousMonth(TimeUtils.previousMonth("2024-02")));
        assertNull(PackageManagerUtils.Companion.getMetaDataString(RuntimeEnvironment.getApplication(), "NO_SUCH_KEY"));
    }

    private static List<String> pairs(List<Cookie> cookies) {
        // Sorted so that the asserts do not depend on the order in which the jar returns cookies.
        String[] out = cookies.stream().map(c -> c.name() + "=" + c.value()).sorted().toArray(String[]::new);
        return Arrays.asList(out);
    }

    @Test
    public void theSessionIsKeptInPreferencesUntilCleared() {
        assertFalse(LoginHelper.hasUserId());
        // getUserInfo returns an object even before login, so callers need no null check.
        assertNotNull(LoginHelper.getUserInfo());
        UserInfoBean user = RetrofitFactory.getRetrofit().create(LoginService.class).login("13900139000", "abc123").blockingFirst().getUser();
        LoginHelper.setUserInfo(user);
        UserInfoBean read = LoginHelper.getUserInfo();
        // The bean read back is a different instance with the same id, so it is rebuilt from
        // preferences and not held in memory.
        assertTrue(read != user && user.getId().equals(read.getId()));
        assertTrue(LoginHelper.hasUserId());
        assertFalse(LoginHelper.hasValidCode());
        // updateUserInfo changes only the given keys; the mobile checked below is kept.
        LoginHelper.updateUserInfo(java.util.Collections.singletonMap("code", "110105198001011234"));
        assertTrue(LoginHelper.hasValidCode());
        assertEquals(user.getMobile(), LoginHelper.getUserInfo().getMobile());
        LoginHelper.clearUserInfo();
        assertFalse(LoginHelper.hasUserId());
        assertFalse(LoginHelper.hasValidCode());
    }

    @Test
    public void theDetailScreenMasksNamesAndIdNumbers() {
        assertEquals("", StringUtil.Companion.maskIdCard(""));
        assertEquals("1", StringUtil.Companion.maskIdCard("1"));
        // Keeps the first and last characters and masks the rest: 15 characters give 1, 13 stars
        // and 4. Strings of length 0 or 1 are returned unchanged.
        assertEquals("1*************4", StringUtil.Companion.maskIdCard("110105800101234"));
        assertEquals("1****************X", StringUtil.Companion.maskIdCard("11010519800101123X"));
        // Names keep only the last character, so a one-character name is masked entirely, unlike a
        // one-character ID.
        assertEquals("*三", StringUtil.Companion.maskName("张三"));
        assertEquals("*", StringUtil.Companion.maskName("张"));
        assertEquals("", StringUtil.Companion.maskName(""));
    }
}
