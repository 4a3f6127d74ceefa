/*
 * Three-state callback: loading, success carrying a string, or failure.
 */
package nornezo.app.android.ui.iinterface;

public interface ITakePhoneCallback {

    void loading();

    void success(String str);

    void failed();
}
