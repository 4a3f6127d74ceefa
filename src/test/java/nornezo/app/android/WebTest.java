/*
 * Robolectric tests that reach WebActivity by tapping through real screens (the mine tab, the
 * claim tab, an insurance detail's confirm dialog) and then check what it loads and how it answers
 * its JavaScript bridge. Pages are never rendered, so each test reads the WebView shadow for the
 * last loaded URL and evaluated script, and plays the page's side by calling bridge handlers
 * directly through call. open builds on call: it expects the OK reply, then checks which screen
 * the handler started. Tests that need a signed-in user call logIn before launching anything, and
 * the rest start signed out.
 */
package nornezo.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nornezo.app.android.bean.UserInfoBean;
import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.ui.activity.CommentActivity;
import nornezo.app.android.ui.activity.CouponActivity;
import nornezo.app.android.ui.activity.InsuranceDetailActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.PDFActivity;
import nornezo.app.android.ui.activity.ProductActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.ui.activity.login.LoginActivity;
import nornezo.app.android.ui.activity.order.ApplyForCompensationActivity;
import nornezo.app.android.ui.activity.order.OrderUseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screen with its title bar, the no-network image, the bridge handlers and results. */
public class WebTest extends AppHarness {
    /**
     * The exact reply of a handler that succeeded; whole strings are compared, so any change in
     * field order or in the error value fails these tests.
     */
    private static final String OK = "{\"data\":{\"result\":\"1\",\"message\":\"ok\"},\"error\":\"\"}";

    /** Mine tab, "我要设计": the entry that needs no login (relative url, param "cloud", a right-hand button). */
    private static WebActivity openDesignPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_mine).performClick();
        // The mine tab's views are only findable some time after the click, so the tap on
        // tv_design waits for that view.
        waitFor(() -> main.findViewById(R.id.tv_design) != null);
        main.findViewById(R.id.tv_design).performClick();
        // follow yields the screen that main started; callers rely on it being the WebActivity.
        return follow(main);
    }

    /** Calls a bridge handler as the page would and returns its answer. */
    private static String call(WebActivity web, String handler, String data) {
        List<String> answer = new ArrayList<>();
        // The answer callback only appends to the list, so a handler that has not answered yet
        // leaves it empty.
        web.bridge.callHandler(handler, data, answer::add);
        // null means no answer yet, which is what openLogin does until a login completes; a later
        // answer is not seen here.
        return answer.isEmpty() ? null : answer.get(0);
    }

    /** Calls a handler that opens a screen; checks the page was answered and returns what was started. */
    private static Intent open(WebActivity web, String handler, String data, Class<?> screen) {
        assertEquals(OK, call(web, handler, data));
        // getNextStartedActivity also removes the intent from the shadow's queue, so back-to-back
        // open calls each check their own screen.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pageLoadsWithItsTitleBarFromHead() {
        WebActivity web = openDesignPage();
        // The entry's relative path is resolved against the test server and given the query ver=1.
        assertEquals(server.url() + "/app/h5/my/design.html?ver=1", shadowOf(web.webView).getLastLoadedUrl());
        // The progress bar shows from the load until the page reports it has finished.
        assertEquals(View.VISIBLE, web.mContentLoadingProgressBar.getVisibility());
        // The title bar's texts in order: the title, then the right-hand button's label.
        assertEquals(List.of("我要设计", "商务定制"), texts(web));
        assertTrue(((ImageView) web.mTitleBar.findViewById(R.id.iv_left)).getDrawable().getIntrinsicWidth() > 0);
        // The shadow WebView never finishes a page by itself, so onPageFinished is called by hand;
        // it hides the progress bar and injects the bridge script.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.mContentLoadingProgressBar.getVisibility());
        assertTrue(shadowOf(web.webView).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge={callHandler"));

        web.mTitleBar.findViewById(R.id.frame_right).performClick();
        // The right-hand button sends the "cooperation" event with the entry's param
        // {"name":"cloud"} as one JSON string, which is why its quotes are escaped twice.
        assertTrue(shadowOf(web.webView).getLastEvaluatedJavascript().endsWith("_handle(\"cooperation\",\"{\\\"name\\\":\\\"cloud\\\"}\")"));
        // The left button goes back inside the WebView while it has history, and finishes the
        // screen only when it has none.
        shadowOf(web.webView).setCanGoBack(true);
        web.mTitleBar.findViewById(R.id.frame_left).performClick();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(web.webView).setCanGoBack(false);
        web.mTitleBar.findViewById(R.id.frame_left).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void offlineShowsTheNoNetworkImageWhoseTapReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored after goOffline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        WebActivity web = openDesignPage();
        assertEquals(View.VISIBLE, web.mIvNoNet.getVisibility());
        assertEquals(View.GONE, web.webView.getVisibility());
        // While offline no URL is ever loaded, not even the design page.
        assertEquals(null, shadowOf(web.webView).getLastLoadedUrl());

        // The network must be back before the tap, because the tap checks connectivity again.
        shadowOf(cm).setActiveNetworkInfo(online);
        web.mIvNoNet.performClick();
        assertEquals(View.GONE, web.mIvNoNet.getVisibility());
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        // The reload loads the same URL as a normal first load.
        assertEquals(server.url() + "/app/h5/my/design.html?ver=1", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeHandlersOpenTheirScreensAndAnswerThePage() {
        // The claim tab flow runs signed in, and openLogin must answer at once later in this test.
        logIn("13800138000", "abc123");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_claim).performClick();
        View claims = main.findViewById(R.id.fl_content);
        // The claim list fills after the click, so the test waits for its row before tapping the
        // row's parent.
        waitFor(() -> claims.findViewById(R.id.parent) != null);
        ((View) claims.findViewById(R.id.parent).getParent()).performClick();
        WebActivity web = follow(main);
        // This entry loads its page with the query urlVersion=2.0.0 instead of ver.
        assertEquals(server.url() + "/app/h5/my/orderlist.html?urlVersion=2.0.0", shadowOf(web.webView).getLastLoadedUrl());
        // getParam answers the entry's param wrapped in data, with an empty error.
        assertEquals("{\"data\":{\"name\":\"orderlist\"},\"error\":\"\"}", call(web, "getParam", ""));

        JsonObject unused = server.orders("1001").get(0), insured = server.orders("1001").get(1);
        // OrderUseActivity receives the page's JSON unchanged as the "info" extra.
        assertEquals(unused.toString(), open(web, "openOrderUse", unused.toString(), OrderUseActivity.class).getStringExtra("info"));
        Intent claim = open(web, "openApplyForCompensation", insured.toString(), ApplyForCompensationActivity.class);
        // The claim screen built from that intent must show both expected texts.
        assertTrue(texts(launch(ApplyForCompensationActivity.class, claim)).containsAll(List.of("意外伤害保障", "PC4021234")));
        Intent comment = open(web, "openComment", "{\"insurance_id\":\"21\"}", CommentActivity.class);
        Activity comments = launch(CommentActivity.class, comment);
        // The comment list loads after the screen starts, so the test waits for the expected
        // entry.
        waitFor(() -> texts(comments).contains("领了一份，理赔很快"));
        open(web, "openCoupon", "{}", CouponActivity.class);
        open(web, "openProduct", "{}", ProductActivity.class);
        String pdf = insured.get("policy_pdfurl").getAsString();
        // The PDF screen gets the page's url unchanged as the "url" extra.
        assertEquals(pdf, open(web, "openPDF", "{\"url\":\"" + pdf + "\"}", PDFActivity.class).getStringExtra("url"));

        // show "0" hides the whole title bar.
        assertEquals(OK, call(web, "setTitleBar", "{\"show\":\"0\",\"title\":\"x\"}"));
        assertEquals(View.GONE, web.mTitleBar.getVisibility());
        // Already signed in, openLogin answers OK at once rather than waiting on a login screen.
        assertEquals(OK, call(web, "openLogin", "{}"));
        // An unknown handler name is still answered, with an error that names it.
        assertTrue(call(web, "nothing", "{}").contains("no handler: nothing"));
        assertEquals(OK, call(web, "done", "{}"));
        // done finishes the screen with RESULT_OK for whichever screen opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageAsksForLoginAndIsAnsweredOnceLoggedIn() {
        WebActivity web = openDesignPage();
        List<String> answer = new ArrayList<>();
        web.bridge.callHandler("openLogin", "{}", answer::add);
        // Signed out, openLogin gives no answer yet.
        assertEquals(List.of(), answer);
        // peekNextStartedActivityForResult leaves the intent queued, so follow can still open the
        // login screen below.
        Intent toLogin = shadowOf(web).peekNextStartedActivityForResult().intent;
        // The login screen is told with openLogin=1 that a page asked for it.
        assertEquals(1, toLogin.getIntExtra("openLogin", 0));
        LoginActivity screen = follow(web);
        ((TextView) screen.findViewById(R.id.et_mobile)).setText("13800138000");
        ((TextView) screen.findViewById(R.id.et_pass_word)).setText("abc123");
        tap(screen.findViewById(R.id.btn_login));
        waitFor(screen::isFinishing);
        // The pending answer arrives only once the login screen's result is back with the web
        // screen.
        back(screen);
        assertEquals(List.of(OK), answer);
    }

    @Test
    public void signInPageDoneRefreshesTheCallersPoints() {
        logIn("13800138000", "abc123");
        UserInfoBean user = LoginHelper.getUserInfo();
        // Points are set to 0 first, so the later value of 60 can only come from a refresh.
        user.setPoint(0);
        LoginHelper.setUserInfo(user);
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> main.findViewById(R.id.iv_free01) != null);
        main.findViewById(R.id.iv_free01).performClick();
        InsuranceDetailActivity detail = follow(main);
        waitFor(() -> texts(detail).contains("意外伤害保障"));
        ((CheckBox) detail.findViewById(R.id.cb_agreed)).setChecked(true);
        detail.findViewById(R.id.btn_option).performClick();
        // Agreeing, pressing the option button and confirming the dialog opens the sign-in page.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        WebActivity signIn = follow(detail);
        // The sign-in page loads without any version query.
        assertEquals(server.url() + "/app/h5/signin/signin.html", shadowOf(signIn.webView).getLastLoadedUrl());

        assertEquals(OK, call(signIn, "done", "{}"));
        back(signIn);
        // Leaving after done makes the insurance detail screen refresh the stored user until the
        // points read 60.
        waitFor(() -> LoginHelper.getUserInfo().getPoint() == 60);
    }
}
