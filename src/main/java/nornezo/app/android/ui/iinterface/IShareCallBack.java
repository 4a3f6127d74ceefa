package nornezo.app.android.ui.iinterface;

public interface IShareCallBack {
    /**
     * result
     *
     * @param result
     * @param message
     */
    void getResult(int result, String message);
}
