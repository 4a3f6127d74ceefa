/*
 * Robolectric tests drive MainActivity's home feed and Mine tab, the message inbox, settings with
 * its update check, download and log out, and feedback against the harness's server. They assert
 * on the intents each tap starts, on toasts and dialogs, and on the rows the server holds
 * afterwards. Shared helpers build the starting points: mineTab opens the tab and waits for its
 * views, and settings logs in and follows the settings icon. started consumes one launch per call.
 * Several tests change server rows or the nornezo.server property partway through and then pull or
 * retry, so the order of steps inside a test matters.
 */
package nornezo.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import nornezo.app.android.bean.UserInfoBean;
import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.ui.activity.AboutActivity;
import nornezo.app.android.ui.activity.AddInsuranceActivity;
import nornezo.app.android.ui.activity.BankListActivity;
import nornezo.app.android.ui.activity.FeedBackActivity;
import nornezo.app.android.ui.activity.InstonyMoneyActivity;
import nornezo.app.android.ui.activity.InsuranceDetailActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.MessageActivity;
import nornezo.app.android.ui.activity.PersonInfoActivity;
import nornezo.app.android.ui.activity.SettingActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.ui.activity.login.LoginActivity;
import nornezo.app.android.ui.activity.login.ModifyPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, the Mine tab, messages, settings with the update, log out, feedback and about. */
public class HomeMineTest extends AppHarness {

    /** The screen `from` started last, which must be `screen`. */
    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive launches. A tap that started nothing yields null, and the next line then
        // fails with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Parses the head extra as JSON and returns its title field; a missing extra or missing title
     * makes the test fail here.
     */
    private static String head(Intent web) {
        return JsonParser.parseString(web.getStringExtra("head")).getAsJsonObject().get("title").getAsString();
    }

    /** A pull on the list: what the spinner's listener gets once its view animation ends, which Robolectric does not run. */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            // The listener is a private field of the support-library SwipeRefreshLayout, so it is
            // read by reflection. If no listener was set, the cast passes and onRefresh throws a
            // NullPointerException.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Switches a fresh MainActivity to the Mine tab. The nickname view is only found once the
     * tab's layout exists, so callers can look up its views after this returns.
     */
    private static MainActivity mineTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_mine).performClick();
        waitFor(() -> main.findViewById(R.id.tv_nickname) != null);
        return main;
    }

    /** The MaterialDialog shown last, or null when the latest dialog is another or gone. */
    private static MaterialDialog dialog() {
        // The isShowing check means a dismissed dialog that is still the latest one recorded
        // counts as none.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /**
     * Returns an empty string when no MaterialDialog is showing, so waitFor can poll
     * title().equals(...) without a null check.
     */
    private static String title() {
        return dialog() == null ? "" : dialog().getTitleView().getText().toString();
    }

    /** Logged in, Mine tab → settings. */
    private static SettingActivity settings() {
        // The nickname wait makes sure the user center has loaded before the settings icon is
        // tapped. The logged-out test shows that the same icon otherwise routes to LoginActivity.
        logIn("13800138000", "abc123");
        MainActivity main = mineTab();
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString().equals("诺诺"));
        main.findViewById(R.id.iv_setting).performClick();
        return follow(main);
    }

    /**
     * Builds a versions row for the update check: isupgrade 1 marks a forced update and 0 an
     * optional one. The file name follows from ver, so ver 2.2.0 gives a url ending in
     * nornezo-2.2.0.apk.
     */
    private static JsonObject version(String ver, int forced) {
        JsonObject v = new JsonObject();
        v.addProperty("type", "AND");
        v.addProperty("ver", ver);
        v.addProperty("isupgrade", forced);
        v.addProperty("description", "说明 " + ver);
        v.addProperty("url", "https://app.example/download/nornezo-" + ver + ".apk");
        return v;
    }

    @Test
    public void homeFeedTapsOpenTheirScreensAndAPullReloads() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The free-insurance images exist only after the home data has loaded, so this wait puts
        // every later step after the first fetch.
        waitFor(() -> main.findViewById(R.id.iv_free01) != null);
        ViewPager banners = (ViewPager) ((XBanner) main.findViewById(R.id.banner)).getChildAt(0);
        banners.setOffscreenPageLimit(3); // all three pages kept, as children in page order
        // Gives the pager time to lay out the extra pages before their images are awaited.
        idleFor(100);
        waitFor(() -> ((ImageView) banners.getChildAt(0)).getDrawable() != null);
        assertTrue(((ImageView) banners.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        // Banner 0 carries an insurance id and opens the detail screen. Banners 1 and 2 open web
        // pages, and the sign-in banner also passes a param JSON.
        banners.getChildAt(0).performClick();
        assertEquals("22", started(main, InsuranceDetailActivity.class).getStringExtra("insuranceId"));
        banners.getChildAt(1).performClick();
        Intent web = started(main, WebActivity.class);
        assertEquals("https://app.example/my/activity.html", web.getStringExtra("url"));
        assertEquals("新春活动", head(web));
        banners.getChildAt(2).performClick();
        web = started(main, WebActivity.class);
        assertEquals("https://insurance.example/app/h5/signin/signin.html", web.getStringExtra("url"));
        assertEquals("{\"name\":\"signView\"}", web.getStringExtra("param"));
        assertEquals("每日签到", head(web));

        int[] free = {R.id.iv_free01, R.id.iv_free02, R.id.iv_free03};
        // Free item i must carry insuranceId "2"+(i+1) and freeId "30"+(i+1); for i = 0 that is 21
        // and 301, and for i = 2 it is 23 and 303.
        for (int i = 0; i < 3; i++) {
            main.findViewById(free[i]).performClick();
            Intent detail = started(main, InsuranceDetailActivity.class);
            assertEquals(List.of("2" + (i + 1), "30" + (i + 1)), List.of(detail.getStringExtra("insuranceId"), detail.getStringExtra("freeId")));
        }
        RecyclerView feed = main.findViewById(R.id.rv_home);
        // Scrolling past row 6 makes the RecyclerView bind it, because only bound rows have a view
        // holder. That seventh row's insure button opens a web page with a relative url.
        feed.scrollToPosition(7);
        waitFor(() -> feed.findViewHolderForAdapterPosition(6) != null);
        feed.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.btn_insure).performClick();
        web = started(main, WebActivity.class);
        assertEquals("my/detail.html?id=22", web.getStringExtra("url"));
        assertEquals("航空延误险", head(web));

        // The first insure item, given id 99, is added as a further server row. The feed keeps
        // showing 8 until a refresh.
        JsonObject item = server.rows("insureItems", null, null).get(0);
        item.addProperty("id", "99");
        server.add("insureItems", item);
        assertEquals(8, feed.getAdapter().getItemCount());
        // pull calls the same listener a finished swipe would. A count of 9 rather than 8 + 9 = 17
        // shows that the refresh reloads the list instead of appending to it.
        pull(main.findViewById(R.id.swipe_refresh));
        waitFor(() -> feed.getAdapter().getItemCount() == 9);
    }

    @Test
    public void mineTabLoggedOutShowsThatAndItsRowsAskForLogin() {
        MainActivity main = mineTab();
        waitFor(() -> texts(main).contains("每日签到+5"));
        assertTrue(texts(main).containsAll(List.of("登录/注册", "注册送积分", "积分\n-", "意时币\n-", "银行卡\n-")));
        // Every row in this array, settings included, starts LoginActivity while no user is logged
        // in. The design row checked after the loop opens its web page anyway.
        for (int id : new int[]{R.id.iv_avatar, R.id.tv_nickname, R.id.tv_info, R.id.tv_daily_attendance, R.id.tv_bank,
                R.id.tv_instony_money, R.id.tv_service_object, R.id.tv_my_coupon, R.id.iv_setting}) {
            main.findViewById(id).performClick();
            started(main, LoginActivity.class);
        }
        main.findViewById(R.id.tv_design).performClick();
        Intent design = started(main, WebActivity.class);
        assertEquals("my/design.html?ver=1", design.getStringExtra("url"));
        assertEquals("{\"name\":\"cloud\"}", design.getStringExtra("param"));
    }

    @Test
    public void mineTabLoggedInShowsTheUserCenterAndOpensEachRow() {
        logIn("13800138000", "abc123");
        // The cached user's point is set to 0 before the tab opens. The tab then shows 60 and the
        // cache holds 60, so the Mine tab writes the server's user center back into LoginHelper.
        UserInfoBean stale = LoginHelper.getUserInfo();
        stale.setPoint(0);
        LoginHelper.setUserInfo(stale);
        MainActivity main = mineTab();
        waitFor(() -> texts(main).contains("诺诺"));
        assertTrue(texts(main).containsAll(List.of("每日签到+5", "积分\n60", "意时币\n88", "银行卡\n1")));
        assertFalse(texts(main).contains("注册送积分"));
        assertEquals(60, LoginHelper.getUserInfo().getPoint());

        // Pairs of a view id and the screen its click must start; the loop below clicks and checks
        // each pair in turn.
        Object[][] rows = {{R.id.iv_avatar, PersonInfoActivity.class}, {R.id.tv_nickname, PersonInfoActivity.class},
                {R.id.tv_info, PersonInfoActivity.class}, {R.id.tv_bank, BankListActivity.class},
                {R.id.tv_instony_money, InstonyMoneyActivity.class}, {R.id.tv_service_object, AddInsuranceActivity.class},
                {R.id.iv_setting, SettingActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            started(main, (Class<?>) row[1]);
        }
        main.findViewById(R.id.tv_daily_attendance).performClick();
        Intent signIn = started(main, WebActivity.class);
        assertEquals("{\"name\":\"signView\"}", signIn.getStringExtra("param"));
        main.findViewById(R.id.tv_my_coupon).performClick();
        // The coupon row uses startActivityForResult, so its intent sits in the for-result queue
        // and not in getNextStartedActivity.
        IntentForResult coupons = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("my/myticketlist.html?ver=1", coupons.intent.getStringExtra("url"));
        // When a support fragment starts an activity for a result, its index is packed into the
        // upper 16 bits of the request code. Only the low 16 bits are compared against the coupon
        // row's 200.
        assertEquals(200, coupons.requestCode & 0xffff);
    }

    @Test
    public void mineTabShowsLoggedOutWhenTheUserCenterFailsWithoutAResult() {
        logIn("13800138000", "abc123");
        UserInfoBean gone = LoginHelper.getUserInfo();
        // An id the server does not know makes the user-center call fail without a result, and the
        // tab falls back to its logged-out view.
        gone.setId("999");
        LoginHelper.setUserInfo(gone);
        MainActivity main = mineTab();
        waitFor(() -> texts(main).contains("登录/注册"));
    }

    @Test
    public void messagesPageInAndATapReadsTheMailAndOpensItsPage() {
        logIn("13800138000", "abc123");
        MainActivity main = launch(MainActivity.class, new Intent());
        // The messages entry is the right frame of MainActivity's title bar.
        main.findViewById(R.id.title_bar).findViewById(R.id.frame_right).performClick();
        MessageActivity inbox = follow(main);
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(texts(inbox).containsAll(List.of("优惠码到账", "保单已生效", "提现申请已受理", "新品上线", "签到积分已到账")));
        // Two of the six mails are unread when the inbox opens.
        assertEquals(2, Collections.frequency(texts(inbox), "未读"));
        list.scrollToPosition(5);
        waitFor(() -> texts(inbox).contains("欢迎加入"));
        list.scrollToPosition(6);
        waitFor(() -> texts(inbox).contains("没有更多数据"));
        list.scrollToPosition(0);
        idleFor(100);
        // Tapping the first mail does three things: it sets r_isread to 1 on the server row for
        // mail 806, hides the mail's unread badge, and opens the page the mail links to.
        list.getChildAt(0).performClick();
        waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent opened = started(inbox, WebActivity.class);
        assertEquals("my/myticketlist.html?ver=1", opened.getStringExtra("url"));
        assertEquals("我的优惠券", head(opened));
        assertEquals("1", server.rows("mails", "r_id", "806").get(0).get("r_isread").getAsString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_r_isread).getVisibility());

        // After the refresh the unread count falls from 2 to 1, which shows the read flag came
        // back from the server and was not only hidden locally.
        pull(inbox.findViewById(R.id.swipe_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(1, Collections.frequency(texts(inbox), "未读"));
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void messageListShowsTheEmptyViewAndAsksAgainForAFailedPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.title_bar).findViewById(R.id.frame_right).performClick();
        MessageActivity noUser = follow(main);
        // Without a logged-in user the inbox shows its empty view with a tap-to-refresh prompt.
        waitFor(() -> texts(noUser).contains("暂无数据,点击刷新"));

        logIn("13800138000", "abc123");
        main.findViewById(R.id.title_bar).findViewById(R.id.frame_right).performClick();
        MessageActivity inbox = follow(main);
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Pointing nornezo.server at an unreachable port makes the next page request fail, with
        // both the footer text and a toast. The property is set back before the retry tap so the
        // retry reaches the server again.
        System.setProperty("nornezo.server", "http://127.0.0.1:1");
        list.scrollToPosition(5);
        waitFor(() -> texts(inbox).contains("加载失败，请点我重试"));
        assertEquals("请求失败,请重试!", ShadowToast.getTextOfLatestToast());
        System.setProperty("nornezo.server", server.url());
        // The last child is the load-more footer showing the failure. Tapping it asks again for
        // the failed page, and the count rising from 6 to 7 shows one more mail arrived.
        list.getChildAt(list.getChildCount() - 1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitFor(() -> texts(inbox).contains("欢迎加入"));
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() {
        SettingActivity setting = settings();
        // The installed version is 2.0.0 and no versions row is added, so the server's existing
        // row offers 2.1.0 with its description.
        assertTrue(texts(setting).contains("v 2.0.0"));
        tap(setting.findViewById(R.id.layout_check));
        waitFor(() -> title().equals("发现新版本V 2.1.0"));
        assertEquals("1. 新增碎屏险理赔\n2. 修复已知问题", dialog().getContentView().getText().toString());

        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The installer intent is only started once the file is written, so this wait also marks
        // the end of the download.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载中,请稍候...", progress.getContentView().getText().toString());
        Intent install = shadowOf(setting).getNextStartedActivity();
        // The expected file lives in the app's bxhbc_apk external files folder under the name from
        // the download url, and the intent's data path must match it.
        File apk = new File(setting.getExternalFilesDir("bxhbc_apk"), "nornezo-2.1.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
        // After the hand-off to the installer the progress reads 100, the progress dialog is
        // closed and the settings screen is finishing.
        assertEquals(100, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void noUpdateSaysSoAndAForcedUpdateCanOnlyBeTakenOrLeft() {
        SettingActivity setting = settings();
        // A row equal to the installed 2.0.0 counts as no update, so an info dialog is shown
        // instead of an offer.
        server.add("versions", version("2.0.0", 0));
        tap(setting.findViewById(R.id.layout_check));
        waitFor(() -> title().equals("提示"));
        assertEquals("没有可用的更新版本", dialog().getContentView().getText().toString());
        dialog().dismiss();

        server.add("versions", version("2.2.0", 1));
        tap(setting.findViewById(R.id.layout_check));
        waitFor(() -> title().equals("发现新版本V 2.2.0"));
        // For a forced update, back does not close the dialog. The negative button then finishes
        // the whole settings screen.
        dialog().onBackPressed();
        assertNotNull("back leaves the forced update open", dialog());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aDownloadThatCannotBeSavedIsReported() throws Exception {
        SettingActivity setting = settings();
        File blocked = new File(setting.getExternalFilesDir("bxhbc_apk"), "nornezo-2.1.0.apk");
        // A directory where the apk would be written makes saving fail. The test then expects a
        // toast, a closed progress dialog, no installer launch and an open settings screen.
        assertTrue(new File(blocked, "in-the-way").mkdirs());
        tap(setting.findViewById(R.id.layout_check));
        waitFor(() -> title().equals("发现新版本V 2.1.0"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("文件下载失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void logOutClearsTheUserAndTheMineTabShowsLoggedOut() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.tv_about).performClick();
        // About is launched from the captured intent so its text can be read; it shows the same
        // 2.0.0 as settings.
        assertTrue(texts(launch(AboutActivity.class, started(setting, AboutActivity.class))).contains("v 2.0.0"));
        setting.findViewById(R.id.tv_feedback).performClick();
        started(setting, FeedBackActivity.class);
        setting.findViewById(R.id.tv_change_password).performClick();
        started(setting, ModifyPasswordActivity.class);

        // Log out clears the stored user id and opens LoginActivity. Back on MainActivity, the
        // Mine tab redraws in its logged-out state.
        tap(setting.findViewById(R.id.btn_logout));
        started(setting, LoginActivity.class);
        assertFalse(LoginHelper.hasUserId());
        MainActivity main = back(setting);
        waitFor(() -> texts(main).contains("登录/注册"));
        assertTrue(texts(main).contains("积分\n-"));
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        SettingActivity setting = settings();
        setting.findViewById(R.id.tv_feedback).performClick();
        FeedBackActivity feedback = follow(setting);
        TextView text = feedback.findViewById(R.id.et_content);
        // Text of spaces only counts as empty, so the submit is refused with a toast and the
        // screen stays open.
        text.setText("   ");
        tap(feedback.findViewById(R.id.btn_submit));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // A real submit clears the field, finishes the screen and stores exactly one suggestion
        // row with the logged-in user's id 1001.
        text.setText("希望增加夜间模式");
        tap(feedback.findViewById(R.id.btn_submit));
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
        List<JsonObject> sent = server.rows("suggestions", null, null);
        assertEquals(1, sent.size());
        assertEquals("1001", sent.get(0).get("user_id").getAsString());
        assertEquals("希望增加夜间模式", sent.get(0).get("content").getAsString());
    }
}
