/*
 * Builds the OkHttp client and the Retrofit once, on first use, and hands the same instance to
 * every caller.
 */
package nornezo.app.android.http

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.schedulers.Schedulers
import nornezo.app.android.AppConfig
import nornezo.app.android.http.config.HttpConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit behind the Kotlin services in api/ (logic/... paths under AppConfig.BASE_URL),
 * with Gson replies and RxJava2 Observables that subscribe on io.
 */
object RetrofitFactory {
    /**
     * lazy is synchronized by default, so concurrent first calls still build only one instance.
     */
    private val instance: Retrofit by lazy {
        val client = OkHttpClient.Builder()
                .addInterceptor(AppConfig.serverInterceptor)
                .connectTimeout(HttpConfig.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.timeoutMillis, TimeUnit.MILLISECONDS)
                .build()
        Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * JvmStatic lets Java call RetrofitFactory.getRetrofit(). UploadHelper does this, and its
     * callFactory() reuses this client with its interceptor and timeouts.
     */
    @JvmStatic
    fun getRetrofit(): Retrofit = instance
}
