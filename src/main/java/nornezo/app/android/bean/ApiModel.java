package nornezo.app.android.bean;

/**
 * Reply shape of the logic/... services: {"err_code": 0, "err_msg": "...", "result": ...}.
 * err_code 0 means success; any other code (for example HttpCode.insuranceOutOfPoint) is a failure
 * explained by err_msg.
 */
public class ApiModel<T> {
    public int err_code;
    public String err_msg;
    public T result;

    public boolean isSuccessful() {
        return err_code == 0;
    }
}
