/*
 * Exercises the free-insurance product flows under Robolectric against a local test server. These
 * are the detail screen and getting a product for points, sharing, support chat, the paged free
 * list and the product list with reminder notifications. Comments with replies and paging, and
 * coupon redemption, are covered as well. Screens are reached the way the app reaches them: from
 * the home feed, by intent extras, or through a web page's JavaScript bridge. Results are checked
 * on views, toasts, started intents and the rows the server holds. Stopping the server, or
 * pointing the nornezo.server property at a dead port, reaches the failure paths.
 */
package nornezo.app.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nornezo.app.android.api.InsuranceService;
import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.http.RetrofitFactory;
import nornezo.app.android.ui.activity.CommentActivity;
import nornezo.app.android.ui.activity.CouponActivity;
import nornezo.app.android.ui.activity.CouponSuccess;
import nornezo.app.android.ui.activity.FreeInsureActivity;
import nornezo.app.android.ui.activity.InsuranceDetailActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.ProductActivity;
import nornezo.app.android.ui.activity.UserInfoActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.ui.activity.login.LoginActivity;
import nornezo.app.android.util.CommonUtil;
import nornezo.app.android.widget.TitleBar;
import nornezo.app.android.widget.commentwidget.CommentBox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Free insurance products: detail, getting one, share, chat, lists, reminders, comments and coupons. */
public class ProductsTest extends AppHarness {
    /**
     * RICH starts with 60 points and real-name data; PLAIN has 10 points and no real-name data;
     * both use the one password.
     */
    private static final String RICH = "13800138000", PLAIN = "13900139000", PASS = "abc123";

    // ---- product detail and getting it ----

    @Test
    public void detailFromHomeFeedShowsProductAndMaskedIdentity() {
        logIn(RICH, PASS);
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView feed = main.findViewById(R.id.rv_home);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        // lay measures the feed 20000 px tall, so the rows that hold the free-product tile are
        // attached and iv_free01 can be found.
        lay(feed, 20000);
        tap(main.findViewById(R.id.iv_free01));
        InsuranceDetailActivity d = follow(main);
        waitFor(() -> texts(d).contains("意外伤害保障"));
        // The identity is shown masked: the name keeps only its last character, and the ID number
        // keeps its first and last digits with 16 asterisks between.
        assertTrue(texts(d).containsAll(Arrays.asList("免费领·意外险", "30天", "10000元", "20积分", "*伟", "1****************3")));
        // html reads the data last loaded into the web view; selecting tab 1 reloads it with the
        // second tab's text.
        assertTrue(html(d).contains("意外身故"));
        ((TabLayout) d.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(html(d).contains("48小时内报案"));
    }

    @Test
    public void safeguardProductUsesItsOwnDetailAndQualifies() {
        logIn(RICH, PASS);
        InsuranceDetailActivity d = detail("56");
        assertTrue(texts(d).containsAll(Arrays.asList("手机碎屏险", "1.0元/月")));
        get(d);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        // For product 56, get opens the walkthrough page instead of placing an order.
        assertEquals("my/Walkthrough.html", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void getWithEnoughPointsOrdersAndOpensOrderList() {
        logIn(RICH, PASS);
        InsuranceDetailActivity d = detail("21");
        get(d);
        waitFor(() -> dialogWith(R.id.use) != null);
        // Getting product 21 costs 20 points, taking RICH from 60 to 40, and the server records an
        // order with free_id 301 for user 1001.
        assertEquals(40, server.points(RICH));
        assertTrue(server.orders("1001").stream().anyMatch(o -> "301".equals(o.get("free_id").getAsString())));
        tap(dialogWith(R.id.use).findViewById(R.id.use));
        // Tapping use in the success dialog marks the product as received and opens the order
        // list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_received).getVisibility());
        assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("url").startsWith("my/orderlist.html?urlVersion="));
    }

    /** Too few points: the server's insuranceOutOfPoint answer and the local check both show the points dialog; its sign-in page refreshes the kept points. */
    @Test
    public void tooFewPointsShowPointsDialogWhoseSignInRefreshesPoints() throws Exception {
        logIn(RICH, PASS);
        // Product 24 costs 50 points, and its free row gets id 324 from addProduct.
        addProduct("24", 50);
        // spent elsewhere: the server has 40 points left, the kept user still 60
        RetrofitFactory.getRetrofit().create(InsuranceService.class).submitFreeOrder("1001", "301", "意外伤害保障", "1").blockingFirst();
        InsuranceDetailActivity d = detail("24");
        get(d);
        waitFor(() -> dialogWith(R.id.tv_content) != null);
        assertEquals("积分不足,领取需要50积分,去签到赚积分吧", ((TextView) dialogWith(R.id.tv_content).findViewById(R.id.tv_content)).getText().toString());
        tap(dialogWith(R.id.confirm).findViewById(R.id.confirm));
        IntentForResult signIn = shadowOf(d).peekNextStartedActivityForResult();
        // Confirming the points dialog opens the sign-in page for a result, with request code 201.
        assertEquals(201, signIn.requestCode);
        WebActivity page = follow(d);
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/app/h5/signin/signin.html"));
        page.finish();
        back(page);
        // Returning from the finished sign-in page refreshes the kept points to the server's 40.
        waitFor(() -> LoginHelper.getUserInfo().getPoint() == 40);
        // Now 40 is below 50, so the local check shows the dialog without a request; the server
        // still holds just the single order placed above for free_id 301.
        d.findViewById(R.id.btn_option).performClick();
        assertNotNull("shown at once, without asking the server", dialogWith(R.id.tv_content));
        assertEquals(1, server.orders("1001").stream().filter(o -> "301".equals(o.get("free_id").getAsString())).count());
    }

    /** A detail that cannot be loaded closes its screen, so no tap reaches the product it lacks. */
    @Test
    public void detailThatCannotLoadCloses() {
        server.stop();
        InsuranceDetailActivity d = launch(InsuranceDetailActivity.class, new Intent().putExtra("insuranceId", "21"));
        // The failed load ends with the network toast and the screen finishing itself.
        waitFor(d::isFinishing);
        assertEquals("网络异常,请检查网络!", ShadowToast.getTextOfLatestToast());
    }

    /** Getting needs the agreement ticked, then a login (result 205), then real-name data (UserInfoActivity for 405). */
    @Test
    public void getChecksAgreementLoginAndRealName() {
        InsuranceDetailActivity d = detail("21");
        // Without the agreement ticked, the tap only toasts and starts nothing.
        tap(d.findViewById(R.id.btn_option));
        assertEquals("请先阅读并同意投保须知", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).peekNextStartedActivity());
        get(d);
        // Logged out, get asks for a login with request code 205.
        assertEquals(205, shadowOf(d).peekNextStartedActivityForResult().requestCode);
        LoginActivity login = follow(d);
        signIn(login, PLAIN);
        back(login);
        tap(d.findViewById(R.id.btn_option));
        // Back with PLAIN logged in, the tap goes to real-name entry with request code 200, and no
        // points are spent: PLAIN keeps its 10.
        IntentForResult next = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(200, next.requestCode);
        assertEquals(10, server.points(PLAIN));
    }

    @Test
    public void shareOffersFivePlatformsWithProductLink() {
        InsuranceDetailActivity d = detail("21");
        tap(d.findViewById(R.id.frame_right));
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share button opens a list dialog of five targets.
        assertEquals(5, board.getListView().getCount());
        shadowOf(board.getListView()).performItemClick(0);
        // Picking the first target starts an intent that wraps the send intent in EXTRA_INTENT,
        // carrying the subject and a text with the product link.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在领取免费保险：意外伤害保障", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://insurance.example/app/h5/my/detail.html?id=21&h5Ver="));
    }

    @Test
    public void supportChatNeedsLogin() {
        InsuranceDetailActivity d = detail("21");
        tap(d.findViewById(R.id.btn_service));
        // Chat asks for a login with request code 202.
        assertEquals(202, shadowOf(d).peekNextStartedActivityForResult().requestCode);
        LoginActivity login = follow(d);
        signIn(login, RICH);
        back(login);
        // After signing in, the chat page starts at once with a nickName made of the app_ prefix
        // and the mobile number.
        assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("url").endsWith("&nickName=app_" + RICH));
    }

    // ---- lists ----

    @Test
    public void freeListPagesRefreshesAndOpensDetail() throws Exception {
        // Adds 15 copies of free row 301 under ids 320 to 334, giving 18 rows in all: the first
        // page shows 15 and leaves 3 for load-more.
        for (int i = 0; i < 15; i++) {
            JsonObject f = server.rows("frees", "id", "301").get(0);
            f.addProperty("id", String.valueOf(320 + i));
            server.add("frees", f);
        }
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView feed = main.findViewById(R.id.rv_home);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        lay(feed, 20000);
        tap(main.findViewById(R.id.tv_more));
        FreeInsureActivity list = follow(main);
        RecyclerView rv = list.findViewById(R.id.rv_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor(() -> adapter.getData().size() == 15);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        // A loopback socket with backlog 1 accepts the load-more connection and closes it at once,
        // so that request fails; the list must then re-enable pull to refresh.
        try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("nornezo.server", "http://127.0.0.1:" + dead.getLocalPort());
            // Laying the list out reaches its end and triggers load-more against the dead port.
            lay(rv, 20000);
            idleFor(20);
            dead.accept().close();
        }
        waitFor(swipe::isEnabled);
        System.setProperty("nornezo.server", server.url());
        // With the real server URL back, the list is laid out again and again until the remaining
        // 3 rows arrive, 18 in all.
        waitFor(() -> { lay(rv, 20000); return adapter.getData().size() == 18; });
        lay(rv, 20000);
        assertEquals("header and rows, the end footer gone", 19, adapter.getItemCount());
        assertTrue("pull to refresh is back on after load-more", swipe.isEnabled());
        // Calling setRefreshing does not fire the listener, so reflection reads the private
        // mListener and calls onRefresh directly; the list drops back to the first 15 rows.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        waitFor(() -> adapter.getData().size() == 15);
        lay(rv, 20000);
        // Adapter position 1 is the first row after the header, and it opens the detail of
        // insurance 21.
        tap(rv.findViewHolderForAdapterPosition(1).itemView);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(InsuranceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("21", open.getStringExtra("insuranceId"));
    }

    @Test
    public void productListFromBridgeSetsRemindersAndOpensAssistantPages() {
        ProductActivity p = fromBridge("openProduct", "{}");
        RecyclerView rv = p.findViewById(R.id.recyclerView);
        // Idles 600 ms before waiting for the three products to load.
        idleFor(600);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        lay(rv, 20000);
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        // Row 0 opens the detail page for insurance 21 with free id 301.
        assertEquals("my/detail.html?insurance_id=21&id=301", shadowOf(p).getNextStartedActivity().getStringExtra("url"));
        // Tapping row 2's clock turns on a reminder for product 23, stored as clock status 1.
        tap(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_clock));
        waitFor(() -> "已开启提醒".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CommonUtil.getClockStatus("23"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Advances idle time to one second past the minute before the time that time() parses, so
        // the reminder, set for one minute ahead of that time, has fired.
        idleFor(time("2030-01-04 10:00:00") - 60_000 - System.currentTimeMillis() + 1000);
        assertEquals("您预约的驾乘意外险一分钟后开始抢购", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        ProductActivity again = fromBridge("openProduct", "{}");
        RecyclerView rv2 = again.findViewById(R.id.recyclerView);
        idleFor(600);
        waitFor(() -> rv2.getAdapter().getItemCount() == 3);
        lay(rv2, 20000);
        ImageView clock = rv2.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_clock);
        // A fresh product screen reads the stored status back and shows the blue clock for product
        // 23.
        assertEquals(R.mipmap.clock_notice_blue, shadowOf(clock.getDrawable()).getCreatedFromResId());
        // Tapping the clock turns the reminder off, sets the status back to 0 and clears the
        // posted notification.
        tap(clock);
        waitFor(() -> "已关闭提醒".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, CommonUtil.getClockStatus("23"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    // ---- comments ----

    @Test
    public void commentsFromBridgeListWithProductHeader() {
        CommentActivity c = comments();
        assertTrue(texts(c).containsAll(Arrays.asList("意外伤害保障", "诺诺", "积分够就能领", "小林", "领了一份，理赔很快")));
        // The reply text sits inside a longer line that carries its sender, hence contains instead
        // of equality.
        assertTrue(texts(c).stream().anyMatch(t -> t.contains("我也领了")));
    }

    @Test
    public void writeCommentShowsIt() {
        logIn(RICH, PASS);
        CommentActivity c = comments();
        tap(c.findViewById(R.id.frame_right));
        send(c, "保障很全面");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Posting as RICH adds a third comment for insurance 21, and the list, once laid out
        // again, shows it.
        assertEquals(3, server.comments("21").size());
        lay(c.findViewById(R.id.recyclerview), 20000);
        assertTrue(texts(c).contains("保障很全面"));
    }

    /** Replies to a comment (its menu button) and to a reply (its line) reach the right discussion and person. */
    @Test
    public void replyToCommentAndToReply() {
        logIn(PLAIN, PASS);
        CommentActivity c = comments();
        RecyclerView rv = c.findViewById(R.id.recyclerview);
        // The menu button on discussion 702 replies to its author: the stored reply goes from
        // 1002, the PLAIN account, to 1001.
        tap(row(rv, "积分够就能领").findViewById(R.id.menu_button));
        send(c, "谢谢分享");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject r = last(server.rows("discussions", "id", "702").get(0).getAsJsonArray("replyviewlist"));
        assertEquals(Arrays.asList("谢谢分享", "1002", "1001"), Arrays.asList(s(r, "content"), s(r, "from_id"), s(r, "to_id")));
        // Resetting the toasts stops the next wait from matching the first reply's toast.
        ShadowToast.reset();
        lay(rv, 20000);
        // The first child of comment_layout on discussion 701 is an existing reply line; tapping
        // it addresses the new reply to that reply's author, checked through to_name.
        View replyLine = ((ViewGroup) row(rv, "领了一份，理赔很快").findViewById(R.id.comment_layout)).getChildAt(0);
        tap(replyLine);
        send(c, "同感");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        r = last(server.rows("discussions", "id", "701").get(0).getAsJsonArray("replyviewlist"));
        assertEquals(Arrays.asList("同感", "1002", "诺诺"), Arrays.asList(s(r, "content"), s(r, "from_id"), s(r, "to_name")));
        lay(rv, 20000);
        assertTrue(texts(c).stream().anyMatch(t -> t.contains("谢谢分享")));
        assertTrue(texts(c).stream().anyMatch(t -> t.contains("同感")));
    }

    /** An empty comment is not sent; your own reply cannot be replied to. */
    @Test
    public void commentChecks() {
        logIn(RICH, PASS);
        CommentActivity c = comments();
        tap(c.findViewById(R.id.frame_right));
        // Whitespace only: the box stays open, and the server still holds its 2 comments.
        send(c, "  ");
        assertTrue(((CommentBox) c.findViewById(R.id.widget_comment)).isShow());
        assertEquals(2, server.comments("21").size());
        View ownReply = ((ViewGroup) row(c.findViewById(R.id.recyclerview), "领了一份，理赔很快").findViewById(R.id.comment_layout)).getChildAt(0);
        // That reply on discussion 701 was written by RICH, so tapping it only toasts a refusal.
        tap(ownReply);
        assertEquals("不能回复自己!", ShadowToast.getTextOfLatestToast());
    }

    /** After posting, the list holds page 1 again, so the next load-more asks for page 2. */
    @Test
    public void postingRestartsPaging() {
        // Adds 43 copies of discussion 702, so the comments fill several pages of 20.
        for (int i = 0; i < 43; i++) {
            JsonObject d = server.rows("discussions", "id", "702").get(0);
            d.addProperty("id", String.valueOf(7500 + i));
            d.addProperty("content", "评论" + i);
            server.add("discussions", d);
        }
        logIn(RICH, PASS);
        CommentActivity c = comments();
        RecyclerView rv = c.findViewById(R.id.recyclerview);
        int page = rv.getAdapter().getItemCount();
        // The first load-more adds exactly 20 rows, one page.
        c.onLoadMore();
        waitFor(() -> rv.getAdapter().getItemCount() == page + 20);
        tap(c.findViewById(R.id.frame_right));
        send(c, "新评论");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After posting, the list holds only the first page again.
        assertEquals(page, rv.getAdapter().getItemCount());
        c.onLoadMore();
        waitFor(() -> rv.getAdapter().getItemCount() != page);
        // The next load-more again adds 20, the same rows as before, which shows it asked for page
        // 2 and not page 3.
        assertEquals(page + 20, rv.getAdapter().getItemCount());
    }

    // ---- coupons ----

    @Test
    public void couponFromBridgeRedeemsAndOpensInsurePage() {
        logIn(RICH, PASS);
        CouponActivity cp = fromBridge("openCoupon", "{}");
        EditText code = cp.findViewById(R.id.etcode);
        code.setText("nz2024a1");
        // The code field's transformation shows lower-case input in upper case, and the server
        // marks the upper-case code as used by 1001.
        assertEquals("NZ2024A1", code.getTransformationMethod().getTransformation(code.getText(), code).toString());
        tap(cp.findViewById(R.id.btnuse));
        waitFor(() -> shadowOf(cp).peekNextStartedActivity() != null);
        assertEquals("1001", s(server.rows("coupons", "code", "NZ2024A1").get(0), "used_by"));
        CouponSuccess ok = follow(cp);
        assertTrue(texts(ok).contains("意外伤害保障"));
        Spanned info = (Spanned) ((TextView) ok.findViewById(R.id.tvinfo)).getText();
        // The info text's first line starts with the coupon message, and lineEnd is the newline
        // that closes that line.
        int start = info.toString().indexOf("<优惠码> NZ2024A1 验证成功"), lineEnd = info.toString().indexOf('\n', start);
        assertTrue(start >= 0);
        // Both the first size span and the last color span must end exactly at that newline.
        assertEquals("size covers the whole first line", lineEnd, info.getSpanEnd(info.getSpans(0, info.length(), AbsoluteSizeSpan.class)[0]));
        ForegroundColorSpan[] white = info.getSpans(0, info.length(), ForegroundColorSpan.class);
        assertEquals("white covers the whole first line", lineEnd, info.getSpanEnd(white[white.length - 1]));
        tap(ok.findViewById(R.id.btninsure));
        Intent insure = shadowOf(ok).getNextStartedActivity();
        assertEquals("my/insureList.html", insure.getStringExtra("url"));
        // The insure button opens the insure list page with a head value that contains the
        // insure-now label.
        assertTrue(insure.getStringExtra("head").contains("立即投保"));
    }

    /** Redeeming needs a login and a code; an unknown code is refused; without real-name data the insure button asks for it. */
    @Test
    public void couponChecks() {
        CouponActivity cp = fromBridge("openCoupon", "{}");
        // Logged out, the use button opens the login screen.
        tap(cp.findViewById(R.id.btnuse));
        LoginActivity login = follow(cp);
        signIn(login, PLAIN);
        back(login);
        tap(cp.findViewById(R.id.btnuse));
        // With no code typed, use only toasts.
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        EditText code = cp.findViewById(R.id.etcode);
        code.setText("NOSUCH1");
        tap(cp.findViewById(R.id.btnuse));
        waitFor(() -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code is refused, the field is cleared and nothing starts.
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(cp).peekNextStartedActivity());
        code.setText("NZ2024A1");
        tap(cp.findViewById(R.id.btnuse));
        waitFor(() -> shadowOf(cp).peekNextStartedActivity() != null);
        CouponSuccess ok = follow(cp);
        tap(ok.findViewById(R.id.btninsure));
        // The valid code succeeds, but PLAIN has no real-name data, so the insure button opens
        // UserInfoActivity.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Opens the detail as the home feed, the free list and the order screens do. */
    private static InsuranceDetailActivity detail(String id) {
        InsuranceDetailActivity d = launch(InsuranceDetailActivity.class, new Intent().putExtra("insuranceId", id));
        // A filled service name marks the detail as loaded; callers can then read its views.
        waitFor(() -> ((TextView) d.findViewById(R.id.tv_service_name)).getText().length() > 0);
        return d;
    }

    /** Ticks the agreement and taps "get". */
    private static void get(InsuranceDetailActivity d) {
        ((CheckBox) d.findViewById(R.id.cb_agreed)).setChecked(true);
        tap(d.findViewById(R.id.btn_option));
    }

    /** A page calls the bridge handler, as the H5 page would; the screen it opened is started. */
    private static <T extends Activity> T fromBridge(String handler, String data) {
        // A WebActivity on a detail page plays the calling page, and the bridge answer is ignored.
        WebActivity web = launch(WebActivity.class, new Intent().putExtra("url", "my/detail.html?id=21"));
        web.bridge.callHandler(handler, data, answer -> { });
        return follow(web);
    }

    private static CommentActivity comments() {
        CommentActivity c = fromBridge("openComment", "{\"insurance_id\":\"21\"}");
        // The title turns to the product name once the product header has loaded, and laying the
        // list out then attaches its rows.
        waitFor(() -> "意外伤害保障".equals(((TitleBar) c.findViewById(R.id.titlebar)).getTitleText()));
        lay(c.findViewById(R.id.recyclerview), 20000);
        return c;
    }

    /** Types into the open comment box and taps send. */
    private static void send(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.et_comment)).setText(text);
        tap(c.findViewById(R.id.btn_send));
    }

    /**
     * Matches rows by the exact text of expandable_text; rows without that view, such as the
     * header, are skipped.
     */
    private static View row(RecyclerView rv, String content) {
        lay(rv, 20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.expandable_text);
            if (t != null && content.equals(t.getText().toString())) return v;
        }
        throw new AssertionError("no row " + content);
    }

    /** Logs in on a login screen the app opened. */
    private static void signIn(Activity login, String mobile) {
        ((TextView) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_pass_word)).setText(PASS);
        tap(login.findViewById(R.id.btn_login));
        // The login screen finishing marks a successful sign-in.
        waitFor(login::isFinishing);
    }

    /**
     * Clones product 21 under the new id and point cost, and clones free row 301 as "3" plus the
     * id pointing at it, so "24" yields free id 324.
     */
    private void addProduct(String id, int point) {
        JsonObject p = server.rows("products", "id", "21").get(0);
        p.addProperty("id", id);
        p.addProperty("point", point);
        server.add("products", p);
        JsonObject f = server.rows("frees", "id", "301").get(0);
        f.addProperty("id", "3" + id);
        f.addProperty("insurance_id", id);
        server.add("frees", f);
    }

    /** The latest dialog when it holds the view, else null. */
    private static Dialog dialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is returned only while it is showing and contains the view, so a closed or
        // different dialog reads as null.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    private static String html(InsuranceDetailActivity d) {
        // Reads the HTML that was last loaded into the detail's web view with a base URL.
        return shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static void lay(View v, int height) {
        // Measures at exactly 1080 px wide and at most the given height, then lays out at that
        // full height, so a tall height attaches many list rows at once.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, height);
    }

    private static long time(String s) {
        // Parses in the JVM's default zone; a parse error becomes an AssertionError, so callers
        // need no throws clause.
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /**
     * Returns the last element; an empty array makes get(-1) throw.
     */
    private static JsonObject last(JsonArray a) { return a.get(a.size() - 1).getAsJsonObject(); }

    private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }
}
