package nornezo.app.android.ui.activity

import android.view.KeyEvent
import kotlinx.android.synthetic.main.activity_withdraw_success.*
import org.jetbrains.anko.internals.AnkoInternals
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.event.UpdateEvent
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.RxBus

/**
 * description: 申请提现成功
 */

class WithDrawSuccess:BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_success
    }

    override fun initView() {
        title_bar.setLeftIsVisible(true)
        title_bar.setOnLeftFrameClickListener {
            returnToMoneyPage()
        }
    }

    /**
     * 更新页面
     */
    private fun returnToMoneyPage() {
        // Posting the update event before starting the money page lets listeners refresh their
        // data while this screen is closing.
        RxBus.getInstance().post(UpdateEvent(true))
        AnkoInternals.internalStartActivity(this, InstonyMoneyActivity::class.java, arrayOf())
        finish()
    }
    override fun initData() {
        val bundle = intent.extras
        if (null != bundle){
            // Missing extras fall back to empty strings, so the money text then reads "¥ " with no
            // amount.
            val bank = bundle.getString("bank","")
            val money = bundle.getString("money","")
            tv_card.text =  bank
            tv_money.text = "¥ $money"
            val userBean = LoginHelper.getUserInfo()
            et_name.text = userBean.name
        }
    }

    override fun initListener() {
    }
    /**
     * Back is always consumed here, so the default back handling never runs; only the first press,
     * with repeat count 0, leaves the page, and holding the key does nothing more. Other keys get
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.repeatCount == 0) {
                returnToMoneyPage()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
