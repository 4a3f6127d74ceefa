/*
 * Runs a withdrawal screen: it loads the user's bank cards from the API and shows the first one,
 * lets the user pick another card through BankListActivity, checks the typed amount against the
 * cached balance, and submits the withdrawal. Submitting needs an SMS code, which is requested
 * only after the user types an image captcha into a dialog; a 60-second timer then locks the code
 * button. The chosen card lives in selectedCard, which loadBankCards, clearBankInfo and
 * onActivityResult set and submitWithdrawal reads. After a successful withdrawal the cached user
 * balance is lowered locally and the success screen opens.
 */
package nornezo.app.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import java.math.BigDecimal
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_withdrawal.*

import org.jetbrains.anko.startActivity

import nornezo.app.android.AppConfig
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.BankData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.RSAUtils
import nornezo.app.android.util.ToastUtil

/**
 * @see 提现
 */
class WithdrawalActivity : BaseActivity() {

    /**
     * Captcha input inside the dialog built by the get-code click; it is reassigned each time that
     * dialog is built and is read by that dialog's positive-button callback.
     */
    private var pictureCodeInput: EditText? = null

    // 所选择的银行卡
    private var selectedCard: BankData.CardlistBean? = null
    // 绑定手机号
    private var mobile: String? = null

    /**
     * Cards keyed by their index in the server list, so key 0 is the first card returned.
     */
    private val cards = SparseArray<BankData.CardlistBean>()

    /**
     * Starts true and is set false in onPause, so the first onResume after creation never reloads;
     * only a return to the screen can trigger a reload.
     */
    private var canReload = true

    // 倒计时60s
    private val countDownTimer = object : CountDownTimer(60000, 1000) {

        // Shows whole seconds left by integer division, e.g. 59400 ms gives 59.
        override fun onTick(millisUntilFinished: Long) {
            btn_get_code.text = (millisUntilFinished / 1000).toString() + "秒"
        }

        // Re-enables the button that sendVerifyCode disabled, so a new code can be requested after
        // 60 s.
        override fun onFinish() {
            btn_get_code.isEnabled = true
            btn_get_code.text = "验证码"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setRightTextVisible(View.VISIBLE)

        // Opens the card list with isChoose false and without a request code, so nothing picked
        // there comes back through onActivityResult.
        title_bar.setOnRightFrameClickListener { _ ->
            val bundle = Bundle()
            val intent = Intent(this@WithdrawalActivity, BankListActivity::class.java)
            bundle.putBoolean("isChoose", false)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        title_bar.setOnLeftFrameClickListener { _ ->
            onBackPressed()
        }
    }

    override fun initData() {
        // 可提现金额
        LoginHelper.getUserInfo()?.let {
            et_money.hint = "可提现金额 ${it.money}元"
        }
        // 绑定手机号
        LoginHelper.getUserInfo()?.let {
            mobile = it.mobile
            tv_phone.text = "当前手机号:" + mobile
        }

        // Runs after the hints are set; the card area is cleared first and filled only when the
        // request succeeds.
        loadBankCards()
    }

    override fun onResume() {
        super.onResume()
        // 返回页面时按标记刷新银行卡列表
        val refreshFlag = CommonUtil.getRefreshFlag()
        // Reloads only when the screen was paused and the shared refresh flag is 1; the flag is
        // reset to 0 first so later resumes do not reload again.
        if (!canReload && (refreshFlag == 1)) {
            CommonUtil.setRefreshFlag(0)
            loadBankCards()
        }
    }

    override fun onPause() {
        super.onPause()
        canReload = false
    }

    /**
     * 加载银行卡列表
     */
    private fun loadBankCards() {
        // Clearing before the request means a stale card is never shown if the network check fails
        // or the request errors.
        cards.clear()
        clearBankInfo()
        if (checkNetwork()) {
            val userInfo = LoginHelper.getUserInfo()!!
            // The loading transformer shows progress, so each result and error branch calls
            // hideLoading itself.
            addDisposable(apiService.getCardList(userInfo.id)
                    .compose(getLoadingTransformer())
                    .subscribe({
                        hideLoading()
                        if (it.isSuccess) {
                            val cardlist = it.cardlist
                            // 如果银行卡列表为空
                            if (cardlist == null || cardlist.size <= 0) {
                                clearBankInfo()
                            } else {
                                (cardlist.indices).forEach {
                                    val bean: BankData.CardlistBean = cardlist[it]
                                    cards.put(it, bean)
                                }
                                // The first card is preselected; picking another in the list
                                // replaces it through onActivityResult.
                                selectedCard = cards[0]
                                selectedCard?.let { card ->
                                    showBankInfo(card)
                                }
                            }
                        } else {
                            ToastUtil.showShort(it.message)
                        }
                    }) {
                        hideLoading()
                        ToastUtil.showShort("服务器异常,请稍后再试!")
                    })
        }
    }

    /**
     * 清空银行卡信息
     */
    private fun clearBankInfo() {
        tv_bank.text = "暂无银行卡信息"
        tv_name.text = ""
        tv_bank_zhihang.text = ""
        tv_card_end.text = ""
        selectedCard = null
    }

    /**
     * 展示银行卡信息
     */
    private fun showBankInfo(bean: BankData.CardlistBean?) {
        bean?.let {
            tv_bank.text = bean.bank

            val code = bean.code
            // For code "6222021234" the tail "1234" is shown; a code of 4 or fewer characters
            // shows no tail.
            if (code.length > 4) {
                val last4 = code.substring(code.length - 4, code.length)
                tv_card_end.text = "(尾号${last4}）"
            } else {
                tv_card_end.text = ""
            }

            tv_bank_zhihang.text = bean.name

            // 持卡人姓名取自用户信息
            val realName = LoginHelper.getUserInfo()!!.name
            // The holder name comes from the cached user, not from the card; the non-null
            // assertion expects a logged-in user.
            tv_name.text = realName
        }
    }

    fun EditText.setMoneyText(d: Double) {
        et_money.setText(d.toString())
    }

    override fun initListener() {
        // 点击银行卡列表
        addDisposable(RxView.clicks(line_bank)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Request code 0 is the one onActivityResult checks; isChoose true opens the
                    // list in picking mode.
                    toGoForResultWithExtra(BankListActivity::class.java, 0, Bundle().apply { putBoolean("isChoose", true) })
                })

        // 监听提现金额输入
        addDisposable(RxTextView.textChanges(et_money)
                .map { StringBuilder(it).trim().toString() }
                .subscribe {
                    // Blank input only hides the tip; text that does not parse as a number is left
                    // as typed and the tip is unchanged.
                    if (!TextUtils.isEmpty(it)) {
                        if (isNumeric(it)) {
                            if (it.contains(".")) {
                                val length = it.length
                                val indexOf = it.indexOf(".")
                                // Counts digits after the point: for "12.345", length 6 and point
                                // at 2 give 3, so the text is cut to "12.34".
                                val result = (length - 1) - indexOf
                                if (result > 2) {
                                    val substring = it.substring(0, indexOf + 2 + 1)
                                    // Setting the text makes textChanges emit again, so the cut
                                    // value runs through these checks on the next pass.
                                    et_money.setText(substring)
                                }
                            }
                            // 提现余额提示
                            val doubleValue = it.toDouble()
                            val user = LoginHelper.getUserInfo()
                            // The tip shows only when the amount exceeds the cached balance; with
                            // no cached user it stays hidden.
                            if (user != null && doubleValue > user.money) {
                                tv_tip.text = "可提现金额" + user.money + "元"
                                tv_tip.visibility = View.VISIBLE
                            } else {
                                tv_tip.visibility = View.GONE
                            }
                        }
                    } else {
                        tv_tip.visibility = View.GONE
                    }
                })

        // 触摸时显示光标
        et_money.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                et_money.isCursorVisible = true
            }
            // Returning false lets the EditText handle the touch as usual, so focus and typing
            // still work.
            false
        }

        // 获取验证码
        btn_get_code.setOnClickListener {
            // Requires a valid bound mobile; otherwise the click does nothing and no dialog opens.
            if (!CommonUtil.isFastClick() && checkNetwork()) {

                if (!CommonUtil.isMobile(mobile)) {
                    return@setOnClickListener
                }

                // The positive button sends the SMS request with the captcha typed into this
                // dialog.
                val dialog = MaterialDialog.Builder(activity)
                        .title("请输入图片中验证码")
                        .customView(R.layout.valid_code_layout, true)
                        .negativeText("取消")
                        .positiveText("确定")
                        .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                            sendVerifyCode(mobile, pictureCodeInput!!.text.toString().trim())
                        })
                        .build()

                val confirm = dialog.getActionButton(DialogAction.POSITIVE)

                val codeImage = dialog.customView!!.findViewById<ImageView>(R.id.iv_code)
                pictureCodeInput = dialog.customView!!.findViewById<EditText>(R.id.et_picture_code)

                // The timestamp query and the skipped memory and disk caches force a fresh captcha
                // image on each load; tapping the image repeats the load.
                GlideApp.with(activity)
                        .load(AppConfig.serverUrl("https://captcha.example/authCode?time=" + System.currentTimeMillis()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(codeImage)

                //看不清刷新点击事件
                codeImage.setOnClickListener { _ ->
                    if (!CommonUtil.isFastClick())
                        GlideApp.with(activity)
                                .load(AppConfig.serverUrl("https://captcha.example/authCode?time=" + System.currentTimeMillis()))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(codeImage)
                }

                pictureCodeInput!!.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        // Confirm stays usable only while the captcha field holds text.
                        confirm.isEnabled = charSequence != null && charSequence.isNotEmpty()
                    }

                    override fun afterTextChanged(editable: Editable?) {
                    }
                })

                dialog.show()
                // Confirm starts disabled once shown, so an empty captcha cannot be sent until the
                // user types.
                confirm.isEnabled = false
            }
        }

        // 全部提出
        btn_all_out.setOnClickListener { _ ->
            if (!CommonUtil.isFastClick() && checkNetwork()) {
                // 验证码
                val verifyCode = et_code.text.toString().trim()
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showShort("请输入验证码")
                    return@setOnClickListener
                }
                // 可提现金额
                val userInfo = LoginHelper.getUserInfo()
                userInfo?.let {
                    // Sends the full cached balance as the amount; only the SMS code is checked
                    // here, and a missing card is handled in submitWithdrawal.
                    submitWithdrawal(selectedCard, it.money.toString(), verifyCode)
                }
            }
        }

        // 提现
        btn_withdrawal.setOnClickListener { _ ->
            if (!CommonUtil.isFastClick() && checkNetwork()) {
                val userInfo = LoginHelper.getUserInfo()
                // Non-null assertion: this click expects a logged-in user.
                val money = userInfo!!.money
                // 提现金额
                val withdrawal_money = et_money.text.toString().trim()
                // 验证码
                val verifyCode = et_code.text.toString().trim()
                //非空验证
                if (TextUtils.isEmpty(withdrawal_money)) {
                    CommonUtil.showToast("请填写提现金额")
                    return@setOnClickListener
                }

                // Checks run in order: not empty, numeric and above zero, not over the balance,
                // then a code is present; the first failure shows a toast and stops.
                if (!isNumeric(withdrawal_money) || !(withdrawal_money.toDouble() > 0)) {
                    CommonUtil.showToast("请输入正确的金额")
                    return@setOnClickListener
                }
                if ((withdrawal_money.toDouble()) > money) {
                    CommonUtil.showToast("可提现金额为" + money)
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(verifyCode)) {
                    CommonUtil.showToast("请输入验证码")
                    return@setOnClickListener
                }

                // 提现
                submitWithdrawal(selectedCard, withdrawal_money, verifyCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Accepts only results for request code 0 that carry a cardBean extra; other results
            // leave the current card.
            if (0 == requestCode && data != null) {
                val extras = data.extras
                extras?.let {
                    if (extras.containsKey("cardBean")) {
                        selectedCard = extras.getSerializable("cardBean") as BankData.CardlistBean
                        showBankInfo(selectedCard)
                    }
                }
            }
        }
    }

    private fun isNumeric(str: String): Boolean {
        try {
            str.toDouble()
        } catch (nfe: NumberFormatException) {
            return false
        }
        return true
    }

    /**
     * 发送短信验证码
     */
    private fun sendVerifyCode(phone: String?, pictureCode: String) {
        // Sends the phone, the fixed value 5 and the captcha text as they are.
        addDisposable(apiService
                .sendMessageCode(phone, 5, pictureCode)
                .compose(getLoadingTransformer())
                .subscribe({ responseBody ->
                    hideLoading()
                    if (responseBody.isSuccess) {
                        ToastUtil.showShort("验证码发送成功")
                        btn_get_code.isEnabled = false
                        // The button is locked only after the server accepts; a failed send leaves
                        // it usable.
                        countDownTimer.start()
                    } else {
                        ToastUtil.showShort(responseBody.message)
                    }
                }) {
                    hideLoading()
                    ToastUtil.showShort("获取验证码失败")
                })
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops ticks from writing to the button after the
        // screen is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * 提交提现
     */
    private fun submitWithdrawal(cardBean: BankData.CardlistBean?, money: String, verifyCode: String) {
        // With no selected card nothing is sent and the fallback at the end shows a toast.
        cardBean?.let {
            val bank = cardBean.bank
            val branch = cardBean.name
            val bankNo = cardBean.code
            val id = LoginHelper.getUserInfo()!!.id
            val map = HashMap<String, String>()
            map["money"] = money
            map["status"] = "0"
            map["module"] = "4"
            map["user_id"] = id
            map["code"] = bankNo
            map["bank"] = bank
            map["branch"] = branch
            map["verification"] = verifyCode

            //加密字段
            val userInfo = LoginHelper.getUserInfo()!!
            // The key field is the RSA-encrypted join of amount, user id, SMS code and the cached
            // password, built from the same values placed in the map.
            val encryptStr = "money=$money&user_id=$id&verification=$verifyCode&psw=${userInfo.password}"
            map["key"] = RSAUtils.encrypt(encryptStr)

            addDisposable(apiService
                    .insertCoin(map)
                    .compose(getLoadingTransformer())
                    .subscribe({ responseData ->
                        hideLoading()
                        if (responseData.isSuccess) {
                            val userInfo = LoginHelper.getUserInfo()!!
                            // BigDecimal avoids binary rounding in the subtraction: 100.5 minus
                            // 20.25 gives exactly 80.25 before it goes back to a double.
                            userInfo.money = BigDecimal(userInfo.money.toString()).subtract(BigDecimal(money)).toDouble()
                            LoginHelper.setUserInfo(userInfo)
                            val bundle = Bundle()
                            val intent = Intent(this@WithdrawalActivity, WithDrawSuccess::class.java)
                            // Passes the shown bank name and the submitted amount string to the
                            // success screen.
                            bundle.putString("bank", tv_bank.text.toString())
                            bundle.putString("money", money)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else {
                            ToastUtil.showShort(responseData.message)
                        }
                    }) {
                        hideLoading()
                        ToastUtil.showShort("服务器异常,请稍后再试!")
                    })
        } ?: let {
            // Runs only when cardBean is null.
            ToastUtil.showShort("请添加银行卡")
        }
    }

    companion object {
        /**
         * Entry point for other screens; no extras are needed because the screen loads everything
         * from the cached user.
         */
        fun start(context: Context) {
            context.startActivity<WithdrawalActivity>()
        }
    }
}
