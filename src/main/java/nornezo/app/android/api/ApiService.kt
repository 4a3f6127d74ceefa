/*
 * Declares the Retrofit call for the startup page, sending the screen width, height and sortNo as
 * query parameters and reading an ApiNewModel of SplashBean.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.SplashBean

interface ApiService {

    @GET("logic/home/startupPage")
    fun getStartupPage(@Query("width") width: Int, @Query("height") height: Int,
                       @Query("sortNo") sortNo: Int): Observable<ApiNewModel<SplashBean>>
}
