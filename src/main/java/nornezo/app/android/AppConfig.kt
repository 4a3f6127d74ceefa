package nornezo.app.android

class AppConfig {

    companion object {

        const val DEBUG = false

        /**
         * Retrofit needs the trailing slash so relative paths such as logic/home resolve under
         * app/.
         */
        const val BASE_URL = "https://api.insurer.example/app/"

        const val API_KEY = "YOUR_API_KEY"
    }

}
