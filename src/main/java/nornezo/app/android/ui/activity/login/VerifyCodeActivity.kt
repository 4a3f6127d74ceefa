/*
 * Checks the SMS code typed for a mobile number, then either logs in or moves on to the password
 * screen, depending on the "module" value passed in the launch intent. initData reads module and
 * mobile, starts a 60-second resend countdown and shows only the button that matches the mode.
 * initListener sends both throttled buttons to verifyAndProceed. For module 4 that calls
 * requestLogin; otherwise it posts the code to the verify endpoint and opens
 * UpdatePasswordActivity with request code 200. Results 401 and 402 from that screen, and 400
 * after login, are handed back to the caller as this activity's result.
 */
package nornezo.app.android.ui.activity.login

import android.content.Intent
import android.os.CountDownTimer
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_verification_code.*

import org.jetbrains.anko.startActivityForResult

import nornezo.app.android.R
import nornezo.app.android.api.LoginService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

/**
 * 验证手机号
 */
class VerifyCodeActivity : BaseActivity() {
    /**
     * Mode chosen by the caller: 1 and 2 open the password screen after verification, and 4 logs
     * in directly; any other value shows neither button.
     */
    private var module = 0
    /**
     * Number the code was sent to. It is read in initData and used by every request.
     */
    private var mobile: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_code
    }

    override fun initView() {
        title_bar!!.setLeftImageVisible(View.VISIBLE)
        title_bar!!.setOnLeftFrameClickListener(View.OnClickListener { finish() })
    }

    override fun initData() {
        // module stays 0 if the extra is missing, but extras itself must not be null.
        module = intent.extras!!.getInt("module", module)
        mobile = intent.getStringExtra("mobile")
        tv_mobile.text = "短信已发送至$mobile"
        timer.start()

        // Both buttons are hidden first, so only the one matching module becomes visible.
        btn_finish.visibility = View.GONE
        btn_next.visibility = View.GONE
        when (module) {
            1 -> {
                title_bar!!.setTitleText("注册")
                btn_next.visibility = View.VISIBLE
            }
            2 -> {
                title_bar!!.setTitleText("手机验证")
                btn_next.visibility = View.VISIBLE
            }
            //登录
            4 -> {
                btn_finish.visibility = View.VISIBLE
                btn_finish.text = getString(R.string.login)
            }
        }

        // et_mobile holds the typed verification code, as its use in verifyAndProceed shows.
        CommonUtil.showKeyboard(et_mobile, 150)
        et_mobile.isCursorVisible = true
    }

    override fun initListener() {
        // throttleFirst passes the first click and drops any other click within 500 ms, so a
        // double tap sends only one request.
        addDisposable(RxView.clicks(btn_finish).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { verifyAndProceed() })
        addDisposable(RxView.clicks(btn_next).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Only modules 1 and 4 log an analytics event; other values go straight to
            // verification.
            when (module) {
                //注册
                1 ->
                    MobclickAgent.onEvent(this, "100605016")
            //登录
                4 ->
                    MobclickAgent.onEvent(this, "100605014")
                else -> {

                }
            }
            verifyAndProceed()
        })
        RxTextView.textChanges(et_mobile).map {
            StringUtils.isValidVerifyCode(it.toString())
        }
                .subscribe {
                    // The next button is enabled only while the field holds a valid verification
                    // code, by the same rule verifyAndProceed checks.
                    btn_next.isEnabled = it

                }

    }

    private fun verifyAndProceed() {
        // Returns silently when checkNetwork reports no connection.
        if (!checkNetwork()) {
            return
        }
        val verifyCode = et_mobile!!.text.toString()
        if (StringUtils.isValidVerifyCode(verifyCode)) {
            // Login mode sends the code straight to loginByCode and skips the verify endpoint.
            if (4 == module) {
                requestLogin(mobile, verifyCode)
                return
            }


            showLoadingWithLabel(getString(R.string.in_progress))
            RetrofitFactory.getRetrofit().create(LoginService::class.java)
                    .verifyMessage(mobile, verifyCode, module)
                    .compose(applyIoToMain())
                    .subscribe(object : BaseObserver<String>() {
                        override fun onSuccess(t: ApiModel<String>) {
                            hideLoading()
                            when (module) {
                                1, 2 -> {
                                    // Request code 200 is matched in onActivityResult. The
                                    // verified code is forwarded along with the mode and number.
                                    startActivityForResult<UpdatePasswordActivity>(200
                                            , "module" to module
                                            , "mobile" to mobile
                                            , "verifyCode" to verifyCode)
                                }
                                else -> {

                                }

                            }
                        }

                        // Called for transport or parsing errors; a generic toast is shown.
                        override fun handleError(e: Throwable, isNetworkError: Boolean) {
                            hideLoading()
                            ToastUtil.showShort("服务器异常,请稍后再试!")
                        }

                        // Called when the server answers but rejects the code; its err_msg is
                        // shown.
                        override fun onFailure(t: ApiModel<String>) {
                            super.onFailure(t)
                            ToastUtil.showShort(t.err_msg)
                            hideLoading()
                        }
                    })

        } else {
            ToastUtil.showShort(getString(R.string.input_verify_code_error))
        }
    }

    private fun requestLogin(mobile: String, verifyCode: String) {
        // map runs before subscribe, so the user is stored through LoginHelper whenever the
        // response carries one, even if isSuccess is false.
        addDisposable(apiService.loginByCode(mobile, verifyCode)
                .map { userInfo ->
                    userInfo.user?.let {
                        LoginHelper.setUserInfo(it)
                    }
                    userInfo
                }
                .compose(getLoadingTransformer())

                .subscribe({ userInfo ->
                    if (userInfo.isSuccess) {
                        if (userInfo.getUser() != null) {
                            // Result 400 tells the caller that login succeeded.
                            setResult(400)

                            finish()

                        } else {
                            ToastUtil.showShort("登录失败!")
                        }

                    } else {
                        ToastUtil.showShort(userInfo.message)
                    }
                    hideLoading()
                }) {
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                })
    }


    /**
     * Counts down 60000 ms, ticking every 1000 ms. With 42300 ms left, integer division gives 42,
     * so the label shows "42s后重发".
     */
    private val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_verify_code.text = (millisUntilFinished / 1000).toString() + "s后重发"

        }

        override fun onFinish() {
            // When the countdown ends the label is hidden, and nothing here shows it again.
            tv_verify_code.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so that ticks do not keep updating views after the activity is destroyed.
        timer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 密码页面返回的结果继续向上传递
            200 -> {
                when (resultCode) {
                    // Only results 401 and 402 are passed upward and close this screen; any other
                    // result leaves the user here.
                    401, 402 -> {
                        setResult(resultCode)
                        finish()
                    }
                }
            }
        }

    }
}
