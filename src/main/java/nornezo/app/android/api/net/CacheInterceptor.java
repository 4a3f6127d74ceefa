/*
 * Steers OkHttp caching by connectivity. Offline requests are forced to be served only from the
 * cache, and every response gets its Cache-Control rewritten. Connectivity is checked again after
 * proceeding, so the request and response branches can disagree if the network changes mid-call.
 */
package nornezo.app.android.api.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import nornezo.app.android.util.NetUtils;

/**
 * 网络缓存拦截器
 * 有网络优先从网络获取，
 * 无网读取缓存，缓存7天
 */

public class CacheInterceptor implements Interceptor {

    /**
     * Accepts cached entries up to 7 days past expiry and forbids going to the network.
     */
    static final CacheControl offlineCacheControl = new CacheControl.Builder()
            .onlyIfCached()
            .maxStale(7, TimeUnit.DAYS)
            .build();

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetUtils.isConnected()) {
            request = request.newBuilder().cacheControl(offlineCacheControl).build();
        }
        Response originalResponse = chain.proceed(request);
        if (NetUtils.isConnected() && originalResponse != null) {
            int maxAge = 60; // read from cache for 60 s
            originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // Offline branch: 60 * 60 = 3600 s of tolerated staleness.
            int maxStale = 60 * 60; // tolerate 1-hour stale
            originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }
        return originalResponse;
    }
}
