/*
 * Declares Retrofit calls that read a user's info by id and key, and the user's points by id.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.GetUserInfoBean
import nornezo.app.android.bean.UserPointBean

interface UserInfoService {

    /**
     * The reply is read as a bare GetUserInfoBean, not inside an ApiModel.
     */
    @POST("logic/user/user_view")
    fun getUserInfo(@Query("id") id: String, @Query("key") key: String): Observable<GetUserInfoBean>

    @GET("logic/user/user_point_view")
    fun getUserPoint(@Query("id") id: String): Observable<ApiModel<UserPointBean>>
}
