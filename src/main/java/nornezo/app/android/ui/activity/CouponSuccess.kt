/*
 * Shows the result of a redeemed coupon from the code and CouponBean passed in by CouponActivity:
 * a styled confirmation text and the insured product's name. One button goes back. The other
 * parses the coupon's insurance "insure" JSON into url, param and header extras for WebActivity,
 * or sends users failing LoginHelper.hasValidCode to UserInfoActivity. coupon is set only in
 * showCouponInfo, so that button does nothing if the extras were missing.
 */
package nornezo.app.android.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import kotlinx.android.synthetic.main.activity_coupon_success.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.CouponBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.ToastUtil

class CouponSuccess : BaseActivity() {
    /**
     * Stays null until showCouponInfo finds both extras.
     */
    private var coupon: CouponBean ?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_success
    }

    override fun initView() {
        title_bar.setLeftIsVisible(true)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        showCouponInfo()
    }

    private fun showCouponInfo() {
        val extras = intent.extras
        if (extras != null) {
            // Without both keys no confirmation text or product name is set.
            if (extras.containsKey("coupon_been") && extras.containsKey("coupon_success")) {
                val code = extras.getString("coupon_success")
                coupon = extras.getSerializable("coupon_been") as CouponBean?

                val ss = SpannableString("<优惠码> $code 验证成功\n可在我的保险中查看")
                // Span offsets are counted from the start of the text and shift with the code
                // length.
                ss.setSpan(ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(ForegroundColorSpan(Color.WHITE), 3, 4 + code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//白色优惠码显示
                ss.setSpan(ForegroundColorSpan(Color.WHITE), 4 + code.length, 11 + code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Size 23 in dip covers the first 11 + code.length characters, the whole first line;
                // with a six-character code that is indices 0 to 16, so the second line keeps the
                // default size.
                ss.setSpan(AbsoluteSizeSpan(23, true), 0, 11 + code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // append adds to whatever text the layout already holds.
                tvinfo.append(ss)

                tvproductname.text = coupon?.insurance!!.name

            }
        }
    }

    override fun initListener() {
        btninsurecard.setOnClickListener {
            onBackPressed()
        }

        btninsure.setOnClickListener {
            coupon?.apply {
                if (LoginHelper.hasValidCode()) {
                    try {
                        coupon?.insurance?.let {
                            // optString returns an empty string for absent keys; JSON that fails
                            // to parse throws into the catch below, so the tap then does nothing.
                            val json = JSONObject(it.insure)
                            val url = json.optString("url")
                            val param = json.optString("param")
                            val header = json.optString("header")
                            val bundle = Bundle()
                            bundle.putString("param", param)
                            // WebActivity receives the header under "head", not "header".
                            bundle.putString("head", header)
                            bundle.putString("url", url)
                            toGoWithExtra(WebActivity::class.java, bundle)
                        }?:ToastUtil.showShort("数据错误")
                    } catch (e: Exception) {
                    }
                } else {
                    // Users failing hasValidCode are sent to UserInfoActivity instead of the
                    // purchase page.
                    startActivity<UserInfoActivity>()
                }
            }

        }
    }

}
