package nornezo.app.android.ui.iinterface;

public interface IScanResult {
    /**
     * send result
     * @param text
     */
    void sendResult(String text);
}
