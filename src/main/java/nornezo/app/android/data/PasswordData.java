package nornezo.app.android.data;

/** Reply of a password change: the new psw the app keeps for later encrypted requests. */
public class PasswordData extends ResponseData {
    private String psw;

    public String getPsw() { return psw; }
}
