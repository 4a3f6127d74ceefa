package nornezo.app.android

import okhttp3.Interceptor

class AppConfig {

    companion object {

        const val DEBUG = false

        /**
         * Retrofit needs the trailing slash so relative paths such as logic/home resolve under
         * app/.
         */
        const val BASE_URL = "https://api.insurer.example/app/"

        const val API_KEY = "YOUR_API_KEY"

        /**
         * The server setting: when the JVM property nornezo.server (such as http://127.0.0.1:8080)
         * is set, it replaces the scheme://host[:port] of an absolute url; unset, the url is
         * returned unchanged.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            val server = System.getProperty("nornezo.server") ?: return url
            val origin = Regex("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*").find(url) ?: return url
            return server.trimEnd('/') + url.substring(origin.range.last + 1)
        }

        /** Applies serverUrl to every request of an OkHttp client. */
        @JvmField
        val serverInterceptor = Interceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build())
        }
    }

}
