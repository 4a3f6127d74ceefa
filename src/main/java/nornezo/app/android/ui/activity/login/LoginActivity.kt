/*
 * Password login screen that stores the user and returns RESULT_OK to its caller on success. If a
 * user id is already stored, setup sends the user on to MainActivity, and otherwise the login
 * button is enabled only while the mobile field holds 11 characters and the password at least 6.
 * Forget-password, quick-login and the title bar's right action all start MobileGetCodeActivity
 * with request code 200 and a different "module" value, and onActivityResult closes this screen
 * when that child reports 400 or 402. The "openLogin" extra, read in initData, decides whether
 * back cancels to the caller or navigates within the app.
 */
package nornezo.app.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.internals.AnkoInternals
import nornezo.app.android.InsApp
import nornezo.app.android.R
import nornezo.app.android.api.LoginService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.LoginBean
import nornezo.app.android.bean.LoginPromptBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.http.base.OldObserver
import nornezo.app.android.ui.activity.MainActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

    /**
     * Stays 0 unless the intent carries "openLogin"; 1 makes back finish with RESULT_CANCELED, and
     * the value is forwarded to quick login.
     */
    private var openLogin: Int = 0

    /**
     * JPush reports the setAlias outcome here: code 0 saves the alias state as 1, and every other
     * code, 6002 included, saves 0.
     */
    private val tagAliasCallback = TagAliasCallback { code, alias, tags ->
        when (code) {
            0 -> CommonUtil.saveAliasState(alias, 1)

            6002 -> CommonUtil.saveAliasState(alias, 0)

            else -> CommonUtil.saveAliasState(alias, 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        // Navigation to MainActivity does not return early, so the title bar and field validation
        // below are still set up.
        if (LoginHelper.hasUserId()) {
            toGoFinish(MainActivity::class.java)
        }
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setRightTextVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener {
            handleBackPressed()
        }
        title_bar.setOnRightFrameClickListener {
            AnkoInternals.internalStartActivityForResult(this, MobileGetCodeActivity::class.java, 200, arrayOf("module" to 1))
        }
        //手机号输入时
        var etMobileField = RxTextView.textChanges(et_mobile)
        //密码输入
        var etPasswordField = RxTextView.textChanges(et_pass_word)
        //组合校验
        Observable.combineLatest(etMobileField, etPasswordField, BiFunction<CharSequence, CharSequence, Boolean>
        { t1, t2 -> t1.toString().length == 11 && t2.toString().length >= 6 }).subscribe {
            // combineLatest fires only after both fields have emitted, and RxBinding's textChanges
            // emits the current text on subscribe, so the state is set at once. For example, 11
            // digits with "abc123" enables the button, and 10 digits disables it.
            btn_login.isEnabled = it
        }

    }

    override fun initData() {

        // Without network the tip request is skipped and tv_tip keeps its layout text.
        if (checkNetwork()) {
            loadLoginPrompt()
        }
        readOpenLoginExtra()

        // Prefills the mobile field from the stored user, if any.
        val bean = LoginHelper.getUserInfo()
        bean?.let {
            et_mobile.setText(bean.mobile)
        }
    }

    /**
     * 获取存储的数据
     */
    private fun readOpenLoginExtra() {
        intent.let {
            val extras = it.extras
            if (null != extras && extras.containsKey("openLogin")) {
                // A present but non-int value falls back to 0.
                openLogin = extras.getInt("openLogin", 0)

            }
        }
    }

    private fun loadLoginPrompt() {
        val rt = RetrofitFactory.getRetrofit().create(LoginService::class.java)
        rt.getHomePrompt()
                .compose(applyIoToMain())
                .subscribe(object : BaseObserver<LoginPromptBean>() {
                    override fun onSuccess(t: ApiModel<LoginPromptBean>) {
                        tv_tip.text = t.result.prompt
                    }

                    override fun handleError(e: Throwable, isNetworkError: Boolean) {
                        // On any failure the tip is cleared rather than left stale.
                        tv_tip.text = ""
                    }
                })
    }

    override fun initListener() {
        //触摸页面时收起键盘
        addDisposable(RxView.touches(activity_login)
                .subscribe{
                    // Both the down and up touches on the root layout hide the keyboard.
                    when(it.action){
                        MotionEvent.ACTION_DOWN,MotionEvent.ACTION_UP ->{
                            CommonUtil.hideSoftKeyboard(activity)
                        }
                    }
                })


        /**
         * 忘记密码
         */
        addDisposable(RxView.clicks(tv_forget_password).throttleFirst(800,TimeUnit.MILLISECONDS).subscribe {
            // throttleFirst drops further taps for 800 ms after one is handled; quick login below
            // uses 500 ms.
            MobclickAgent.onEvent(this, "100605012")
            AnkoInternals.internalStartActivityForResult(this, MobileGetCodeActivity::class.java, 200, arrayOf("module" to 2))
            overridePendingTransition(0, 0)
        })
        /**
         * 快捷登陆
         */
        addDisposable(RxView.clicks(tv_quick_login).throttleFirst(500,TimeUnit.MILLISECONDS).subscribe {
            MobclickAgent.onEvent(this, "100605011")
            // Quick login carries openLogin along, so the code page gets the same calling mode.
            AnkoInternals.internalStartActivityForResult(this, MobileGetCodeActivity::class.java, 200,
                    arrayOf("openLogin" to openLogin, "module" to 4))
            overridePendingTransition(0, 0)
        })
        btn_login.setOnClickListener {
            MobclickAgent.onEvent(this, "100605010")
            // Input is trimmed before validation, and a fast repeat click or missing network sends
            // nothing.
            if (!CommonUtil.isFastClick() && checkNetwork()) {
                val mobile = et_mobile.text.toString().trim()
                val passWord = et_pass_word.text.toString().trim()
                login(mobile, passWord)
            }
        }

    }



    private fun login(mobile: String, passWord: String) {
        // An invalid mobile or password returns before showLoading, so no request is made.
        if (!CommonUtil.isMobile(mobile)) {//手机号码格式是否正确
            return
        }

        if (!CommonUtil.isPasswordValid(passWord)) {//密码是否为空
            return
        }
        showLoading()

        val apiservice = RetrofitFactory.getRetrofit().create(LoginService::class.java)
        apiservice.login(mobile, passWord)
                .compose(applyIoToMain())
                .subscribe(object : OldObserver<Any>() {

                    // OldObserver is typed Any, so the response is cast to LoginBean here.
                    override fun onNext(t: Any) {
                        handleLoginResult(t as LoginBean)
                    }

                    override fun handleError(e: Throwable, isNetworkError: Boolean) {
                        ToastUtil.showShort("服务器异常,请重试!")
                        hideLoading()
                    }

                    fun handleLoginResult(t: LoginBean) {
                        // Loading is hidden before either branch, so failure and success both
                        // clear it.
                        hideLoading()
                        if (isSuccess(t.result)){
                            //保存数据
                            LoginHelper.setUserInfo(t.user)
                            //注册极光
                            if (!CommonUtil.isAliasSet(mobile)) {
                                // The alias is registered only when none is recorded for this
                                // mobile; the callback records the outcome later.
                                setJPushAlias(mobile)
                            }
                            setResult(Activity.RESULT_OK)
                            finish()

                        }else{
                            ToastUtil.showShort(t.message)
                        }
                    }
                })
    }

    /**
     * 回调结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request 200 check and the RESULT_OK block below both run for every result; a
        // code-page result of 400 or 402 finishes with RESULT_OK.
        when(requestCode){
            /**
             * 验证码页面的返回结果
             */
            200 ->{
                when(resultCode){
                    400,402->{
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

            }
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request 1 closes this screen with RESULT_OK, and request 2 refills the mobile
                // field from stored user info.
                1 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                2 -> {
                    val u = LoginHelper.getUserInfo()
                    if (u != null) {
                        et_mobile.setText(u.mobile)
                    }
                }
            }
        }
    }

    /**
     * Back is always consumed and sent to handleBackPressed only on the first press; key repeats
     * are ignored. Other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event != null) {
                    if (event.repeatCount == 0) {
                        handleBackPressed()
                    }
                }
            }
        }
        // Back is reported as handled even when the event is null or repeated, so super never
        // receives it.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    private fun setJPushAlias(mobile: String) {
        JPushInterface.setAlias(applicationContext, mobile, tagAliasCallback)
    }

    private fun handleBackPressed() {
        // With openLogin 1 the caller gets RESULT_CANCELED. Otherwise, if InsApp's stackSize is 1,
        // the user goes on to MainActivity; if not, normal back handling runs.
        if (openLogin == 1) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            if (InsApp.getInsurance().stackSize == 1) {
                toGoFinish(MainActivity::class.java)
            } else {
                onBackPressed()
            }
        }
    }

}
