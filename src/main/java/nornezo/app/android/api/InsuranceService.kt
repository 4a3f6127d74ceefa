/*
 * Declares Retrofit POST calls for a qualification check, free and safeguard details, and
 * free-order submission. Every argument goes into the URL query string, not a request body.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.InsuranceDetailBean
import nornezo.app.android.bean.InsuranceSubmitBean

interface InsuranceService {

    /**
     * This is the only call here read as ApiNewModel; the other three use ApiModel.
     */
    @POST("logic/safeguard/qualify/check")
    fun checkQualify(@Query("user_id") userId: String): Observable<ApiNewModel<String>>

    /**
     * getFreeDetail and getSafeguardDetail take the same insurance_id and user_id pair and yield
     * the same bean, differing only in path.
     */
    @POST("logic/freeinsurance/detail")
    fun getFreeDetail(@Query("insurance_id") insuranceId: String, @Query("user_id") userId: String): Observable<ApiModel<InsuranceDetailBean>>

    @POST("logic/safeguard/detail")
    fun getSafeguardDetail(@Query("insurance_id") insuranceId: String, @Query("user_id") userId: String): Observable<ApiModel<InsuranceDetailBean>>

    /**
     * The title and total strings are URL-encoded into the query, so any text may be passed
     * without escaping it first.
     */
    @POST("logic/freeinsurance/free_order_point_insert_v1")
    fun submitFreeOrder(@Query("user_id") userId: String, @Query("free_id") freeId: String, @Query("title") title: String, @Query("total") total: String): Observable<ApiModel<InsuranceSubmitBean>>
}
