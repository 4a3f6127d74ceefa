/*
 * Collects a phone number for registration, password recovery or phone login, with the flow chosen
 * by an integer "module" taken from the launching intent. initData shows or hides views for that
 * flow, and initListener wires reactive streams so the next button is enabled only for an 11-digit
 * number, plus a checked agreement when registering. A tap on next with a valid number opens a
 * dialog with an image captcha; confirming it calls sendCode. sendCode requests an SMS code,
 * starts a 60 s lockout and opens VerifyCodeActivity with request code 200. Result codes 400, 401
 * and 402 from that screen are handed back to this activity's caller, and then this activity
 * finishes.
 */
package nornezo.app.android.ui.activity.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.umeng.analytics.MobclickAgent

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_phone_get_code.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import nornezo.app.android.AppConfig
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.TitleBar

class MobileGetCodeActivity : BaseActivity() {

    /*注册1 找回密码2 登录4*/
    private var module: Int = 0

    override fun getLayoutId()= R.layout.activity_phone_get_code

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    override fun initData() {
       // The current value (0) is the fallback when the "module" key is absent.
       module = intent.extras.getInt("module", module)
       
        // Tip and logo start hidden so that only the phone-login branch turns them back on.
        tv_tip.visibility = View.GONE
        iv_logo.visibility = View.GONE
        when(module) {
            1 -> {
                // 注册
                title_bar.setTitleText("注册")
                iv_logo.visibility = View.GONE
                tv_login_tips.visibility = View.GONE
                tv_registration_protocol.visibility = View.VISIBLE
                tv_registration_protocol.text = "注册即代表同意"
            }
            2 -> {
                // 忘记密码
                title_bar.setTitleText("忘记密码")
                layout_protocol.visibility = View.GONE
                tv_login_tips.visibility = View.GONE
            }
            4 -> {
                // 手机号登录
                tv_login_tips.visibility = View.VISIBLE
                tv_registration_protocol.visibility = View.GONE
                iv_logo.visibility = View.VISIBLE
                tv_tip.visibility = View.VISIBLE
            }
        }
    }

    override fun initListener() {
        RxTextView.textChanges(et_mobile)
                .map({
                    // Example: in module 1, typing the 11th digit while the agreement is unchecked
                    // yields false; in module 2 or 4 the same digit yields true.
                    return@map if (it.toString().length == 11 && (module == 2 || module == 4)) {
                        true
                    } else it.toString().length == 11 && tv_registration_protocol.isChecked && module == 1
                    // 注册 勾上协议并输入11位手机号 才可点击
                })
                .subscribe({ enable -> btn_next.isEnabled = enable })

        // This repeats the rule from the text stream because that stream only fires on text edits,
        // so checking the box would otherwise never re-enable the button.
        RxCompoundButton.checkedChanges(tv_registration_protocol)
                .map {
                    if (et_mobile.text.toString().length == 11) {
                        when (module) {
                            1 -> it
                            2, 4 -> true
                            else -> false
                        }
                    } else {
                        false
                    }
                }
                .subscribe { enable -> btn_next.isEnabled = enable }

        addDisposable(RxView.touches(layout_parent).subscribe({
            when (it.action) {
                // Hides the soft keyboard on both press and release anywhere on the parent layout.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> CommonUtil.hideSoftKeyboard(activity)
            }
        }))

        // throttleFirst drops extra taps within 500 ms, so a quick double tap opens one
        // WebActivity; the title bar setup goes along as JSON under "head".
        addDisposable(RxView.clicks(tv_user_registration_protocol).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            startActivity<WebActivity>(Pair("head", GsonUtils.toJson(HeadBean("1", "用户注册协议", HeadLeftBean("btn_back", "back", ""), null)))
                    , Pair("url", "https://app.example/my/license.html"))
        })

        addDisposable(RxView.clicks(btn_next).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Analytics events are sent for registration and phone login only; module 2 sends
            // none.
            when (module) {
                1 -> {
                    // 注册
                    MobclickAgent.onEvent(this@MobileGetCodeActivity, "100605015")
                }
                4 -> {
                    // 手机登录
                    MobclickAgent.onEvent(this@MobileGetCodeActivity, "100605013")
                }
            }

            val mobile = et_mobile.text.toString().trim()
            // A number that fails isMobile does nothing, and no message is shown.
            if (CommonUtil.isMobile(mobile)) {
                // lateinit because the positive callback is built before the dialog's custom view
                // exists; it is assigned from that view before the dialog is shown.
                lateinit var etPCode: EditText
                var dialog = MaterialDialog.Builder(activity)
                        .title("请输入图片中验证码")
                        .customView(R.layout.valid_code_layout, true)
                        .negativeText("取消").positiveText("确定")
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            // Sends the typed captcha along with the number; the dialog's own
                            // dismissal behaviour is left to the library.
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) = sendCode(mobile, etPCode.text.toString().trim())
                        }).build()
                val btnSubmit = dialog.getActionButton(DialogAction.POSITIVE)
                val view = dialog.customView!!
                val ivCode = view.findViewById<ImageView>(R.id.iv_code)
                etPCode = view.findViewById<EditText>(R.id.et_picture_code)
                // Loads a captcha when the dialog opens; tapping the image loads a new one unless
                // isFastClick reports a rapid repeat.
                loadCaptcha(ivCode)
                ivCode.setOnClickListener {
                    if (!CommonUtil.isFastClick()) {
                        loadCaptcha(ivCode)
                    }
                }

                etPCode.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The confirm button is enabled only while the captcha field holds at
                        // least one character.
                        btnSubmit.isEnabled = s?.isEmpty() == false
                    }
                })
                dialog.show()
                // Starts disabled because the field is empty and the watcher has not fired yet.
                btnSubmit.isEnabled = false
            }
        })
    }

    private fun sendCode(mobile: String, code: String) {
        addDisposable(apiService.sendMessageCode(mobile, module, code)
                .compose(getLoadingTransformer())
                .subscribe({ responseData ->
                    hideLoading()
                    if (responseData.isSuccess) {
                        // Disabling before the timer starts blocks a second request; onTick then
                        // keeps the button off for the full 60 s.
                        btn_next.isEnabled = false
                        timer.start()
                        ToastUtil.showShort("验证码发送成功")
                        // Request code 200 is the one onActivityResult matches when this screen
                        // returns.
                        startActivityForResult<VerifyCodeActivity>(200,
                                Pair("mobile", mobile), Pair("module", module))
                    } else {
                        // On a failed response the server's message is shown, and the button and
                        // timer are left untouched.
                        ToastUtil.showShort(responseData.message)
                    }
                }, {
                    // On error the loading indicator is cleared and a message is shown; the button
                    // is left as it was.
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                }))
    }

    /**
     * Locks the next button for 60 s after a code is sent, ticking every 1000 ms; onTick
     * re-disables it each second so a text or checkbox change cannot re-enable it early, and
     * onFinish turns it back on if the number and, for registration, the agreement allow it.
     */
    private val timer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            btn_next.isEnabled = false
        }

        override fun onFinish() {
            // Example: after 60 s in module 1 with 11 digits typed but the agreement unchecked,
            // the button stays off.
            btn_next.isEnabled = et_mobile.text.toString().length == 11 && (module == 2 || module == 4 || module == 1 && tv_registration_protocol.isChecked)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from touching views of a destroyed activity.
        timer.cancel()
    }

    private fun loadCaptcha(view: ImageView) {
        GlideApp.with(activity)
                .load(AppConfig.serverUrl("https://app.example/authCode?time=${System.currentTimeMillis()}"))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> {
                when (resultCode) {
                    // Only these three codes are passed up and close this screen; any other
                    // result, such as a plain back press, leaves the user here to request again.
                    400, 401, 402 -> {
                        setResult(resultCode)
                        finish()
                    }
                }
            }
        }
    }
}
