/*
 * Renders the profile screen and routes its taps to other screens, most of them only for a user
 * with an id. initData binds the points tap and calls loadMineData, whose observer picks
 * showLoggedInState or showLoggedOutState. Those two renderers read the shared fields mineBean,
 * signPoint and avatarUrl, and showLoggedInState also reads the user stored in LoginHelper. onStop
 * clears isActive so that each later onResume fetches the data again.
 */
package nornezo.app.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.MineService
import nornezo.app.android.base.BaseFragment
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.HeadRightBean
import nornezo.app.android.bean.MineBean
import nornezo.app.android.bean.WebViewParamBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.ui.activity.AddInsuranceActivity
import nornezo.app.android.ui.activity.BankListActivity
import nornezo.app.android.ui.activity.InstonyMoneyActivity
import nornezo.app.android.ui.activity.PersonInfoActivity
import nornezo.app.android.ui.activity.SettingActivity
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.SpannableStringUtils
import nornezo.app.android.util.StringUtils
import nornezo.app.android.widget.GlideCircleTransform

class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Sign-in reward shown in the logged-out view; it stays 0 until a response from a request with
     * no user id, or a failure that carries a result, sets it.
     */
    private var signPoint = 0
    /**
     * Last user-center result; showLoggedInState dereferences it with !!, so it must be set before
     * that runs, which the success path and the null check in handleError ensure.
     */
    private var mineBean: MineBean? = null

    /**
     * Starts true so the first onResume does not repeat the load done in initData; nothing sets it
     * back to true, so after the first onStop every resume reloads.
     */
    private var isActive = true
    /**
     * Image URL last given to Glide for the avatar; it lets showLoggedInState skip an unchanged
     * image, and showLoggedOutState clears it so the next logged-in render loads the image again.
     */
    private var avatarUrl = ""
    override fun getLayoutId(): Int = R.layout.fragment_mine

    /**
     * Every view except tv_design goes through onClick and its login check; tv_design opens its
     * web page without one.
     */
    override fun initView() {
        iv_avatar.setOnClickListener(this)
        tv_nickname.setOnClickListener(this)
        tv_info.setOnClickListener(this)
        tv_daily_attendance.setOnClickListener(this)
        tv_bank.setOnClickListener(this)
        tv_instony_money.setOnClickListener(this)
        tv_service_object.setOnClickListener(this)
        tv_my_coupon.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        // 我要设计
        tv_design.setOnClickListener {
            // Title, a back button on the left and a "cooperation" action on the right, sent as
            // JSON in the "head" extra together with the "param" JSON and a relative page path.
            val head = HeadBean("1", "我要设计", HeadLeftBean("btn_back", "back", ""), HeadRightBean("", "cooperation", "商务定制"))
            val webViewParamBean = WebViewParamBean("cloud")
            val args = Bundle()
            args.putString("param", GsonUtils.toJson(webViewParamBean))
            args.putString("head", GsonUtils.toJson(head))
            args.putString("url", "my/design.html?ver=1")
            toGoWithExtra(WebActivity::class.java, args)
        }
    }

    /**
     * throttleFirst passes the first tap and drops the rest for 500 ms, so taps 200 ms apart open
     * one page; the subscription is held via addDisposable, and this path has no login check.
     */
    fun initIntegralClick() {
        // 魔法积分点击
        addDisposable(RxView.clicks(tv_integral)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                openSignInPage()
            })
    }

    override fun onClick(v: View) {
        // The login check comes before the id switch, so with no user id every tap in onClick
        // opens the login screen.
        if (!LoginHelper.hasUserId()) {
            goToLogin()
        } else {
            when (v.id) {
                R.id.iv_avatar -> {
                    // 跳转到个人信息界面
                    startActivity<PersonInfoActivity>()
                }
                R.id.tv_nickname -> {
                    // 跳转到个人信息界面
                    startActivity<PersonInfoActivity>()
                }
                // 个人信息
                R.id.tv_info -> {
                    startActivity<PersonInfoActivity>()
                }
                // 每日签到
                R.id.tv_daily_attendance -> {
                    openSignInPage()
                }
                // 我的银行卡
                R.id.tv_bank -> {
                    startActivity<BankListActivity>()
                }
                // 意时币
                R.id.tv_instony_money -> {
                    startActivity<InstonyMoneyActivity>()
                }
                // 服务对象
                R.id.tv_service_object -> {
                    startActivity<AddInsuranceActivity>()
                }
                // 我的兑换券
                R.id.tv_my_coupon -> {
                    // No right-hand header action; the page is started for a result with request
                    // code 200.
                    val headBean = HeadBean("1", getString(R.string.my_exchange_certificate), HeadLeftBean("btn_back", "back", ""), null)
                    startActivityForResult(intentFor<WebActivity>(
                        "head" to GsonUtils.toJson(headBean),
                        "url" to "my/myticketlist.html?ver=1"), 200)
                }
                // 设置
                R.id.iv_setting -> {
                    startActivity<SettingActivity>()
                }
                else -> {

                }
            }
        }
    }

    /**
     * 获取我的页面的数据
     */
    fun loadMineData() {
        // Asks the user center for the stored user id and delivers the callbacks on the main
        // thread through applyIoToMain.
        RetrofitFactory.getRetrofit().create(MineService::class.java)
            .getUserCenter(LoginHelper.getUserInfo().id)
            .compose(applyIoToMain())
            .subscribe(object : BaseNewObserver<MineBean>() {
                override fun onSuccess(t: ApiNewModel<MineBean>) {
                    // The id is checked again when the answer arrives: with an id, the result and
                    // its user are stored first, because showLoggedInState reads both; without
                    // one, only the reward is kept.
                    if (LoginHelper.getUserInfo().id.isNotBlank()) {
                        mineBean = t.result
                        LoginHelper.setUserInfo(mineBean!!.user)
                        showLoggedInState()
                    } else {
                        signPoint = t.result!!.signPoint
                        showLoggedOutState()
                    }
                }

                override fun onFailure(t: ApiNewModel<MineBean>) {
                    // A failed response may carry the sign-in reward, which the logged-out view
                    // shows as "每日签到+N"; without a result the last known reward stays.
                    signPoint = t.result?.signPoint ?: signPoint
                    showLoggedOutState()
                }

                // With no answer the view shows what is known: the last user center of a
                // logged-in user, else the logged-out state.
                override fun handleError(e: Throwable, isNetworkError: Boolean) {
                    if (LoginHelper.hasUserId() && mineBean != null) showLoggedInState() else showLoggedOutState()
                }
            })
    }
    /**
     * 打开检到的签到页面
     */
    private fun openSignInPage() {
        // Shared by the daily sign-in tap and the throttled points tap; only the daily sign-in
        // path checks login first.
        val head = HeadBean("1", "每日签到",
            HeadLeftBean("btn_back", "back", ""), null)
        val webViewParamBean = WebViewParamBean("signView")
        val args = Bundle()
        args.putString("param", GsonUtils.toJson(webViewParamBean))
        args.putString("head", GsonUtils.toJson(head))
        // Unlike the design and coupon pages, which pass relative paths, this page passes a full
        // URL.
        args.putString("url", "https://insurance.example/app/signin/signin.html")

        toGoWithExtra(WebActivity::class.java, args)
    }

    override fun onStop() {
        super.onStop()
        // Marks the screen as left, so the next onResume refreshes the data.
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        // Skips the resume that follows initData, since isActive is still true then.
        if (!isActive) {
            loadMineData()
        }
    }

    override fun initData() {
        // The points tap is bound before the first load; both run once per initData call.
        initIntegralClick()
        loadMineData()
    }

    private fun showLoggedOutState() {
        // Clearing the cached URL makes a later logged-in render load the user's image even if it
        // matches the previous one.
        avatarUrl = ""
        GlideApp.with(this)
            .load(R.drawable.icon_avatar_default)
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transform(GlideCircleTransform())
            .into(iv_avatar)

        tv_nickname.text = "登录/注册"
        tv_register_award.visibility = View.VISIBLE
        tv_daily_attendance.isEnabled = true
        // With signPoint 5 this reads "每日签到+5"; before any value arrives it reads "每日签到+0", and
        // the button stays tappable.
        tv_daily_attendance.text = "每日签到+$signPoint"
        // Label on the first line and the value on the second in brown at 1.5 times size; "-"
        // stands in while logged out, and the same pattern repeats for coins and cards.
        tv_integral.text = SpannableStringUtils.getBuilder("积分\n")
            .append("-")
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()
        tv_instony_money.text = SpannableStringUtils.getBuilder("意时币\n")
            .append("-")
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()

        tv_bank.text = SpannableStringUtils.getBuilder("银行卡\n")
            .append("-")
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()
    }

    private fun showLoggedInState() {
        // Glide is only asked again when the user's image URL changed since the last load; the
        // default avatar is shown if loading fails.
        if (StringUtils.notEqual(avatarUrl, LoginHelper.getUserInfo().image)) {
            avatarUrl = LoginHelper.getUserInfo().image
            GlideApp.with(this)
                .load(LoginHelper.getUserInfo().image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.icon_avatar_default)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(GlideCircleTransform())
                .into(iv_avatar)
        }
        tv_nickname.text = LoginHelper.getUserInfo().nickname
        tv_register_award.visibility = View.GONE

        //签到状态 1已经签到
        if (StringUtils.equal(mineBean!!.signStatus, "1")) {
            tv_daily_attendance.isEnabled = false
            tv_daily_attendance.text = "已签到"
        } else {
            tv_daily_attendance.isEnabled = true
            tv_daily_attendance.text = "每日签到+${mineBean!!.signPoint}"
        }
        tv_integral.text = SpannableStringUtils.getBuilder("积分\n")
            .append(LoginHelper.getUserInfo().point.toString())
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()
        tv_instony_money.text = SpannableStringUtils.getBuilder("意时币\n")
            .append(LoginHelper.getUserInfo().money.toInt().toString())
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()
        tv_bank.text = SpannableStringUtils.getBuilder("银行卡\n")
            .append(mineBean!!.cardList.size.toString())
            .setForegroundColor(ContextCompat.getColor(activity, R.color.brown))
            .setProportion(1.5f)
            .create()
    }

    private fun goToLogin() {
        val intent = Intent()
        intent.setClass(activity, LoginActivity::class.java)
        // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above it are
        // finished and it comes to the front instead of stacking a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
