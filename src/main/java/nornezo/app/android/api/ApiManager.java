/*
 * Builds, once per process, the stack behind all API calls: an OkHttpClient with a disk cache,
 * logging and cache interceptors and a persistent cookie jar, then Retrofit on that client, which
 * turns InsApiService methods into Gson-parsed RxJava2 Observables. The constructor builds the
 * client before Retrofit because Retrofit reads sharedClient, and it creates the service last.
 * getHttpClient lazily builds a separate, bare client.
 */
package nornezo.app.android.api;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import nornezo.app.android.AppConfig;
import nornezo.app.android.InsApp;
import nornezo.app.android.api.net.CacheInterceptor;
import nornezo.app.android.api.net.LoggingInterceptor;

public class ApiManager {

    private static Retrofit retrofit = null;
    private static InsApiService apiService = null;
    private volatile OkHttpClient client = null;
    private static OkHttpClient sharedClient = null;

    private void init() {
        initHttpClient();
        initRetrofit();
        apiService = retrofit.create(InsApiService.class);
    }

    private ApiManager() {
        init();
    }

    /**
     * The JVM initializes this holder only when getInstance first reads it, and class
     * initialization is thread-safe, so the constructor runs exactly once without explicit
     * locking.
     */
    private static class SingletonHolder {
        private static final ApiManager instance = new ApiManager();
    }

    public static ApiManager getInstance() {
        return SingletonHolder.instance;
    }

    private void initRetrofit() {

        // Every Observable from the service subscribes on Schedulers.io(), so subscribers that
        // touch views have to switch threads themselves; relative paths in InsApiService resolve
        // against AppConfig.BASE_URL, as those of the Kotlin services do.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(sharedClient)
                .build();
    }

    private void initHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // file cache
        File cacheFile = new File(InsApp.getContext().getCacheDir(), "InsCache");
        // 60 * 1024 * 1024 = 62,914,560 bytes; OkHttp evicts older entries once the directory
        // grows past this size.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 60);  //60Mb
        // The same instance is added as a network interceptor, which sees responses before they
        // are cached, and as an application interceptor, which sees every call including cache
        // hits.
        CacheInterceptor cacheInterceptor = new CacheInterceptor();

        // install an OkHttp interceptor which logs response data
        sharedClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(AppConfig.serverInterceptor)
                .addInterceptor(logging)
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(cacheInterceptor)
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(new ConsumeCookie(InsApp.getContext()))
                .retryOnConnectionFailure(true)  //错误重连
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public InsApiService getApiService() {
        return apiService;
    }

    /**
     * Built on the first call and reused after that; unlike sharedClient it has no cache or
     * interceptors and a 20-second connect timeout.
     */
    public OkHttpClient getHttpClient() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .addInterceptor(AppConfig.serverInterceptor)
                            .cookieJar(new ConsumeCookie(InsApp.getContext()))
                            .retryOnConnectionFailure(true)  //错误重连
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }

        return client;
    }
}
