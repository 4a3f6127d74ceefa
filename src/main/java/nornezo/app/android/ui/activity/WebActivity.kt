/*
 * Hosts an H5 page in a WebView created in code and placed into mContainer. initView resolves the
 * url, builds the title bar from the "head" JSON, wires the WebView and the bridge, registers the
 * handlers and then loads the page. In that order the handlers exist before any page script can
 * call them. The page and the native side talk both ways: title-bar taps send events to the page
 * together with param, and page calls run the handlers in initBridge, which answer through their
 * callback. openLogin spans two steps, keeping its callback in loginCallback until
 * onActivityResult answers it.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import nornezo.app.android.AppConfig
import nornezo.app.android.R
import nornezo.app.android.base.BaseWebActivity
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.data.TitleBarJsResult
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.WebViewJavascriptBridge
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.ui.activity.order.ApplyForCompensationActivity
import nornezo.app.android.ui.activity.order.OrderUseActivity
import nornezo.app.android.ui.iinterface.IHandlerCallback
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.NetUtils
import nornezo.app.android.util.WebJsonHelper
import nornezo.app.android.widget.TitleBar

/**
 * Shows an H5 page: extras "url" (absolute, or relative to the H5 site), "head" (HeadBean JSON for
 * the title bar) and "param" (JSON the page reads). The page reaches the app through the bridge
 * handlers registered in initBridge.
 */
class WebActivity : BaseWebActivity() {

    // Bound by WebActivity_ViewBinding
    lateinit var mContainer: FrameLayout
    lateinit var mTitleBar: TitleBar
    lateinit var mContentLoadingProgressBar: ContentLoadingProgressBar
    lateinit var mIvNoNet: ImageView

    /**
     * Not part of the layout; initView creates it and adds it to mContainer, and onDestroy removes
     * and destroys it.
     */
    lateinit var webView: WebView
    lateinit var bridge: WebViewJavascriptBridge
    /**
     * Comes from the "param" extra; it is returned by getParam and sent along with every title-bar
     * event.
     */
    private var param = ""
    /**
     * Holds the page's pending openLogin answer while the login screen is open.
     */
    private var loginCallback: WebViewJavascriptBridge.WVJBResponseCallback? = null

    companion object {
        // The H5 site that relative page urls such as my/orderlist.html belong to
        const val H5_URL = "https://insurance.example/app/h5/"
        const val REQUEST_LOGIN = 301
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        // A page beginning with "http" is used as is; for example "my/orderlist.html" becomes
        // H5_URL followed by that path. Either form then passes through AppConfig.serverUrl.
        param = intent.getStringExtra("param") ?: ""
        val page = intent.getStringExtra("url") ?: ""
        url = AppConfig.serverUrl(if (page.startsWith("http")) page else H5_URL + page)
        val head = intent.getStringExtra("head")
        // Without a head extra, the title bar keeps its layout defaults until the page calls
        // setTitleBar.
        if (!head.isNullOrEmpty()) {
            val bean = GsonUtils.fromJson(head, HeadBean::class.java)
            val left = bean.left
            val right = bean.right
            setTitleBar(bean.show, bean.title)
            if (left != null) setLeft(left.icon, left.text, left.event)
            if (right != null) setRight(right.icon, right.text, right.event)
        }
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                mContentLoadingProgressBar.visibility = View.GONE
                // Runs after every finished load, including pages reached by links or by going
                // back, so each one gets the bridge injected.
                bridge.inject()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mContentLoadingProgressBar.progress = newProgress
                // The bar stays visible below 100 and hides when loading completes.
                mContentLoadingProgressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        mContainer.addView(webView)
        bridge = WebViewJavascriptBridge(webView)
        initBridge()
        loadPage()
    }

    private fun loadPage() {
        // Offline, only the no-network image shows; onClick runs this check again, so a retry
        // loads the page once a connection is back.
        if (NetUtils.isConnected()) {
            mIvNoNet.visibility = View.GONE
            webView.visibility = View.VISIBLE
            mContentLoadingProgressBar.visibility = View.VISIBLE
            webView.loadUrl(getUrl())
        } else {
            mIvNoNet.visibility = View.VISIBLE
            webView.visibility = View.GONE
            mContentLoadingProgressBar.visibility = View.GONE
        }
    }

    fun onClick(v: View) {
        loadPage()
    }

    private fun setTitleBar(show: String?, title: String?) {
        // Only "0" hides the bar; null or any other value shows it.
        mTitleBar.visibility = if (show == "0") View.GONE else View.VISIBLE
        mTitleBar.setTitleText(title)
    }

    /**
     * An icon names a drawable; a name the app has no drawable for gives 0, and the button keeps
     * the image it shows already (none, in the web screen's title bar).
     */
    private fun drawable(icon: String?): Int {
        return if (icon.isNullOrEmpty()) 0 else resources.getIdentifier(icon, "drawable", packageName)
    }

    private fun setLeft(icon: String?, text: String?, event: String?) {
        // The image stays visible whenever an icon name is given, even if drawable finds no
        // resource for it.
        mTitleBar.setLeftImageVisible(if (icon.isNullOrEmpty()) View.GONE else View.VISIBLE)
        val res = drawable(icon)
        if (res != 0) mTitleBar.setLeftImageRes(res)
        mTitleBar.setLeftText(text)
        mTitleBar.setLeftTextVisible(if (text.isNullOrEmpty()) View.GONE else View.VISIBLE)
        // A null event becomes "", which titleEvent sends to the page like any other event.
        mTitleBar.setOnLeftFrameClickListener { titleEvent(event ?: "") }
    }

    private fun setRight(icon: String?, text: String?, event: String?) {
        // The right side shows either image or text, never both. For example, icon "share" with
        // text "分享" shows only the text.
        mTitleBar.setRightImageVisible(if (text.isNullOrEmpty() && !icon.isNullOrEmpty()) View.VISIBLE else View.GONE)
        val res = drawable(icon)
        if (res != 0) mTitleBar.setRightResId(res)
        mTitleBar.setRightText(text)
        mTitleBar.setRightTextVisible(if (text.isNullOrEmpty()) View.GONE else View.VISIBLE)
        mTitleBar.setOnRightFrameClickListener { titleEvent(event ?: "") }
    }

    /**
     * "back" goes back in the page's history or closes the screen; any other event goes to the page.
     */
    private fun titleEvent(event: String) {
        // The page receives the event name with the screen's param as data.
        if (event == "back") onBackPressed() else bridge.send(event, param)
    }

    override fun onBackPressed() {
        // Goes back through the page history first; the screen closes only when the WebView has no
        // history left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    private fun ok(callback: WebViewJavascriptBridge.WVJBResponseCallback) {
        // The same success reply ("1", "ok") is used by every handler that just acknowledges a
        // call.
        callback.callback(WebJsonHelper.toResultMessageJson("1", "ok"))
    }

    /**
     * One handler per screen the page opens, plus the page's param, the title bar and "done".
     */
    private fun initBridge() {
        bridge.registerHandler("getParam", IHandlerCallback { _, _, callback ->
            callback.callback(WebJsonHelper.wrapDataResponse(param))
        })
        bridge.registerHandler("setTitleBar", IHandlerCallback { data, _, callback ->
            val bar = GsonUtils.fromJson(data, TitleBarJsResult::class.java)
            val left = bar.leftRes
            val right = bar.rightRes
            setTitleBar(bar.show, bar.title)
            // When isText is true, res is used as the button's text and the icon is blank;
            // otherwise res is an icon name and the text is blank.
            if (left != null) setLeft(if (left.isText) "" else left.res, if (left.isText) left.res else "", left.event)
            if (right != null) setRight(if (right.isText) "" else right.res, if (right.isText) right.res else "", right.event)
            ok(callback)
        })
        bridge.registerHandler("openOrderUse", IHandlerCallback { data, _, callback ->
            startActivity<OrderUseActivity>("info" to data)
            ok(callback)
        })
        bridge.registerHandler("openApplyForCompensation", IHandlerCallback { data, _, callback ->
            startActivity<ApplyForCompensationActivity>("info" to data)
            ok(callback)
        })
        bridge.registerHandler("openComment", IHandlerCallback { data, _, callback ->
            startActivity<CommentActivity>("insurance_id" to JSONObject(data).optString("insurance_id"))
            ok(callback)
        })
        bridge.registerHandler("openCoupon", IHandlerCallback { _, _, callback ->
            startActivity<CouponActivity>()
            ok(callback)
        })
        bridge.registerHandler("openProduct", IHandlerCallback { _, _, callback ->
            startActivity<ProductActivity>()
            ok(callback)
        })
        bridge.registerHandler("openPDF", IHandlerCallback { data, _, callback ->
            PDFActivity.start(this, JSONObject(data).optString("url"))
            ok(callback)
        })
        // Answered once the user is logged in, or not, when the login screen returns
        bridge.registerHandler("openLogin", IHandlerCallback { _, _, callback ->
            if (LoginHelper.hasUserId()) {
                ok(callback)
            } else {
                loginCallback = callback
                startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("openLogin", 1), REQUEST_LOGIN)
            }
        })
        bridge.registerHandler("done", IHandlerCallback { _, _, callback ->
            ok(callback)
            // The page is answered before RESULT_OK goes to the opener and the screen closes.
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN) {
            // Success needs both RESULT_OK and a user id now present; anything else answers the
            // page with "0" and "cancel".
            val ok = resultCode == Activity.RESULT_OK && LoginHelper.hasUserId()
            loginCallback?.callback(WebJsonHelper.toResultMessageJson(if (ok) "1" else "0", if (ok) "ok" else "cancel"))
            // Cleared so that a later login result cannot answer the same call again.
            loginCallback = null
        }
    }

    override fun onDestroy() {
        // The WebView is taken out of the container before it is destroyed, and both happen before
        // the base class's onDestroy.
        mContainer.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
