/*
 * Finishes a phone-based password flow: the mobile number, verification code and module flag
 * arrive as intent extras, and module 1 sets a password by registering while module 2 resets one.
 * initData uses the module to pick the title and whether the confirm field shows, and the finish
 * button checks the extras and typed passwords before calling registerAccount or resetPassword.
 * Each request closes the screen with its own result code on success and otherwise shows a toast.
 * Two checkboxes toggle masking of the password fields.
 */
package nornezo.app.android.ui.activity.login

import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.AbsoluteSizeSpan
import android.view.MotionEvent
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_forget_password.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

/**
 * 功能：设置，重置密码
 */

class UpdatePasswordActivity : BaseActivity() {
    /*模块**/
    private var module = 0
    /**
     * Set only from the intent extras; never typed on this screen.
     */
    private var verifyCode = ""
    private var mobile = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        // A missing module extra leaves 0, which matches no branch: no title is set and the finish
        // button does nothing past its checks.
        module = getIntent().extras.getInt("module", module)
        verifyCode = getIntent().extras.getString("verifyCode")
        mobile = getIntent().extras.getString("mobile", mobile)

        when (module) {
            1 -> {
                title_bar.setTitleText("设置密码")
                layout_password2.setVisibility(View.GONE)
            }
            2 -> {
                title_bar.setTitleText("重置密码")
                layout_password2.setVisibility(View.VISIBLE)
            }
        }

        /*密码*/
        et_set_password.setHint(SpannableString("密码（6-20位，a~z/A~Z/数字/下划线_）")
                .apply {
                    // The span covers the whole hint, from 0 to length, at 12 dp since the true
                    // argument marks the size as dip.
                    setSpan(AbsoluteSizeSpan(12, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
        /*确认密码*/
        et_confirm_password.setHint(SpannableString("再次输入（6-20位，a~z/A~Z/数字/下划线_）")
                .apply {
                    setSpan(AbsoluteSizeSpan(12, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
    }

    override fun onBackPressed() {
        finish()
        // Passing 0, 0 closes without a transition animation; resetPassword also leaves through
        // here.
        overridePendingTransition(0, 0)
    }

    override fun initListener() {
        addDisposable(RxView.touches(activity_parent)
                .subscribe { event ->
                    when (event.action) {
                        // Touching the background hides the keyboard on both press and release.
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> CommonUtil.hideSoftKeyboard(activity)
                    }
                })

        btn_finish.setOnClickListener({
            // A failed guard returns from this listener only, before any field is read.
            if (!checkNetwork() || CommonUtil.isFastClick()) {
                return@setOnClickListener
            }

            // Plain trim() strips whitespace from both ends, so a space before and after abc sends
            // abc.
            val password = et_set_password.text.toString().trim()
            val password2 = et_confirm_password.text.toString().trim()

            // These check intent values, not user input, so bad extras block every submit.
            if (!CommonUtil.isMobile(mobile)) {
                return@setOnClickListener
            }
            if (!CommonUtil.isVerifyCodeValid(verifyCode)) {
                return@setOnClickListener
            }

            when (module) {
                1 /*设置密码*/ -> {
                    // The analytics event is logged before validation, so rejected attempts are
                    // counted too.
                    MobclickAgent.onEvent(this, "100605017")
                    if (!CommonUtil.isPasswordValid(password)) {
                        return@setOnClickListener
                    }
                    // No match check here, since the confirm field is hidden for module 1.
                    registerAccount(mobile, verifyCode, password)
                }
                2 /*重置密码*/ -> {
                    // The reset branch checks the password as the set branch does, then that the
                    // two entries match.
                    if (!CommonUtil.isPasswordValid(password) || !CommonUtil.checkPasswordsMatch(password, password2)) {
                        return@setOnClickListener
                    }
                    resetPassword(mobile, verifyCode, password)
                }
            }
        })

        // checkedChanges also emits the current state on subscribe, so each field starts masked or
        // shown to match its box; HideReturnsTransformationMethod shows the text plainly.
        addDisposable(RxCompoundButton.checkedChanges(cbDisplayPassword1).subscribe {
            when (it) {
                true -> et_set_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                false -> et_set_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        })
        addDisposable(RxCompoundButton.checkedChanges(cbDisplayPassword2).subscribe {
            when (it) {
                true -> et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                false -> et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        })
    }

    private fun resetPassword(mobile: String, verifyCode: String, password: String) {
        addDisposable(apiService.resetPassword(mobile, verifyCode, password)
                .compose(getLoadingTransformer())
                .subscribe({ responseData ->
                    hideLoading()
                    if (responseData.isSuccess) {
                        ToastUtil.showShort("密码修改成功")

                        // The mobile used is written into any saved user info; with none saved
                        // nothing is stored.
                        val bean = LoginHelper.getUserInfo()
                        if (bean != null) {
                            bean.mobile = mobile
                            LoginHelper.setUserInfo(bean)
                        }

                        setResult(401/*密码重置成功**/)
                        onBackPressed()
                    } else if (StringUtils.isNotEmpty(responseData.message)) {
                        ToastUtil.showShort(responseData.message)
                    } else {
                        ToastUtil.showShort("密码修改失败")
                    }
                }) {
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请重试!")
                })
    }

    private fun registerAccount(mobile: String, verifyCode: String, password: String) {
        // register takes password before verifyCode, the reverse of resetPassword's order.
        addDisposable(apiService.register(mobile, password, verifyCode)
                .compose(getLoadingTransformer())
                .subscribe({ pUserInfo ->
                    hideLoading()
                    if (pUserInfo.isSuccess) {
                        // The returned user replaces any saved user info before the screen closes.
                        LoginHelper.setUserInfo(pUserInfo.user)
                        ToastUtil.showShort("注册成功!")
                        setResult(402/*注册成功*/)
                        finish()
                    } else {
                        ToastUtil.showShort(pUserInfo.message)
                    }
                }) {
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请重试!")
                })
    }
}
