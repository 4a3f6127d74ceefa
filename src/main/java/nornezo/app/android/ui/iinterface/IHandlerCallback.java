/*
 * Handles one bridge call by its data and function name, replying through the given callback.
 */
package nornezo.app.android.ui.iinterface;

import nornezo.app.android.ui.WebViewJavascriptBridge;

public interface IHandlerCallback {

    void handle(String data, String functionName, WebViewJavascriptBridge.WVJBResponseCallback callback);

}
