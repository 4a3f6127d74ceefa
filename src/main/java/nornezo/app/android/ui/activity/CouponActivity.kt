/*
 * Redeems a coupon code, with the input field showing letters in upper case. A tap on the use
 * button first stops on fast repeats or no network. A logged-in user's code is then validated and
 * sent to apiService.usePriorityCoupon; users without a stored id go to LoginActivity instead. A
 * successful reply opens CouponSuccess with the code and the returned CouponBean, and any reply or
 * error clears the input.
 */
package nornezo.app.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.ReplacementTransformationMethod
import android.view.View
import kotlinx.android.synthetic.main.activity_coupon.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.CouponBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil

/**
 * 优惠券
 */

class CouponActivity : BaseActivity() {

    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon

    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {

        // The transformation only changes how the text is displayed; the stored text can stay
        // lower case, which is why the code is upper-cased again when read.
        etcode.setTransformationMethod(AllCapTransformationMethod())

        btnuse.setOnClickListener {
            if (CommonUtil.isFastClick() || !checkNetwork())
                return@setOnClickListener

            if (LoginHelper.hasUserId()) {//已经登录
                // " ab12 " is sent as "AB12", matching what the field displayed.
                val code = etcode.text.toString().trim { it <= ' ' }.toUpperCase()
                if (validateCouponCode(code)) {
                    requestCoupon(code)
                }
            } else {
                startActivity(Intent(activity, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        }
    }

    //验证优惠券有效性
    private fun requestCoupon(code: String) {
        // The user id is read at request time from LoginHelper, which the login check above
        // requires to exist.
        val couponact = apiService.usePriorityCoupon(LoginHelper.getUserInfo().id, code)
                .compose(getLoadingTransformer())
                .subscribe({ been ->
                    hideLoading()
                    if (been.isSuccess) {//成功
                        openCouponSuccess(code, been)
                    } else {
                        ToastUtil.showShort(been.message)
                    }
                    // The input is cleared after both success and failure replies, so each attempt
                    // needs the code typed again.
                    etcode.setText("")
                }, {
                    hideLoading()
                    // A network or parsing error shows a fixed message instead of a server one.
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                    etcode.setText("")
                })

        addDisposable(couponact)
    }

    //查看优惠券
    private fun openCouponSuccess(code: String, coupon: CouponBean?) {
        // The code and coupon travel under "coupon_success" and "coupon_been"; CouponSuccess shows
        // nothing unless both keys are present.
        toGoWithExtra(CouponSuccess::class.java, Bundle().apply {
            putString("coupon_success", code)
            putSerializable("coupon_been", coupon)
        })

    }

    //验证优惠码
    private fun validateCouponCode(couponcode: String): Boolean {
        // Each message is added with a trailing newline, and the last character is cut before
        // showing, so an empty code yields that single message without its newline.
        val errorMsg = StringBuilder()
        if (couponcode.isEmpty()) {
            errorMsg.append(getText(R.string.couponcodenotify).toString() + "\n")
        }

        return if (errorMsg.isNotEmpty()) {
            ToastUtil.showShort(errorMsg.subSequence(0, errorMsg.length - 1).toString())
            false
        } else {
            true
        }
    }


    /**
     * Maps each lowercase ASCII letter to the uppercase letter at the same index, so both arrays
     * must keep the same length and order; other characters display unchanged.
     */
    class AllCapTransformationMethod : ReplacementTransformationMethod() {

        override fun getOriginal(): CharArray {
            return charArrayOf('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z')
        }

        override fun getReplacement(): CharArray {
            return charArrayOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')
        }
    }
}
