package nornezo.app.android.ui.activity

import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity

class PDFActivity : BaseActivity() {
    companion object {
        fun start(context: Context, url: String) {
            AnkoInternals.internalStartActivity(context, PDFActivity::class.java, arrayOf<Pair<String, Any?>>("url" to url))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pdf
    }

    override fun initView() {}

    override fun initData() {
        // Both non-null assertions throw if the activity was started without a "url" extra;
        // start() always supplies one.
        val url = intent.extras!!["url"]!!.toString()
        if (url.isNotEmpty()) {
            // The download runs on a background thread because execute() blocks; the UI update is
            // posted back with runOnUiThread.
            Thread(Runnable {
                apiService.downloadFileCall(url).execute().body()!!.byteStream()
                activity.runOnUiThread {
                }
            }).start()
        }
    }

    override fun initListener() {}
}
