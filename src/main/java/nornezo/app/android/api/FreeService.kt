/*
 * Declares one Retrofit GET that fetches a page of FreeItemBean entries chosen by pageNo and
 * pageSize, wrapped in ApiNewModel.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.FreeItemBean

interface FreeService {

    @GET("logic/freeinsurance/list")
    fun getFreeList(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): Observable<ApiNewModel<List<FreeItemBean>>>

}
