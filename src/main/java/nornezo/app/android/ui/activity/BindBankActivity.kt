/*
 * Lets a logged-in user bind a bank card. The bank is picked in ChooseBankActivity, and its result
 * fills the bank, province and city fields; the card number is typed in. On submit the inputs are
 * checked and sent through apiService.insertCard. On success the chosen bank names and card number
 * go back to the caller with RESULT_OK and the screen closes. Province, city and bank are sent
 * non-empty only if a bank was chosen before submit.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_bind_bank.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil
import java.util.concurrent.TimeUnit

class BindBankActivity : BaseActivity() {
    /**
     * Holds the chooser's "mainBank" extra; it is sent under "bank" and returned under "mainBank".
     */
    private var bank = ""
    private var province = ""
    private var city = ""
    private val emptyValue = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_bank
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        tv_name.text = LoginHelper.getUserInfo().name
    }

    override fun initListener() {
        // throttleFirst ignores taps within 500 ms of the last accepted one, so a double tap opens
        // one chooser; request code 0 matches the check in onActivityResult.
        addDisposable(RxView.clicks(tv_choose_bank).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            val intent = Intent(this@BindBankActivity, ChooseBankActivity::class.java)
            startActivityForResult(intent, 0)
        })

        btn_submit.setOnClickListener {
            // Fast repeated taps and a missing network end the handler before any validation or
            // request.
            if (CommonUtil.isFastClick() || !checkNetwork())
                return@setOnClickListener

            // Trimming with it <= ' ' strips spaces and control characters at both ends, so a card
            // field holding only spaces becomes empty and fails validation.
            val bankName = tv_choose_bank.text.toString().trim { it <= ' ' }
            val cardNumber = et_card.text.toString().trim { it <= ' ' }
            if (checkBankInfo(bankName, cardNumber)) {
                val subscribe = apiService.insertCard(HashMap<String, String>().apply {
                    put("user_id", LoginHelper.getUserInfo().id)
                    put("code", cardNumber)
                    // Unset values are sent as empty strings, so every key is always present in
                    // the request map.
                    put("province", if (TextUtils.isEmpty(province)) "" else province)
                    put("city", if (TextUtils.isEmpty(city)) "" else city)
                    put("name", bankName)
                    put("bank", if (TextUtils.isEmpty(bank)) "" else bank)
                }).compose(getLoadingTransformer()).subscribe({ responseBody ->
                    hideLoading()
                    // On success the results go in a Bundle keyed "bank", "mainBank" and "card"
                    // for the starting activity; otherwise the server message is toasted and the
                    // screen stays open.
                    if (responseBody.isSuccess) {
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putString("bank", bankName)
                        bundle.putString("mainBank", bank)
                        bundle.putString("card", cardNumber)
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        ToastUtil.showShort(responseBody.message)
                    }
                }, { _ ->
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                })
                addDisposable(subscribe)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only a RESULT_OK reply to request code 0 with a non-null intent updates the fields, so a
        // cancelled choice keeps the earlier selection.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && intent != null) {
            val extras = intent.extras
            if (extras != null) {
                tv_choose_bank.text = extras.getString("bank")
                bank = extras.getString("mainBank")
                province = extras.getString("province")
                city = extras.getString("city")
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, toasting one message each: empty bank
     * name, empty card number, then fewer than 6 characters; "12345" fails only the length check,
     * while "123456" passes because digits and maximum length are not checked.
     */
    private fun checkBankInfo(bankName: String, cardNumber: String): Boolean {
        return when {
            TextUtils.isEmpty(bankName) -> {
                ToastUtil.showShort("请选择银行")
                false
            }
            TextUtils.isEmpty(cardNumber) -> {
                ToastUtil.showShort("请填写银行卡卡号")
                false
            }
            cardNumber.length < 6 -> {
                ToastUtil.showShort("请输入正确的银行卡号")
                false
            }
            else -> true
        }
    }
}
