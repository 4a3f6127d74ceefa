/*
 * Holds the HTTP base URL and the request timeout, 1000 * 15 = 15000 ms, as compile-time
 * constants.
 */
package nornezo.app.android.http.config

/**
 * <p>http 配置类, 配置BaseUrl , 超时时间</p>
 */
class HttpConfig {
    companion object {
        const val timeoutMillis = (1000 * 15).toLong()

        const val baseUrl = "https://api.service.example/app/"
    }
}
