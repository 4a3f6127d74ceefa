/*
 * Collects free-text feedback and sends it through apiService.insertSuggestion along with the
 * logged-in user's id. A tap on btn_submit runs submitFeedback, which checks a fast-click guard,
 * then connectivity, then that the text is not blank, before it makes the request. On success the
 * field is cleared and the screen closes. When the server reports a failure, its message is shown
 * and the typed text is kept for another try.
 */
package nornezo.app.android.ui.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_feed_back.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.NetUtils
import nornezo.app.android.util.ToastUtil

class FeedBackActivity : BaseActivity() {


    /**
     * Holds the latest submit request; it is also handed to addDisposable so the base class can
     * track it alongside its other subscriptions.
     */
    var mDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(View.OnClickListener { onBackPressed() })
    }

    override fun initData() {

    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            submitFeedback()
        }
    }


    private fun submitFeedback() {
        if (CommonUtil.isFastClick()) return


        if (!NetUtils.isConnected()) {
            showNetworkError()
          return
        }



        var content = et_content.text.toString()
        // Trimming first means text made only of spaces or newlines counts as empty and is
        // rejected below.
        content = content.trim()

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort("反馈内容不能为空")
            return
        }
        mDisposable = apiService.insertSuggestion(LoginHelper.getUserInfo().id,content)
                .compose(getLoadingTransformer())
                .subscribe({
                    // hideLoading runs in both the success and error callbacks, so the loader is
                    // closed whether the call returns a result or throws.
                    hideLoading()
                    if (it.isSuccess) {
                        et_content.setText("")
                        ToastUtil.showShort("反馈成功")
                        onBackPressed()
                    } else {
                        ToastUtil.showShort(it.message)
                    }
                }) {
                    hideLoading()
                    ToastUtil.showShort("反馈失败,请重试!")

                }

        addDisposable(mDisposable)


    }

    /**
     * Back, including the title bar's left button, simply finishes the activity.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity<FeedBackActivity>()
        }
    }
}
