/*
 * Shows one insurance product's detail page and lets the user share it, read its three content
 * tabs, and claim or buy it. initData reads the ids, builds the tabs and calls
 * loadInsuranceDetail; DetailResult then sets the lateinit insurance field and hands the response
 * to bindInsuranceDetail, which fills the banner, the texts and the purchase button's state.
 * Purchase goes through startPurchase, which needs a login and a valid code and sends the user to
 * login or user-info screens under request codes that onActivityResult resumes. onResume refills
 * the holder's masked identity rows from LoginHelper each time the screen returns. Product "56"
 * has its own detail endpoint, qualification check and texts.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_insurance_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.InsuranceService
import nornezo.app.android.api.UserInfoService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.InsuranceBean
import nornezo.app.android.bean.InsuranceDetailBean
import nornezo.app.android.bean.InsuranceSubmitBean
import nornezo.app.android.bean.UserPointBean
import nornezo.app.android.bean.WebViewParamBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.HttpCode
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.listener.CustomShareListener
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ScreenUtils
import nornezo.app.android.util.StringUtil
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

class InsuranceDetailActivity : BaseActivity() {
    /**
     * Chooses the detail endpoint and every "56" branch. It stays empty until initData reads the
     * intent extras.
     */
    private var insuranceId = ""
    /**
     * Sent as the free-order id by submitInsurance. bindInsuranceDetail overwrites it only when
     * pickStatus is "0" and stock is left.
     */
    private var freeId = ""
    /**
     * Receives the parsed birthday from fillBirthdayAndSex, and only when the derived date
     * validates.
     */
    private val calendar = Calendar.getInstance()
    lateinit var insurance: InsuranceBean
    override fun getLayoutId() = R.layout.activity_insurance_detail

    override fun initView() {
        title_bar.setTitleText("")
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setRightImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        title_bar.setOnRightFrameClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Sharing needs both url and name to be non-empty. Otherwise the right icon does
                // nothing.
                if (StringUtils.isNotEmpty(insurance.url) && StringUtils.isNotEmpty(insurance.name)) {
                    var url = insurance.url
                    val h5Ver = CommonUtil.getVersionName()
                    // A relative path gets the H5 base prefixed. For example "a/b.html" becomes
                    // WebActivity.H5_URL + "a/b.html"; an address already starting with "http" is
                    // kept.
                    if (!url.startsWith("http")) {
                        url = WebActivity.H5_URL + url
                    }

                    // The app version is appended as a query parameter with "&" or "?" so an
                    // existing query stays valid. For example "x.html?id=3" with version 2.1
                    // becomes "x.html?id=3&h5Ver=2.1".
                    url = if (url.contains("?")) {
                        "$url&h5Ver=$h5Ver"
                    } else {
                        "$url?h5Ver=$h5Ver"
                    }
                    val web = UMWeb(url)
                    // Product "56" uses its own share_title when present, or a fixed headline
                    // otherwise. Every other product formats its name into the string resource.
                    if (insuranceId.equals("56", ignoreCase = true)) {
                        if (StringUtils.isNotEmpty(insurance.share_title)) {
                            web.setTitle(insurance.share_title)
                        } else {
                            web.setTitle("“1元手机碎屏保障”全网首发！花1元，闪赔200元现金～")
                        }
                    } else {
                        val format = getString(R.string.format_detail_share_title)
                        val title = String.format(format, insurance.name)
                        web.setTitle(title)
                    }

                    // An empty share_image gives a UMImage built from an empty string, not a
                    // missing thumbnail.
                    val image = UMImage(this@InsuranceDetailActivity, if (StringUtils.isEmpty(insurance.share_image)) {
                        ""
                    } else {
                        insurance.share_image
                    })
                    web.setThumb(image)
                    web.setDescription(getString(R.string.detail_share_content))
                    // Opens the share panel for five platforms. CustomShareListener receives the
                    // outcome.
                    ShareAction(this@InsuranceDetailActivity)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .withText(web.title)
                            .withMedia(web)
                            .setCallback(CustomShareListener())
                            .open()
                }
            }
        })

    }

    override fun initData() {
        // The ids default to the empty string when the extras are absent, and the request is then
        // made with an empty id. The detail's own free entry replaces freeId when it has one.
        insuranceId = intent.extras.getString("insuranceId", insuranceId)
        freeId = intent.extras.getString("freeId", freeId)
        // The tabs are added in this order, so positions 0, 1 and 2 match the service, claim and
        // special-notification fields read in onTabSelected.
        var tab = tab_layout.newTab()
        tab.text = getString(R.string.service_detail)
        tab_layout.addTab(tab)

        tab = tab_layout.newTab()
        tab.text = getString(R.string.claims_details)
        tab_layout.addTab(tab)

        tab = tab_layout.newTab()
        tab.text = "特别告知"
        tab_layout.addTab(tab)

        // The listener is registered after the tabs exist, so the automatic selection of the first
        // added tab does not fire it. bindInsuranceDetail loads the first tab's content instead.
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // When the selected tab's field is empty, content stays "" and the web view is
                // reloaded with an empty body.
                var content: String = ""
                if (tab.position == 0 && StringUtils.isNotEmpty(insurance.service_detail)) {
                    content = insurance.service_detail
                } else if (tab.position == 1 && StringUtils.isNotEmpty(insurance.claim_detail)) {
                    content = insurance.claim_detail
                } else if (tab.position == 2 && StringUtils.isNotEmpty(insurance.special_notification)) {
                    content = insurance.special_notification
                }

                loadContent(content)
            }
        })

        loadInsuranceDetail()
    }

    /**
     * Wraps an HTML fragment in a minimal page whose style rule stretches every image to the full
     * width with proportional height. JavaScript is enabled again on each call.
     */
    fun loadContent(content: String) {
        val settings = webView.settings
        settings.javaScriptEnabled = true

        var header = "<style type=\"text/css\"> "
        header += "img {"
        header += "width:100%;" // change the width as necessary
        header += "height:auto;"
        header += "}"
        header += "</style>"
        var html2 = "<html ><header><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
        html2 += header
        html2 += "</header>"

        // The fragment goes between the header and the closing tags. With a null base URL,
        // relative links inside the content do not resolve against any site.
        val data = html2 + content + "</body></html>"
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }

    override fun initListener() {
        btn_service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Chat needs a logged-in user. Otherwise login starts under request 202, and
                // onActivityResult opens the chat only on RESULT_OK.
                if (LoginHelper.hasUserId()) {
                    openServiceChat()
                } else {
                    startActivityForResult<LoginActivity>(202)
                }
            }
        })
        btn_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The analytics event is sent on every tap, before the agreement check.
                MobclickAgent.onEvent(activity, "100605003")
                if (cb_agreed.isChecked) {
                    startPurchase()
                } else {
                    ToastUtil.showShort(getString(R.string.please_choose_agreement))
                }
            }
        })
    }

    /**
     * Opens the chat page in WebActivity with a back-button head and a nickname built from the
     * user's mobile. Both callers reach it only after a login is confirmed.
     */
    private fun openServiceChat() {
        val title = getString(R.string.service)
        val left = HeadLeftBean("btn_back", "back", "")
        val head = HeadBean("1", title, left, null)
        val userInfoBean = LoginHelper.getUserInfo()
        startActivity<WebActivity>("head" to GsonUtils.toJson(head), "url" to "https://a1.7x24cc.com/phone_webChat.html?accountId=YOUR_ACCOUNT_ID&chatId=YOUR_CHAT_ID&nickName=app_" + userInfoBean.mobile)
    }

    /**
     * Runs on every return, including after UserInfoActivity, so the identity rows show the latest
     * stored user.
     */
    override fun onResume() {
        super.onResume()
        if (LoginHelper.hasUserId()) {
            val user = LoginHelper.getUserInfo()
            if (LoginHelper.hasValidCode()) {
                tv_info_name.text = StringUtil.maskName(user.name)
                // Type "I" and "O" map to their own labels, and any other value, null included,
                // falls to the third label.
                tv_info_type_id.text = if (TextUtils.equals("I", user.type)) {
                    "身份证"
                } else if (TextUtils.equals("O", user.type)) {
                    "护照"
                } else {
                    "其他"
                }

                tv_info_id_number.text = StringUtil.maskIdCard(user.code)

                fillBirthdayAndSex(user.code)

                // The holder block shows only for a logged-in user with a valid code. Both other
                // paths hide it.
                layout_car_no.visibility = View.VISIBLE
                // For type "I" the birthday and sex rows are hidden, though fillBirthdayAndSex has
                // already filled them.
                if (TextUtils.equals("I", user.type)) {
                    divider4.visibility = View.GONE
                    tv_label_birthday.visibility = View.GONE
                    tv_birthday.visibility = View.GONE

                    divider5.visibility = View.GONE
                    tv_label_sex.visibility = View.GONE
                    tv_sex.visibility = View.GONE
                }
            } else {
                layout_car_no.visibility = View.GONE
            }
        } else {
            layout_car_no.visibility = View.GONE
        }
    }

    /**
     * Derives birthday and sex from fixed character positions of a 15- or 18-character ID number.
     * Any other length leaves both views blank.
     */
    private fun fillBirthdayAndSex(realNameid: String) {
        var str = ""
        tv_birthday.text = ""
        tv_sex.text = ""
        if (realNameid.length == 15) {
            str = realNameid.substring(6)
            val strMonth = realNameid.substring(8)
            val strDay = realNameid.substring(10)
            // In the 15-character form, positions 6 to 11 are yyMMdd and the century is fixed as
            // "19". For example "110105710923001" gives "1971-09-23".
            val str_Date = "19" + str.substring(0, 2) + "-" + strMonth.substring(0, 2) + "-" + strDay.substring(0, 2)

            if (CommonUtil.isValidDate(str_Date)) {
                tv_birthday.text = str_Date
                tv_birthday.setTextColor(Color.BLACK)
                calendar.time = CommonUtil.parseDate(tv_birthday.text.toString().trim())
            } else {
                tv_birthday.text = ""
            }

            //15位身份证找性别
            val sex = realNameid.substring(14)
            // The last character (index 14) decides the sex by parity: odd is male and even is
            // female. A non-digit there leaves sex blank; "110105710923001" ends in 1, so it is
            // male.
            if (CommonUtil.isNumeric(sex.substring(0, 1))) {
                val sexCh = sex.substring(0, 1)
                val sexInt = Integer.parseInt(sexCh)
                if (sexInt % 2 == 0) {
                    tv_sex.text = "女"
                } else {
                    tv_sex.text = "男"
                }
            }
        } else if (realNameid.length == 18) {
            str = realNameid.substring(6)
            val strMonth = realNameid.substring(10)
            val strDay = realNameid.substring(12)
            // In the 18-character form, positions 6 to 13 are yyyyMMdd. For example
            // "11010519491231002X" gives "1949-12-31".
            val str_Date = str.substring(0, 4) + "-" + strMonth.substring(0, 2) + "-" + strDay.substring(0, 2)

            if (CommonUtil.isValidDate(str_Date)) {
                tv_birthday.text = str_Date
                calendar.time = CommonUtil.parseDate(tv_birthday.text.toString().trim())
            } else {
                tv_birthday.text = ""
            }

            //18位身份证找性别
            val sex = realNameid.substring(16)
            // The sex comes from index 16, the 17th character, by the same parity rule. The final
            // check character is not read, so "...002X" gives 2 and female.
            if (CommonUtil.isNumeric(sex.substring(0, 1))) {
                val sexCh = sex.substring(0, 1)
                val sexInt = Integer.parseInt(sexCh)
                if (sexInt % 2 == 0) {
                    tv_sex.text = "女"
                } else {
                    tv_sex.text = "男"
                }
            }
        } else {
            tv_birthday.text = ""
        }
    }

    /**
     * The gates run in order: login (otherwise LoginActivity under 205), then a valid code
     * (otherwise UserInfoActivity under 200), then the product-specific purchase path.
     */
    private fun startPurchase() {

        if (LoginHelper.hasUserId()) {

            val user = LoginHelper.getUserInfo()
            if (LoginHelper.hasValidCode()) {
                // Product "56" skips the local point check. It asks the server through
                // checkQualify and, if allowed, opens the walkthrough page.
                if (insurance.id.equals("56", ignoreCase = true)) {
                    // 跳转到h5 走查Url
                    showLoading()
                    val service = RetrofitFactory.getRetrofit().create(InsuranceService::class.java)
                    // A successful qualification opens the walkthrough page by relative URL. A
                    // refusal or failure shows the server message, and a transport error only
                    // hides the loader.
                    service.checkQualify(user.id).compose(applyIoToMain()).subscribe(object : BaseNewObserver<String>() {
                        override fun onSuccess(t: ApiNewModel<String>) {
                            hideLoading()
                            if (t.isSuccessful) {
                                val title = ""
                                var left = HeadLeftBean("btn_back", "back", "")
                                val head = HeadBean("1", title, left, null)
                                activity.startActivity<WebActivity>("head" to  GsonUtils.toJson(head), "url" to "my/Walkthrough.html")
                            } else {
                                ToastUtil.showShort(t.msg)
                            }
                        }

                        override fun onFailure(t: ApiNewModel<String>) {
                            hideLoading()
                            ToastUtil.showShort(t.msg)
                        }


                        override fun handleError(e: Throwable, reconnect: Boolean) {
                            hideLoading()
                        }
                    })
                } else {
                    // Compares the cached point balance from LoginHelper with the product's price,
                    // and an equal balance is enough. For example 100 against 100 submits. The
                    // server can still reject with insuranceOutOfPoint, which submitInsurance
                    // handles.
                    if (user.point >= insurance.point) {
                        submitInsurance()
                    } else {
                        showPointInsufficientDialog()
                    }
                }

            } else {
                startActivityForResult<UserInfoActivity>(200)
            }
        } else {
            startActivityForResult<LoginActivity>(205)
        }
    }

    /**
     * Formats the required points into the message. Confirm dismisses the dialog and opens daily
     * sign-in, while the close icon only dismisses it. Back and outside touches cannot cancel it.
     */
    private fun showPointInsufficientDialog() {
        val point = insurance.point
        val key = getString(R.string.format_point_insufficient)
        val text = String.format(key, point)

        val view = LayoutInflater.from(this).inflate(R.layout.point_dialog, null)
        val dialog = Dialog(this@InsuranceDetailActivity, R.style.Translucent_NoTitle)
        dialog.show()
        view.findViewById<TextView>(R.id.tv_content).text = text
        view.findViewById<Button>(R.id.confirm).setOnClickListener { v ->
            dialog.dismiss()
            openSignIn()
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { view -> dialog.dismiss() }

        val window = dialog.window
        window.setContentView(view)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Shown after a successful free order. Both buttons mark the product as received on screen;
     * "use" also opens the order list.
     */
    private fun showReceiveDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.receive_dialog, null)
        val dialog = builder.create()
        view.findViewById<Button>(R.id.confirm).setOnClickListener {
            // 领取结束之后 改变领取的状态
            MobclickAgent.onEvent(activity, "100605004")
            tv_received.visibility = View.VISIBLE
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.use).setOnClickListener {
            // 立即抵用的时候 跳到 保险 单页面
            MobclickAgent.onEvent(activity, "100605005")
            tv_received.visibility = View.VISIBLE
            openOrderList()
            dialog.dismiss()
        }

        // The custom view is set on the window after show(), so it replaces the layout the
        // AlertDialog installs when shown.
        dialog.show()
        val window = dialog.window
        window.setContentView(view)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Sign-in runs under request 201. onActivityResult refreshes the cached point balance for any
     * result code.
     */
    private fun openSignIn() {
        val param = WebViewParamBean("signView")
        val head = HeadBean("1", "每日签到", HeadLeftBean("btn_back", "back", ""), null)
        startActivityForResult<WebActivity>(201,
                "param" to GsonUtils.toJson(param),
                "head" to GsonUtils.toJson(head),
                "url" to "https://insurance.example/app/h5/signin/signin.html")
    }

    /**
     * Submits the free order with the user id, the current freeId, the product name and "1".
     * Success opens the receive dialog without reading the payload.
     */
    private fun submitInsurance() {
        showLoading()

        val service = RetrofitFactory.getRetrofit().create(InsuranceService::class.java)
        val user = LoginHelper.getUserInfo()

        service.submitFreeOrder(user.id, freeId, insurance.name, "1").compose(applyIoToMain()).subscribe(object : BaseObserver<InsuranceSubmitBean>() {
            override fun onSuccess(t: ApiModel<InsuranceSubmitBean>) {
                hideLoading()
                showReceiveDialog()
            }

            override fun onFailure(t: ApiModel<InsuranceSubmitBean>) {
                super.onFailure(t)
                hideLoading()
                // A points shortfall reported by the server reuses the same dialog as the local
                // check. Any other error code shows err_msg.
                if (t.err_code == HttpCode.insuranceOutOfPoint) {
                    showPointInsufficientDialog()
                } else {
                    ToastUtil.showShort(t.err_msg)
                }
            }


            // A transport error only hides the loader and shows no message.
            override fun handleError(e: Throwable, reconnect: Boolean) {
                hideLoading()
            }
        })
    }

    /**
     * Opens the order list page with the app version as a query parameter, through toGoWithExtra
     * rather than Anko.
     */
    private fun openOrderList() {
        val head = HeadBean("1", "全部订单", HeadLeftBean("btn_back", "back", ""), null)
        val param = WebViewParamBean("orderlist")
        val bundle = Bundle()
        bundle.putString("param", GsonUtils.toJson(param))
        bundle.putString("head", GsonUtils.toJson(head))
        val version = CommonUtil.getVersionName()
        bundle.putString("url", "my/orderlist.html" + "?urlVersion=" + version)
        toGoWithExtra(WebActivity::class.java, bundle)
    }


    /**
     * Product "56" uses getSafeguardDetail and every other id uses getFreeDetail. Both report
     * through DetailResult and send the stored user's id. It runs again after a login under 205 so
     * the claim status matches the new user.
     */
    fun loadInsuranceDetail() {
        showLoading()

        if (insuranceId.equals("56", ignoreCase = true)) {
            val service = RetrofitFactory.getRetrofit().create(InsuranceService::class.java)
            val user = LoginHelper.getUserInfo()

            service.getSafeguardDetail(insuranceId, user.id).compose(applyIoToMain()).subscribe(DetailResult())
        } else {
            val service = RetrofitFactory.getRetrofit().create(InsuranceService::class.java)
            val user = LoginHelper.getUserInfo()

            service.getFreeDetail(insuranceId, user.id).compose(applyIoToMain()).subscribe(DetailResult())
        }
    }

    /**
     * The upper part reads the insurance field, and from the local declaration below a same-named
     * local shadows it. DetailResult sets the field from this same response, so both refer to one
     * product.
     */
    fun bindInsuranceDetail(insuranceDetailBean: InsuranceDetailBean) {
        // filll title
        val width = ScreenUtils.getScreenWidth()
        // The banner keeps a 3.4:1 ratio. For example a 1080-pixel width gives 317.6, which
        // becomes 317 after toInt.
        val height = width / 3.4
        GlideApp.with(this)
                .load(insurance.image)
                .override(width, height.toInt())
                .centerCrop()
                .into(iv_banner)

        title_bar.setTitleText(insurance.title)

        tv_voice.text = insurance.voice
        tv_service_name.text = insurance.name
        tv_service_deadline.text = insurance.term.toString() + "天"
        tv_service_money.text = insurance.money.toString() + "元"
        tv_remarkn.text = insurance.remark
        // tv_point is written several times, and the last write wins: first the "needs N points"
        // text, then "N points", cleared when points are 0, and replaced by the monthly price for
        // "56".
        tv_point.text = String.format("需要消耗%s积分", insurance.point)

        if (StringUtils.isNotEmpty(insurance.service_detail)) {
            loadContent(insurance.service_detail)
        }

        // fill bottom
        val insurance = insuranceDetailBean.insurance
        tv_point.text = "${insurance.point.toString()}积分"
        if (insurance.point == 0) {
            tv_point.text = ""
        }

        if ("56".equals(insurance.id, ignoreCase = true)) {
            tv_point.text = "${insurance.price.toString()}元/月"
        }

        // A blank status leaves the button and both labels as the layout defines them.
        if (insuranceDetailBean.pickStatus.isBlank()) {
            return
        }

        // Only "0", "1" and "2" change the controls, and any other status leaves them untouched.
        val pickStatus = insuranceDetailBean.pickStatus
        // Status "0" with no free entry returns early. With left at 0 or below the button is
        // disabled and sold-out shows; otherwise freeId takes the entry's id for submitInsurance.
        if (pickStatus == "0") {
            if (insuranceDetailBean.free == null) {
                return
            }

            // 0 代表可以领取
            if (insuranceDetailBean.free.left <= 0) {
                // 剩余数量小于零 按钮灰色
                btn_option.isEnabled = false
                tv_sell_out.visibility = View.VISIBLE
                tv_received.visibility = View.GONE
            } else {
                freeId = insuranceDetailBean.free.id
                // 剩余数量大于零 按钮可以点击
                btn_option.isEnabled = true

                tv_sell_out.visibility = View.GONE
                tv_received.visibility = View.GONE
            }
        } else if (pickStatus == "2") {
            // 用户已经领取过
            btn_option.isEnabled = false
            tv_sell_out.visibility = View.GONE
            tv_received.visibility = View.VISIBLE

            if (insuranceId.equals("56", ignoreCase = true)) {
                tv_received.text = "您的保障已生效，一个月内不可再购买"
            } else {
                tv_received.text = "您已领取此零险"
            }
        } else if (pickStatus == "1") {
            // 已售罄
            btn_option.isEnabled = false
            // Sold out disables the button and shows the sold-out label with product-specific
            // wording.
            tv_sell_out.visibility = View.VISIBLE
            tv_received.visibility = View.GONE
            if (insuranceId.equals("56", ignoreCase = true)) {
                tv_sell_out.text = "已售罄，下次早点来哦~"
            } else {
                tv_sell_out.text = "已售罄~下次早点儿来哟~"
            }
        }
    }

    /**
     * Resumes flows that were interrupted for another screen, keyed by request code: 205 reloads
     * the detail after login, 201 refreshes points after sign-in, 200 retries purchase after user
     * info, and 202 opens chat after login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            205 -> if (resultCode == Activity.RESULT_OK) {
                loadInsuranceDetail()
            }

            201 -> {
                val user = LoginHelper.getUserInfo()
                val service = RetrofitFactory.getRetrofit().create(UserInfoService::class.java)
                // Only a successful reply updates the stored user, so the next point comparison in
                // startPurchase uses the fresh balance. Errors are ignored.
                service.getUserPoint(user.id).compose(applyIoToMain()).subscribe(object : BaseObserver<UserPointBean>() {
                    override fun onSuccess(t: ApiModel<UserPointBean>) {
                        if (t.isSuccessful) {
                            val user = LoginHelper.getUserInfo()
                            user.point = t.result.point
                            LoginHelper.setUserInfo(user)
                        }
                    }


                    override fun handleError(e: Throwable, reconnect: Boolean) {

                    }
                })
            }

            200 -> when (resultCode) {
                // Only result code 405 from UserInfoActivity restarts the purchase; every other
                // result does nothing.
                405 -> startPurchase()
            }


            202 -> if (resultCode == Activity.RESULT_OK) {
                openServiceChat()
            }
        }
    }

    /**
     * Handles the detail response for both detail endpoints. On success it sets insurance before
     * binding, because bindInsuranceDetail and every click handler read that lateinit field; until
     * this runs, touching the share icon, a tab or the purchase path would throw on the
     * uninitialised field. Failure and a transport error both finish the screen, so it never stays
     * open with insurance still unset.
     */
    inner class DetailResult : BaseObserver<InsuranceDetailBean>() {
        override fun onSuccess(t: ApiModel<InsuranceDetailBean>) {
            hideLoading()
            insurance = t.result.insurance
            bindInsuranceDetail(t.result)
        }

        override fun onFailure(t: ApiModel<InsuranceDetailBean>) {
            super.onFailure(t)
            hideLoading()
            ToastUtil.showShort(t.err_msg)
            finish()
        }

        override fun handleError(e: Throwable, reconnect: Boolean) {
            hideLoading()
            // With reconnect true the base network-error view shows; otherwise a fixed
            // server-error toast appears. The screen closes either way.
            if (reconnect) showNetworkError() else ToastUtil.showShort("服务器异常,请稍后再试!")
            finish()
        }
    }
}
