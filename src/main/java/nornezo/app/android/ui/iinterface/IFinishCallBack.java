package nornezo.app.android.ui.iinterface;

/**
 *  finish callback
 */
public interface IFinishCallBack {
    /**
     * finish activity
     */
    void finish();
}
