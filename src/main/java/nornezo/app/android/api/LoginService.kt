/*
 * Declares Retrofit POST calls for the home prompt, mobile-and-password login, and SMS code
 * checking, all with query parameters and no body.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.LoginBean
import nornezo.app.android.bean.LoginPromptBean

interface LoginService {

    @POST("logic/sys/home_prompt_v1")
    fun getHomePrompt(): Observable<ApiModel<LoginPromptBean>>

    /**
     * The answer is read straight as LoginBean, with no ApiModel wrapper around it.
     */
    @POST("logic/user/login")
    fun login(@Query("mobile") mobile: String, @Query("password") password: String): Observable<LoginBean>

    /**
     * module is an Int that is sent beside the mobile and code.
     */
    @POST("logic/user/messageCheck")
    fun verifyMessage(@Query("mobile") mobile: String, @Query("code") code: String, @Query("module") module: Int): Observable<ApiModel<String>>

}
