package nornezo.app.android.ui

import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject
import nornezo.app.android.ui.iinterface.IHandlerCallback
import nornezo.app.android.util.WebJsonHelper

/**
 * Joins an H5 page to the app. After each load, inject() defines window.WebViewJavascriptBridge
 * in the page: its callHandler(name, data, callback) reaches the app handler registered under
 * that name, whose answer (a WebJsonHelper JSON string) comes back to the page's callback; its
 * registerHandler(name, fn) lets the app send events, such as a title-bar button's, to the page.
 */
class WebViewJavascriptBridge(private val webView: WebView) {

    interface WVJBResponseCallback {
        fun callback(data: String)
    }

    private val handlers = HashMap<String, IHandlerCallback>()

    init {
        webView.addJavascriptInterface(this, "AppBridge")
    }

    fun registerHandler(name: String, handler: IHandlerCallback) {
        handlers[name] = handler
    }

    fun inject() {
        webView.evaluateJavascript(SHIM, null)
    }

    /**
     * The page's calls arrive here on the JavaBridge thread; the handler runs on the main thread.
     */
    @JavascriptInterface
    fun call(name: String, data: String?, callbackId: String) {
        webView.post {
            callHandler(name, data ?: "", object : WVJBResponseCallback {
                override fun callback(data: String) {
                    js("_answer", callbackId, data)
                }
            })
        }
    }

    /**
     * Runs the handler registered under name as the page would call it; an unknown name is
     * answered with an error.
     */
    fun callHandler(name: String, data: String, callback: WVJBResponseCallback) {
        val handler = handlers[name]
        if (handler == null) {
            callback.callback(WebJsonHelper.toErrorJson("no handler: $name"))
        } else {
            handler.handle(data, name, callback)
        }
    }

    /**
     * Sends an event to the page handler registered under that name.
     */
    fun send(event: String, data: String) {
        js("_handle", event, data)
    }

    private fun js(function: String, name: String, data: String) {
        webView.evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge.$function(" +
                JSONObject.quote(name) + "," + JSONObject.quote(data) + ")", null)
    }

    companion object {
        private const val SHIM = "window.WebViewJavascriptBridge||(function(){var cbs={},hs={},n=0;" +
                "window.WebViewJavascriptBridge={callHandler:function(h,d,cb){var id='cb'+(++n);cbs[id]=cb;" +
                "AppBridge.call(h,typeof d=='string'?d:JSON.stringify(d||{}),id)}," +
                "registerHandler:function(h,f){hs[h]=f}," +
                "_answer:function(id,r){var cb=cbs[id];delete cbs[id];if(cb)cb(r?JSON.parse(r):r)}," +
                "_handle:function(h,d){if(hs[h])hs[h](d)}};" +
                "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})()"
    }
}
