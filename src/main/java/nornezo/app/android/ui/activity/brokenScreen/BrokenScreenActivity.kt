/*
 * Shows two server images and turns each into an entry to WebActivity, passing a JSON "head" built
 * with GsonUtils and a "url". The first image opens a fixed list page; the second reuses the
 * "title" and "url" extras this activity was started with, so callers must supply them. The title
 * bar's back arrow just defers to onBackPressed.
 */
package nornezo.app.android.ui.activity.brokenScreen

import android.view.View
import kotlinx.android.synthetic.main.activity_broken_screen.*
import org.jetbrains.anko.internals.AnkoInternals
import nornezo.app.android.AppConfig
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.util.GsonUtils

/**
 * 碎屏险主要页面
 */
class BrokenScreenActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_broken_screen
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        val host = "https://assets.example/app/"
        // Each file name is appended to the host and passed through AppConfig.serverUrl before
        // Glide loads it, so the final address depends on that helper.
        GlideApp.with(this).load(AppConfig.serverUrl(host+"app_10001.png")).into(imageView1)
        GlideApp.with(this).load(AppConfig.serverUrl(host+"app_10000.png")).into(imageView2)
    }

    override fun initListener() {
        imageView1.setOnClickListener {
            //我的碎屏险
            val head =  GsonUtils.toJson(HeadBean("1","",
                    HeadLeftBean("btn_back","back",""), null))
            AnkoInternals.internalStartActivity(activity, WebActivity::class.java,
                    arrayOf("head" to head, "url" to "my/insureList.html"))
        }
        imageView2.setOnClickListener {
            //我要投保
            val title = intent.getStringExtra("title")
            // Unlike the first entry, the head uses "0" as its first field and the caller's title
            // instead of an empty one.
            val head = GsonUtils.toJson(HeadBean("0",title,HeadLeftBean("btn_back","back",""), null))
            // The target page comes straight from the launching intent's "url" extra, not from a
            // fixed path.
            val url = intent.getStringExtra("url")
            AnkoInternals.internalStartActivity(activity, WebActivity::class.java,
                    arrayOf("head" to head, "url" to url))
        }
    }

}
