/*
 * Declares one Retrofit GET that loads the user center for an id, read as an ApiNewModel of
 * MineBean.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.MineBean

interface MineService {

    @GET("logic/user/userCenter")
    fun getUserCenter(@Query("id") id: String): Observable<ApiNewModel<MineBean>>

}
