/*
 * Declares Retrofit calls for policy and safeguard PDFs, order confirmation, insuring, claim views
 * and claim submission. Arguments travel as query parameters on both GET and POST, and results
 * come back either wrapped in ApiModel or as a raw map.
 */
package nornezo.app.android.api

import io.reactivex.Observable
import java.util.HashMap
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.ClaimUploadImageResultBean
import nornezo.app.android.bean.OrderUseBean

interface OrderService {

    /**
     * The first argument, named userId, is sent as the code query parameter, and the reply is read
     * as a plain map of strings.
     */
    @GET("logic/policy/download_pdf")
    fun downloadPolicyPdf(@Query("code") userId: String, @Query("order_id") orderId: String, @Query("insurance_id") insuranceId: String): Observable<HashMap<String, String>>

    /**
     * This variant sends the first argument as policyNo, uses camelCase parameter names and reads
     * the map inside ApiModel.
     */
    @GET("logic/safeguard/download_pdf")
    fun downloadSafeguardPdf(@Query("policyNo") userId: String, @Query("orderId") orderId: String, @Query("insuranceId") insuranceId: String): Observable<ApiModel<HashMap<String, String>>>

    /**
     * The argument named userId is sent as order_id.
     */
    @POST("logic/policy/confirm_v1")
    fun confirmOrder(@Query("order_id") userId: String): Observable<ApiModel<OrderUseBean>>

    /**
     * Here attachments is a single string, unlike the list taken by the claim calls below.
     */
    @GET("logic/policy/insure_v1")
    fun insurePolicy(@Query("order_id") orderId: String, @Query("insuer_id") insuerId: String,
                     @Query("starttime") starttime: String, @Query("endtime") endtime: String,
                     @Query("attachments") attachments: String, @Query("parameter") parameter: String,
                     @Query("realname") realname: String): Observable<ApiModel<String>>

    @GET("logic/policy/claimView")
    fun getClaimView(@Query("insuranceId") insuranceId: String): Observable<ApiModel<ClaimUploadImageResultBean>>

    /**
     * Retrofit repeats attachments once per list element, so two images give two attachments query
     * pairs, and an empty list adds none.
     */
    @POST("logic/policy/claim_v1")
    fun submitClaim(@Query("code") code: String, @Query("policy_id") policyId: String,
                    @Query("attachments") attachments: List<String>, @Query("parameter") parameter: String,
                    @Query("realname") realname: String): Observable<ApiModel<String>>


    /**
     * Same parameters and encoding as submitClaim; only the path differs.
     */
    @POST("logic/safeguard/claim")
    fun submitSafeguardClaim(@Query("code") code: String, @Query("policy_id") policyId: String,
                             @Query("attachments") attachments: List<String>, @Query("parameter") parameter: String,
                             @Query("realname") realname: String): Observable<ApiModel<String>>

}
