/*
 * Declares the HTTP endpoints that Retrofit turns into calls: each method's annotations give the
 * verb, a path relative to the base URL or an absolute URL, and how the arguments are encoded as
 * form fields, query parameters or a raw body. Most methods return cold Observables that send
 * nothing until subscribed, and Gson parses the reply into the named data type. Methods returning
 * ResponseBody leave parsing to the caller, who has to close the body. Call-returning methods run
 * only through execute or enqueue.
 */
package nornezo.app.android.api;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import nornezo.app.android.bean.ApiModel;
import nornezo.app.android.bean.MallBean;
import nornezo.app.android.data.BankData;
import nornezo.app.android.data.BranchBankData;
import nornezo.app.android.data.CircleBaseBean;
import nornezo.app.android.data.CommentData;
import nornezo.app.android.data.CouponBean;
import nornezo.app.android.data.FloatData;
import nornezo.app.android.data.FriendDetailData;
import nornezo.app.android.data.HomeData;
import nornezo.app.android.data.HomeProductData;
import nornezo.app.android.data.IdCardData;
import nornezo.app.android.data.InstonyMoneyData;
import nornezo.app.android.data.InsurancePerson;
import nornezo.app.android.data.MailViewData;
import nornezo.app.android.data.MessageData;
import nornezo.app.android.data.MessageNewData;
import nornezo.app.android.data.PasswordData;
import nornezo.app.android.data.PromptData;
import nornezo.app.android.data.ResponseData;
import nornezo.app.android.data.ShortData;
import nornezo.app.android.data.SplashData;
import nornezo.app.android.data.UnReadData;
import nornezo.app.android.data.UpdateData;
import nornezo.app.android.data.UserCenterViewInfo;
import nornezo.app.android.data.UserInfo;

public interface InsApiService {

    /**
     * Form-encoded POST; isnext is sent as a plain string field, and a null value is left out of
     * the body.
     */
    @FormUrlEncoded
    @POST("logic/freeinsurance/free_list")
    Observable<HomeProductData> getFreeInsuranceList(@Field("isnext")String isNext);

    /**
     * GET with no parameters; the reply wraps MallBean in the generic ApiModel, so Gson reads the
     * type argument from this signature.
     */
    @GET("logic/freeinsurance/mall")
    Observable<ApiModel<MallBean>> getMall();

    /**
     * module is an Integer, so passing null drops it from the form instead of sending a number.
     */
    @FormUrlEncoded
    @POST("logic/user/send_message_user")
    Observable<ResponseData> sendMessageCode(@Field("mobile")String mobile, @Field("module")Integer module, @Field("strCode")String strCode);

    /**
     * Shares the login path with loginByCode; the two differ only in sending password or code as
     * the second field.
     */
    @FormUrlEncoded
    @POST("logic/user/login")
    Observable<UserInfo> login(@Field("mobile")String mobile, @Field("password")String password);

    @FormUrlEncoded
    @POST("logic/user/login")
    Observable<UserInfo> loginByCode(@Field("mobile")String mobile, @Field("code")String code);

    @FormUrlEncoded
    @POST("logic/user/register")
    Observable<UserInfo> register(@Field("mobile")String mobile, @Field("password")String password, @Field("code")String code);

    @FormUrlEncoded
    @POST("logic/user/forget_password")
    Observable<ResponseData> resetPassword(@Field("mobile")String mobile, @Field("code")String code, @Field("password")String password);

    /**
     * Every map entry becomes one form field; Retrofit throws IllegalArgumentException for a null
     * key or value, so callers have to strip those first.
     */
    @FormUrlEncoded
    @POST("logic/user/insuer_insert")
    Observable<ResponseData> insertInsurer(@FieldMap Map<String, String> fields);

    @GET("authCode")
    Observable<ResponseBody> getAuthCode();

    /**
     * Same endpoint as getAuthCode, but as a Call for code that executes synchronously or enqueues
     * a callback instead of subscribing.
     */
    @GET("authCode")
    Call<ResponseBody> getAuthCodeCall();

    @FormUrlEncoded
    @POST("logic/user/insuer_list")
    Observable<InsurancePerson> getInsurers(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("logic/user/card_list")
    Observable<BankData> getCardList(@Field("user_id")String userId);

    @FormUrlEncoded
    @POST("logic/user/card_insert")
    Observable<ResponseData> insertCard(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("logic/user/insuer_remove")
    Observable<ResponseData> removeInsurer(@Field("id")String id);

    /**
     * Unlike the other insurer calls, this returns the raw body, which the caller parses and
     * closes.
     */
    @FormUrlEncoded
    @POST("logic/user/insuer_update")
    Observable<ResponseBody> updateInsurer(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("logic/user/user_view")
    Observable<UserInfo> getUserInfo(@Field("id")String userId, @Field("key")String key);

    /**
     * page is an int and is sent as its decimal text, e.g. 2 becomes page=2.
     */
    @FormUrlEncoded
    @POST("logic/user/mail_list")
    Observable<MessageData> getMailList(@Field("user_id")String userId, @Field("page")int page);

    @FormUrlEncoded
    @POST("logic/user/mail_view")
    Observable<MailViewData> getMailView(@Field("r_id")String r_id);

    /**
     * updateAvatar, updateNickname and updateAddress post to the same path, each sending id plus a
     * single changed field.
     */
    @FormUrlEncoded
    @POST("logic/user/user_website_update")
    Observable<ResponseData> updateAvatar(@Field("id")String id, @Field("image")String image);

    @FormUrlEncoded
    @POST("logic/user/user_website_update")
    Observable<ResponseData> updateNickname(@Field("id")String id, @Field("nickname")String nickname);

    @FormUrlEncoded
    @POST("logic/user/user_website_update")
    Observable<ResponseData> updateAddress(@Field("id")String id, @Field("address")String address);

    @FormUrlEncoded
    @POST("logic/user/card_remove")
    Observable<ResponseData> removeCard(@Field("id")String id);

    @FormUrlEncoded
    @POST("logic/user/password_update")
    Observable<PasswordData> updatePassword(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("logic/user/mail_num")
    Observable<UnReadData> getUnreadMailCount(@Field("user_id")String userId);

    @FormUrlEncoded
    @POST("logic/friend/condition_view")
    Observable<FriendDetailData> getFriendCondition(@Field("user_id")String userId, @Field("page")int page);

    /**
     * GET with query parameters: the list repeats user_ids once per element, e.g. a list of 7 and
     * 9 gives user_ids=7&user_ids=9.
     */
    @GET("logic/friend/condition_list")
    Observable<FriendDetailData> getFriendConditionList(@Query("user_id") String userId, @Query("user_ids") List<String> list, @Query("page") int page);

    @GET("logic/sys/home_prompt")
    Observable<PromptData> getHomePrompt();

    @GET("logic/freeinsurance/home")
    Observable<HomeData> getHome();

    @FormUrlEncoded
    @POST("logic/sys/advertisement_list")
    Observable<FloatData> getAdvertisements(@Field("type")int type);

    /**
     * An absolute URL here replaces the base URL, so this goes to another host, though still
     * through the shared client and its cookie jar.
     */
    @FormUrlEncoded
    @POST("http://b2b.insurer.example/ChannelOrderManage/api/shorturl/create-short-url")
    Observable<ShortData> createShortUrl(@Field("longUrl") String url);

    @FormUrlEncoded
    @POST("logic/user/prompt_insert")
    Observable<PromptData> insertPrompt(@Field("user_id") String userId, @Field("module") String module, @Field("insurance_id") String productId);

    @FormUrlEncoded
    @POST("logic/user/prompt_remove")
    Observable<ResponseData> removePrompt(@Field("id") String id);

    /**
     * type is an int while width and height go as strings, so callers pass the screen size already
     * formatted.
     */
    @FormUrlEncoded
    @POST("logic/sys/start_page")
    Observable<SplashData> getStartPage(@Field("type")int type, @Field("width")String width, @Field("height")String height);

    @FormUrlEncoded
    @POST("logic/user/user_coordinate_update")
    Observable<ResponseData> updateCoordinate(@Field("user_id") String userId, @Field("coordinate_x") String coordinateX, @Field("coordinate_y") String coordinateY);

    @FormUrlEncoded
    @POST("logic/friend/map_user_list")
    Observable<CircleBaseBean> getMapUsers(@Field("coordinate_x")String coordinateX, @Field("coordinate_y")String coordinateY);

    @FormUrlEncoded
    @POST("logic/user/user_center_view")
    Observable<UserCenterViewInfo> getUserCenterView(@Field("id") String userId, @Field("flag")String flag);

    @FormUrlEncoded
    @POST("logic/sys/last_version")
    Observable<UpdateData> checkUpdate(@Field("ver") String versionCode, @Field("type") String os);

    @FormUrlEncoded
    @POST("logic/user/priority_use")
    Observable<CouponBean> usePriorityCoupon(@Field("user_id")String userId, @Field("code")String couponCode);

    @FormUrlEncoded
    @POST("logic/sys/message_new")
    Observable<MessageNewData> getNewMessages(@Field("user_id") String userId);

    @FormUrlEncoded
    @POST("logic/user/coin_list")
    Observable<InstonyMoneyData> getCoinList(@Field("user_id") String userId, @Field("page") int page);

    @FormUrlEncoded
    @POST("logic/user/coin_insert")
    Observable<ResponseData> insertCoin(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("logic/freeinsurance/discussion_list")
    Observable<CommentData> getDiscussionList(@Field("user_id")String userId,
                                                      @Field("page") int page, @Field("insurance_id")String insureId);

    @FormUrlEncoded
    @POST("logic/freeinsurance/discussion_insert")
    Observable<ResponseData> insertDiscussion(@Field("user_id") String userId,
                                              @Field("content") String content, @Field("insurance_id") String insureId);

    @FormUrlEncoded
    @POST("logic/freeinsurance/reply_insert")
    Observable<ResponseData> insertReply(@Field("content") String content, @Field("discussion_id") String discussionId,
                                         @Field("insurance_id") String insureId, @Field("user_id") String userId, @Field("reply_id") String replyId);

    /**
     * typeid travels in the query string while pic goes in the form body; the fixed headers are
     * attached to every call of this method.
     */
    @FormUrlEncoded
    @Headers({
            "Authorization: APPCODE YOUR_APP_CODE",
            "Content-Type: application/x-www-form-urlencoded; charset=utf-8"
    })
    @POST("https://jisusfzsb.market.alicloudapi.com/idcardrecognition/recognize")
    Observable<IdCardData> recognizeIdCardPhoto(@Query("typeid") String typeId, @Field("pic") String dataImage);

    /**
     * Not form-encoded: the caller builds the RequestBody, the headers declare it an octet stream,
     * and the reply is left raw for the caller to parse.
     */
    @Headers({
            "Authorization: APPCODE YOUR_APP_CODE",
            "Content-Type: application/octet-stream; charset=utf-8"
    })
    @POST("https://dm-51.data.aliyun.com/rest/160601/ocr/ocr_idcard.json")
    Observable<ResponseBody> recognizeIdCard(@Body RequestBody body);

    @FormUrlEncoded
    @POST("logic/user/branch_view")
    Observable<BranchBankData> getBranchBanks(@Field("bank")String bank, @Field("province")String province,
                                              @Field("city")String city,
                                              @Field("name")String name);

    //正式投保
    @FormUrlEncoded
    @POST("logic/policy/insure")
    Observable<ResponseData> insurePolicy(@FieldMap Map<String, String> fields);
    //正式理赔
    @FormUrlEncoded
    @POST("logic/policy/claim")
    Observable<ResponseData> claimPolicy(@FieldMap Map<String, String> fields);

    /**
     * user_id and content are both sent as form fields; a null content is omitted rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("logic/user/suggestion_insert")
    Observable<ResponseData> insertSuggestion(@Field("user_id") String userId,
                                              @Field("content") String content);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postUrl(@Url String url, @FieldMap Map<String, String> paramsMap);

    //下载文件
    @GET
    @Streaming
    Call<ResponseBody> downloadFileCall(@Url String fileUrl);

    /**
     * Buffered GET to a caller-given URL; the whole body is read into memory before it is emitted.
     */
    @GET
    Observable<ResponseBody> getUrl(@Url String url);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Each map entry is sent as a form field of the real-name update, and the null-entry rule from
     * insertInsurer holds here too.
     */
    @FormUrlEncoded
    @POST("logic/user/user_real_update")
    Observable<ResponseData> updateRealName(@FieldMap Map<String, String> paramsMap);
}
