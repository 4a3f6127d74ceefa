/*
 * Declares Retrofit GET calls for the home screen, a member order page keyed by mobile number, and
 * the claim page list, each answered as an ApiNewModel.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.ClaimBean
import nornezo.app.android.bean.FishMemberBean
import nornezo.app.android.bean.HomeBean

interface HomeService {

    @GET("logic/home")
    fun getHome(): Observable<ApiNewModel<HomeBean>>

    /**
     * The mobile value is the only input and is appended to the URL as the mobile query parameter.
     */
    @GET("logic/user/getFishOrderPage")
    fun getFishOrderPage(@Query("mobile") mobile: String): Observable<ApiNewModel<FishMemberBean>>

    @GET("logic/home/claimPage")
    fun getClaimPage(): Observable<ApiNewModel<List<ClaimBean>>>

}
