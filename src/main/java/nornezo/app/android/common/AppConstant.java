/*
 * Gathers the app's shared string constants: keys and names for passing values between components,
 * complete endpoint and page addresses, and relative request paths for the backend. No value here
 * is built from another. Base addresses and paths are separate literals, so any joining happens in
 * the code that reads them, and editing one constant never updates a related one.
 */
package nornezo.app.android.common;

public class AppConstant {
    /**
     * The stored text is what matters wherever these keys are matched. couponReceived, for
     * instance, holds a literal that does not repeat its own name, so renaming a constant leaves
     * behaviour alone but changing its text does not.
     */
    public static final String couponSuccess = "coupon_success";
    public static final String authCodeParam = "authCode";
    public static final String userInfoType = "user_info_type";
    public static final String userInfoName = "user_info_name";

    /**
     * Unlike the relative paths below, these two OCR addresses already include their host and
     * path, so prepending baseUrl to them would give a broken address.
     */
    public static final String idCardOcrMarketUrl = "https://jisusfzsb.market.alicloudapi.com/idcardrecognition/recognize";
    public static final String idCardOcrAliyunUrl = "https://dm-51.data.aliyun.com/rest/160601/ocr/ocr_idcard.json";
    public static final String couponReceived = "coupon_been";

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String wechatAppSecret = "YOUR_APP_SECRET";

    public static final String resultKey = "result";
    public static final String paramKey = "param";
    public static final String editType = "edit_type";

    //签到地址
    public static final String signinUrl = "https://service.example/web/app/signin/signin.html";

    /********************
     * 服务器常连接
     **********************/
    public static final String baseUrl = "https://service.example/";
    /**
     * portalUrl, webAppUrl and the page addresses here repeat baseUrl's host as separate literals
     * rather than building on baseUrl. The two index pages and signinUrl sit under the webAppUrl
     * prefix but are written out in full, so changing the host means editing each of them.
     */
    public static final String portalUrl = "https://service.example/portal/";
    public static final String webAppUrl = "https://service.example/web/app/";
    public static final String duiduIndexUrl = "https://service.example/web/app/duidu/index.html";
    public static final String baoxianyunIndexUrl = "https://service.example/web/app/baoxianyun/index.html";
    //服务器连接路径
    //登录路径
    public static final String loginPath = "logic/user/login";
    //注册路径
    public static final String registerPath = "logic/user/register";
    //发送短信路径
    public static final String sendMessagePath = "logic/user/send_message_user";
    //忘记密码路径
    public static final String forgetPasswordPath = "logic/user/forget_password";
    //获取免费内容列表
    public static final String freeListPath = "logic/freeinsurance/free_list";
    /**
     * The paths have no leading slash and baseUrl ends in one, so baseUrl + freeHomePath joins
     * with exactly one separator, giving the host root followed by logic/freeinsurance/home.
     * Adding a leading slash to a path would double the separator.
     */
    public static final String freeHomePath = "logic/freeinsurance/home";   //总的
    //获取用户信息
    public static final String userCenterViewPath = "logic/user/user_center_view";
    public static final String userWebsiteUpdatePath = "logic/user/user_website_update";
    public static final String userRealUpdatePath = "logic/user/user_real_update";
    //获取用户详细信息
    public static final String userViewPath = "logic/user/user_view";

    //用户保险信息列表及添加
    public static final String insuerListPath = "logic/user/insuer_list";
    public static final String insuerInsertPath = "logic/user/insuer_insert";

    public static final String insuerUpdatePath = "logic/user/insuer_update";
    public static final String insuerRemovePath = "logic/user/insuer_remove";
    public static final String suggestionInsertPath = "logic/user/suggestion_insert";
    public static final String priorityUsePath = "logic/user/priority_use";
    public static final String branchViewPath = "logic/user/branch_view";
    /**
     * Paths are grouped by their second segment: user, friend, freeinsurance, sys and policy.
     * conditionViewPath sits among user paths in this file but targets the friend group, so the
     * literal, not the position, decides the target.
     */
    public static final String conditionViewPath = "logic/friend/condition_view";
    public static final String cardInsertPath = "logic/user/card_insert";
    public static final String cardListPath = "logic/user/card_list";
    public static final String coinInsertPath = "logic/user/coin_insert";
    public static final String conditionListPath = "logic/friend/condition_list";
    public static final String coinListPath = "logic/user/coin_list";

    public static final String discussionListPath = "logic/freeinsurance/discussion_list";
    public static final String discussionInsertPath = "logic/freeinsurance/discussion_insert";
    public static final String replyInsertPath = "logic/freeinsurance/reply_insert";
    public static final String priorityUseAltPath = "logic/user/priority_use";
    public static final String mailListPath = "logic/user/mail_list";
    public static final String mailViewPath = "logic/user/mail_view";
    /**
     * The sys paths sit under a different second segment from the user account calls nearby, so
     * moving a constant between groups means changing its literal too.
     */
    public static final String startPagePath = "logic/sys/start_page";
    public static final String promptInsertPath = "logic/user/prompt_insert";
    public static final String promptRemovePath = "logic/user/prompt_remove";
    public static final String lastVersionPath = "logic/sys/last_version";
    public static final String advertisementListPath = "logic/sys/advertisement_list";
    public static final String messageNewPath = "logic/sys/message_new";
    public static final String userCoordinateUpdatePath = "logic/user/user_coordinate_update";
    public static final String homePromptPath = "logic/sys/home_prompt";
    public static final String cardRemovePath = "logic/user/card_remove";
    public static final String passwordUpdatePath = "logic/user/password_update";
    public static final String mailNumPath = "logic/user/mail_num";

    public static final String insurePath = "logic/policy/insure";
    public static final String claimPath = "logic/policy/claim";

    //地图附近用户列表查询
    public static final String mapUserListPath = "logic/friend/map_user_list";
}
