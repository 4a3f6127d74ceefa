/*
 * Robolectric tests walk the login flows that start at LoginActivity, against the harness's
 * server: password login, registration and password reset through MobileGetCodeActivity,
 * VerifyCodeActivity and UpdatePasswordActivity, SMS-code login, and the password change from
 * settings. The picture-code and SMS steps share askPictureCode, answer and verifyMobile, which
 * read the codes the server last issued, so a code must be requested before it is answered. Each
 * flow ends by checking the result codes passed back down the screen stack and the user
 * LoginHelper stores.
 */
package nornezo.app.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.ui.activity.SettingActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.ui.activity.login.LoginActivity;
import nornezo.app.android.ui.activity.login.MobileGetCodeActivity;
import nornezo.app.android.ui.activity.login.ModifyPasswordActivity;
import nornezo.app.android.ui.activity.login.UpdatePasswordActivity;
import nornezo.app.android.ui.activity.login.VerifyCodeActivity;
import nornezo.app.android.util.CommonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, registration, forgot password, SMS-code login and the password change, from LoginActivity. */
public class LoginTest extends AppHarness {

    private static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /**
     * String.valueOf turns a missing toast into the text "null", so toast().equals(...) can be
     * polled before any toast appears.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private static LoginActivity loginScreen() { return launch(LoginActivity.class, new Intent()); }

    /** Taps next on MobileGetCodeActivity for the mobile and waits for the picture-code dialog to show the stand-in's captcha. */
    private MaterialDialog askPictureCode(Activity get, String mobile) {
        type(get, R.id.et_mobile, mobile);
        tap(get.findViewById(R.id.btn_next));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ImageView captcha = dialog.getCustomView().findViewById(R.id.iv_code);
        // The captcha image arrives asynchronously; idling inside the condition lets the loading
        // move on between checks.
        waitFor(() -> { idleFor(20); return captcha.getDrawable() != null; });
        return dialog;
    }

    /** Answers the picture-code dialog with `code` (null: the code drawn on the captcha). */
    private void answer(MaterialDialog dialog, String code) {
        ((TextView) dialog.getCustomView().findViewById(R.id.et_picture_code)).setText(code == null ? server.lastPictureCode() : code);
        // With code null the field gets server.lastPictureCode(), the right answer. Any other
        // string is typed as given, which is how a wrong answer is tested.
        tap(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** From MobileGetCodeActivity through the picture code and the SMS code to VerifyCodeActivity, with the SMS code typed in. */
    private VerifyCodeActivity verifyMobile(Activity get, String mobile) {
        answer(askPictureCode(get, mobile), null);
        waitFor(() -> shadowOf(get).peekNextStartedActivity() != null);
        VerifyCodeActivity verify = follow(get);
        assertEquals("短信已发送至" + mobile, ((TextView) verify.findViewById(R.id.tv_mobile)).getText().toString());
        // VerifyCodeActivity uses the et_mobile id for its code field, so the issued SMS code is
        // typed there.
        type(verify, R.id.et_mobile, server.lastSmsCode(mobile));
        return verify;
    }

    @Test
    public void passwordLogin() {
        LoginActivity login = loginScreen();
        waitFor(() -> texts(login).contains("登录即送5积分，积分可免费领取保险"));
        type(login, R.id.et_mobile, "13800138000");
        type(login, R.id.et_pass_word, "abc123");
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        // A successful login finishes with RESULT_OK, stores user 1001 and makes CommonUtil report
        // the mobile's alias as set.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", LoginHelper.getUserInfo().getId());
        assertTrue(CommonUtil.isAliasSet("13800138000"));
    }

    @Test
    public void passwordLoginRefusesBadMobileEmptyPasswordAndWrongPassword() {
        LoginActivity login = loginScreen();
        // A mobile starting with 2 fails the format check locally, before any request.
        type(login, R.id.et_mobile, "23800138000");
        type(login, R.id.et_pass_word, "abc123");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.et_mobile, "13800138000");
        type(login, R.id.et_pass_word, "abc12");
        // Five characters keep the button disabled. Six spaces pass that length gate but are then
        // refused as an empty password.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pass_word, "      ");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入密码", toast());
        type(login, R.id.et_pass_word, "abc124");
        tap(login.findViewById(R.id.btn_login));
        // A wrong password brings the server's error toast and leaves no user and no alias behind.
        waitFor(() -> toast().equals("密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(LoginHelper.hasUserId());
        assertFalse(CommonUtil.isAliasSet("13800138000"));
    }

    @Test
    public void register() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.frame_right));
        MobileGetCodeActivity get = follow(login);
        tap(get.findViewById(R.id.tv_user_registration_protocol));
        Intent licence = shadowOf(get).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), licence.getComponent().getClassName());
        assertTrue(licence.getStringExtra("url").endsWith("/license.html"));
        type(get, R.id.et_mobile, "13700137000");
        ((CheckBox) get.findViewById(R.id.tv_registration_protocol)).setChecked(false);
        assertFalse(get.findViewById(R.id.btn_next).isEnabled());
        ((CheckBox) get.findViewById(R.id.tv_registration_protocol)).setChecked(true);

        VerifyCodeActivity verify = verifyMobile(get, "13700137000");
        // Once the code is sent, the resend label counts down in seconds.
        assertTrue(((TextView) verify.findViewById(R.id.tv_verify_code)).getText().toString().endsWith("s后重发"));
        tap(verify.findViewById(R.id.btn_next));
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        UpdatePasswordActivity password = follow(verify);
        type(password, R.id.et_set_password, "pass99");
        tap(password.findViewById(R.id.btn_finish));
        waitFor(password::isFinishing);
        assertEquals(402, shadowOf(password).getResultCode());
        // Three backs lead from the password screen through verify and get to LoginActivity,
        // carrying result 402. LoginActivity then finishes with RESULT_OK and stores the new
        // user's server id.
        back(back(back(password)));
        assertEquals(402, shadowOf(get).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(server.user("13700137000").get("id").getAsString(), LoginHelper.getUserInfo().getId());
    }

    @Test
    public void forgotPasswordThenTheNewOneLogsIn() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.tv_forget_password));
        MobileGetCodeActivity get = follow(login);
        VerifyCodeActivity verify = verifyMobile(get, "13900139000");
        tap(verify.findViewById(R.id.btn_next));
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        UpdatePasswordActivity password = follow(verify);
        type(password, R.id.et_set_password, "newpw9");
        type(password, R.id.et_confirm_password, "newpw9");
        tap(password.findViewById(R.id.btn_finish));
        waitFor(password::isFinishing);
        back(back(back(password)));
        // A password reset ends with 401 instead, which leaves LoginActivity open for a fresh
        // login with the new password.
        assertEquals(401, shadowOf(get).getResultCode());
        assertFalse(login.isFinishing());

        type(login, R.id.et_mobile, "13900139000");
        type(login, R.id.et_pass_word, "newpw9");
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertEquals("1002", LoginHelper.getUserInfo().getId());
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.tv_quick_login));
        MobileGetCodeActivity get = follow(login);
        VerifyCodeActivity verify = verifyMobile(get, "13800138000");
        tap(verify.findViewById(R.id.btn_finish));
        waitFor(verify::isFinishing);
        // SMS login finishes from the verify screen with 400. Two backs reach LoginActivity, which
        // finishes with RESULT_OK for user 1001.
        assertEquals(400, shadowOf(verify).getResultCode());
        back(back(verify));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", LoginHelper.getUserInfo().getId());
    }

    @Test
    public void codeScreensRefuseBadMobileWrongPictureCodeAndWrongSmsCode() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.tv_forget_password));
        MobileGetCodeActivity get = follow(login);
        type(get, R.id.et_mobile, "23900139000");
        tap(get.findViewById(R.id.btn_next));
        assertEquals("请输入正确的手机号码", toast());
        // A bad mobile is refused before the picture-code dialog is built, so no dialog exists
        // yet.
        assertNull(ShadowDialog.getLatestDialog());

        // Prefixing a 0 makes the picture code surely wrong, and the server then issues no SMS
        // code for the mobile.
        answer(askPictureCode(get, "13900139000"), "0" + server.lastPictureCode());
        waitFor(() -> toast().equals("图片验证码错误"));
        assertNull(shadowOf(get).peekNextStartedActivity());
        assertNull(server.lastSmsCode("13900139000"));

        VerifyCodeActivity verify = verifyMobile(get, "13900139000");
        type(verify, R.id.et_mobile, "12");
        assertFalse(verify.findViewById(R.id.btn_next).isEnabled());
        // The wrong code must differ from the issued one: it is 111111, or 222222 if 111111
        // happens to be the issued code.
        type(verify, R.id.et_mobile, server.lastSmsCode("13900139000").equals("111111") ? "222222" : "111111");
        tap(verify.findViewById(R.id.btn_next));
        waitFor(() -> toast().equals("验证码错误"));
        assertNull(shadowOf(verify).peekNextStartedActivity());
    }

    @Test
    public void changePasswordFromSettings() {
        logIn("13800138000", "abc123");
        SettingActivity settings = launch(SettingActivity.class, new Intent());
        tap(settings.findViewById(R.id.tv_change_password));
        ModifyPasswordActivity modify = follow(settings);
        type(modify, R.id.et_old_password, "abc123");
        type(modify, R.id.et_new_password, "xyz789");
        type(modify, R.id.et_new_password_twice, "xyz789");
        tap(modify.findViewById(R.id.btn_submit));
        waitFor(modify::isFinishing);
        assertEquals("修改密码成功", toast());
        // The password cached after the change must equal what the server stored, in whatever form
        // the server keeps it.
        assertEquals(server.user("13800138000").get("password").getAsString(), LoginHelper.getUserInfo().getPassword());

        back(modify);
        // After log out the old password is refused and the new one logs in.
        tap(settings.findViewById(R.id.btn_logout));
        LoginActivity login = follow(settings);
        type(login, R.id.et_mobile, "13800138000");
        type(login, R.id.et_pass_word, "abc123");
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> toast().equals("密码错误"));
        type(login, R.id.et_pass_word, "xyz789");
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }
}
