package nornezo.app.android.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.jetbrains.anko.internals.AnkoInternals
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.util.ToastUtil
import java.io.File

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
            // The download runs on a background thread because execute() blocks; the saved file
            // is handed to the system's PDF viewer back on the UI thread, and this screen closes.
            // A failed download or an empty body is reported and closes this screen as well.
            Thread(Runnable {
                val pdf = File(getExternalFilesDir("bxhbc_pdf"), url.substring(url.lastIndexOf('/') + 1))
                try {
                    apiService.downloadFileCall(url).execute().body()!!.byteStream().use { input -> pdf.outputStream().use { input.copyTo(it) } }
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        ToastUtil.showShort("文件下载失败!")
                        finish()
                    }
                    return@Runnable
                }
                activity.runOnUiThread {
                    startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"))
                    finish()
                }
            }).start()
        }
    }

    override fun initListener() {}
}
