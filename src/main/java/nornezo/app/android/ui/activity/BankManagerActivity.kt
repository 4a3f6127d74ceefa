/*
 * Shows one bank card received under "cardBean" and lets the user unbind it. readIntent fills the
 * text views and keeps the card id. The delete button's listener sends that id to removeCard. On
 * success it sets RESULT_OK and finishes, which makes BankListActivity reload. On failure or error
 * it stays open and shows a toast.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.text.TextUtils
import android.view.View
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bank_manager.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.BankData
import nornezo.app.android.data.ResponseData
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil

/**
 * <p>Title:       银行卡管理页</p>
 */
class BankManagerActivity : BaseActivity() {
    /**
     * Set only when a non-null card arrives; while null or empty, delete taps send nothing.
     */
    private var cardId  :String?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_bank_manager
    }

    override fun initView() {
        title_bar!!.setLeftImageVisible(View.VISIBLE)
        title_bar!!.setOnLeftFrameClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        readIntent()
    }

    private fun readIntent() {
        val bundle = intent.extras
        // Without the extra, the delete button keeps its layout visibility. A null card hides it.
        if (bundle != null && bundle.containsKey("cardBean")) {
            val cardBean = bundle.getSerializable("cardBean") as BankData.CardlistBean?
            if (cardBean != null) {
                btn_delete!!.visibility = View.VISIBLE
                tv_bank!!.text = cardBean.bank
                tv_bank_zhihang!!.text = cardBean.name
                tv_card!!.text = cardBean.code
                cardId=cardBean.id
            } else {
                btn_delete!!.visibility = View.GONE
            }
        }
    }

    override fun initListener() {
        btn_delete!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Three guards return without a request: a fast repeat tap, a failed checkNetwork,
                // or an empty cardId.
                if (CommonUtil.isFastClick()) {
                    return
                }
                if (!checkNetwork()) {
                    return
                }

                if (TextUtils.isEmpty(cardId))
                {return}
                    addDisposable(apiService.removeCard(cardId)
                        .compose(getLoadingTransformer())
                        .subscribe(Consumer {pResponseData: ResponseData ->
                            if (pResponseData.isSuccess) {
                                CommonUtil.setRefreshFlag(1)
                                ToastUtil.showShort("删除成功!")
                                hideLoading()
                                // RESULT_OK is set only on this path, so the list screen reloads
                                // only after a confirmed removal. Failures and errors leave the
                                // result unset.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                hideLoading()
                                ToastUtil.showShort("删除失败!")
                            }}, Consumer{ throwable: Throwable? ->
                            hideLoading()
                            ToastUtil.showShort("删除失败!")
                        }))

            }
        })
    }
}
