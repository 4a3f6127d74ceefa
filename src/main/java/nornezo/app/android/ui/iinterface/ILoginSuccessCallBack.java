package nornezo.app.android.ui.iinterface;

public interface ILoginSuccessCallBack {
    /**
     *login success
     * @param userName
     */
    void success(String userName);
}
