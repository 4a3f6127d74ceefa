/*
 * Adapts OkHttp's cookie hooks to a PersistentCookieStore built from the given Context: cookies
 * from responses are added to the store one by one, and requests get whatever the store returns
 * for their URL.
 */
package nornezo.app.android.api;

import android.content.Context;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ConsumeCookie implements CookieJar {

    private PersistentCookieStore cookieStore;

    public ConsumeCookie(Context context) {
        cookieStore = new PersistentCookieStore(context);
    }

    /**
     * Saves {@code cookies} from an HTTP response to this store according to this jar's policy.
     * <p/>
     * <p>Note that this method may be called a second time for a single HTTP response if the response
     * includes a trailer. For this obscure HTTP feature, {@code cookies} contains only the trailer's
     * cookies.
     *
     * @param url
     * @param cookies
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A null or empty list adds nothing; each cookie is stored together with the response URL
        // it came from.
        if (null != cookies && cookies.size() > 0) {
            for (Cookie c : cookies) {
                cookieStore.add(url, c);
            }
        }
    }

    /**
     * Load cookies from the jar for an HTTP request to {@code url}. This method returns a possibly
     * empty list of cookies for the network request.
     * <p/>
     * <p>Simple implementations will return the accepted cookies that have not yet expired and that
     * {@link Cookie#matches match} {@code url}.
     *
     * @param url
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Matching and expiry filtering are left to the store, and its list is returned as is.
        return cookieStore.get(url);
    }
}
