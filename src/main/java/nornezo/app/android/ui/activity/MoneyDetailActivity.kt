/*
 * Shows the details of one money record, passed in the launching intent's extras under "note",
 * using either an income layout or a bank-card withdrawal layout. The record is read only in
 * initData through bindNote, while initView only wires the title bar's left button to back
 * navigation.
 */
package nornezo.app.android.ui.activity

import android.text.TextUtils
import android.view.View
import kotlinx.android.synthetic.main.activity_money_detail.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.InstonyMoneyData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil

class MoneyDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_money_detail
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun initData() {
        bindNote()
    }

    private fun bindNote() {
        val bundle = intent.extras
        // Without a "note" extra nothing is bound, and the views keep their layout defaults.
        if (bundle != null && bundle.containsKey("note")) {
            val bean = bundle.getSerializable("note") as InstonyMoneyData.RsBean.ItemsBean
            bean?.apply {
                // Without a card number the entry is income; otherwise it is a withdrawal to a bank card
                if (TextUtils.isEmpty(code)) {
                    layout_bank_code.visibility = View.GONE
                    // The failure panel is hidden because a failure reason is shown only for
                    // withdrawals.
                    layout_fail.visibility = View.GONE
                    layout_money_from.visibility = View.VISIBLE
                    tv_get_reason.text = "明        细"
                    tv_money_from.text = "$module $policy_name"
                    // The sign is prefixed directly to the amount, so a sign of "+" and money 100
                    // display as "+100".
                    tv_money.text = "$sign${bean.money}"
                    tv_date.text = CommonUtil.formatTime(createtime)
                } else {
                    layout_bank_code.visibility = View.VISIBLE
                    layout_money_from.visibility = View.GONE
                    tv_money.text = "$sign${money}"
                    tv_date.text = CommonUtil.formatTime(createtime)
                    tv_bank.text = branch
                    tv_card.text = code
                    val info = LoginHelper.getUserInfo()
                    // The cardholder name comes from the logged-in user's info, not from the
                    // record.
                    tv_name.text = info.name
                    // The failure panel appears only when status exactly equals this literal. Any
                    // other status, including null, hides it.
                    if (TextUtils.equals("失败", status)) {
                        layout_fail.visibility = View.VISIBLE
                        tv_reason.text = remark
                    } else {
                        layout_fail.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun initListener() {
    }
}
