/*
 * Lets a logged-in user change the password: a throttled submit click trims and checks the three
 * inputs, then submitPasswordChange sends the id, the old and new passwords and an RSA-encrypted
 * key. userId comes from LoginHelper in initData, so initData must run before a click reaches
 * submission. On success the stored password is replaced by the one the server returns and the
 * screen closes; failures show a toast.
 */
package nornezo.app.android.ui.activity.login

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_modify_password.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.RSAUtils
import nornezo.app.android.util.ToastUtil

/**
 * 功能：修改密码
 */

class ModifyPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_modify_password
    }

    /**
     * Empty until initData copies the stored user's id; it is sent both as the id field and inside
     * the encrypted content.
     */
    private var userId = ""

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        val bean = LoginHelper.getUserInfo()
        userId = bean.id
    }

    override fun initListener() {
        // throttleFirst passes the first click and drops others for 500 ms, so taps at 0 ms and
        // 300 ms send one request.
        addDisposable(RxView.clicks(btn_submit)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (checkNetwork()) {
                        // The predicate strips every char up to the space code from both ends, so
                        // a tab before abc and a space after it leave abc.
                        val oldPassword = et_old_password.text.toString().trim {
                            it <= ' '
                        }
                        val newPassword = et_new_password.text.toString().trim {
                            it <= ' '
                        }
                        val newPasswordTwice = et_new_password_twice.text.toString().trim {
                            it <= ' '
                        }

                        if (!CommonUtil.isPasswordValid(oldPassword)) {
                            return@subscribe
                        }
                        if (!CommonUtil.isPasswordValid(newPassword)) {
                            return@subscribe
                        }
                        if (CommonUtil.checkPasswordsMatch(newPassword, newPasswordTwice)) {
                            submitPasswordChange(oldPassword, newPassword);
                        }
                    }
                })
    }

    private fun submitPasswordChange(oldPassword: String, newPassword: String) {
        val bean = LoginHelper.getUserInfo()
        // The stored password, not the typed old one, fills the psw part of the content encrypted
        // into key.
        val password = bean!!.password
        //id={0}&password={1}&newpassword={2}&psw={3}
        val content = "id=" + userId + "&password=" + oldPassword + "&newpassword=" + newPassword + "&psw=" + password
        val map = HashMap<String, String>()
        map.put("id", userId)
        map.put("password", oldPassword)
        map.put("newpassword", newPassword)
        map.put("key", RSAUtils.encryptContent(content))

        // doOnSubscribe sits below subscribeOn, so showLoading runs on the main thread that
        // subscribes, while the call runs on io.
        addDisposable(apiService.updatePassword(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ passwordData ->
                    hideLoading()
                    if (passwordData.isSuccess) {
                        ToastUtil.showShort("修改密码成功")
                        val userBean = LoginHelper.getUserInfo()
                        if (userBean != null) {
                            // Saving the returned psw keeps the stored password current for the
                            // key of a later change.
                            userBean.password = passwordData.psw
                            LoginHelper.setUserInfo(userBean)
                        }
                        finish()
                    } else {
                        ToastUtil.showShort(passwordData.message)
                    }
                }) {
                    // Any error lands here with a fixed message; loading is hidden on both paths.
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                })
    }
}
