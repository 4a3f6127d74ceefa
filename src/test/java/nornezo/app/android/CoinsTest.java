/*
 * Drives the coin screens of the Mine tab end to end against the test server: each test logs in
 * through the real login screen, opens a tile of MainActivity, moves between screens with follow
 * and back, and checks both what the screens show and the server's cards and coins. Helpers wait
 * by running the main looper until a condition holds, because server answers come back through it;
 * the idleFor(20) inside those waits also lets lists lay out.
 */
package nornezo.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import nornezo.app.android.ui.activity.BankListActivity;
import nornezo.app.android.ui.activity.InstonyMoneyActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.MoneyDetailActivity;
import nornezo.app.android.ui.activity.UserInfoActivity;
import nornezo.app.android.ui.activity.WithDrawSuccess;
import nornezo.app.android.ui.activity.WithdrawalActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coin records, binding and unbinding a bank card, withdrawal, from the Mine tab. */
public class CoinsTest extends AppHarness {

    /**
     * String.valueOf turns a missing toast into the text "null", so the equals comparisons never
     * throw.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Runs the looper (with its frames, so lists lay out) until the screen shows the text. */
    private static void waitForText(Activity a, String text) { waitFor(() -> { idleFor(20); return texts(a).contains(text); }); }

    /** Logs in as the account with real-name data and a card, and opens the tile of the Mine tab. */
    private static <T extends Activity> T fromMine(String mobile, int tile) {
        logIn(mobile, "abc123");
        // MainActivity is launched directly rather than reached through follow, so it has no
        // caller and must never be passed to back.
        MainActivity main = launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        idleFor(20);
        tap(main.findViewById(tile));
        return follow(main);
    }

    /** Waits for a list dialog offering the item, and picks it. */
    private static void pick(String item) {
        // Checks isShowing and the item list, not just the latest dialog, so a dialog already
        // dismissed by an earlier pick cannot match (province and city both offer 北京市).
        waitFor(() -> {
            idleFor(20);
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getItems() != null && ((MaterialDialog) d).getItems().contains(item);
        });
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Rows become children only after layout, so this waits until the recycler has laid out at
        // least one.
        waitFor(() -> { idleFor(20); return list.getChildCount() > 0; });
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(item)) { row.performClick(); idleFor(20); return; }
        }
        throw new AssertionError(item + " not in the list");
    }

    /** The texts of a view and the views in it. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Every TextView counts, hidden or empty, unlike the harness's texts(Activity), which
        // skips invisible views and empty texts.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Scrolls the list until a row shows the text, and taps it. */
    private static void tapRow(RecyclerView list, String text) {
        // Scrolls one adapter position at a time and searches the laid-out rows after each step,
        // so it tries at most getItemCount positions before failing; the tap goes through tap,
        // with its delay and enabled check.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idleFor(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(text)) { tap(row); return; }
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static int rows(Activity a) { return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount(); }

    /** The money screen's balance and the first page of records. */
    private static InstonyMoneyActivity moneyScreen() {
        InstonyMoneyActivity money = fromMine("13800138000", R.id.tv_instony_money);
        // The first page gives 1 + 5 + 1 = 7 adapter items, and the +10 record must be on screen
        // before the balance is checked.
        waitFor(() -> { idleFor(20); return rows(money) == 1 + 5 + 1 && texts(money).contains("+10"); });
        // 88.5 is the balance the money tests start from; withdrawing 20 leaves 68.5.
        assertEquals("88.5", text(money, R.id.tv_money));
        return money;
    }

    /** Scrolls the records to their end, as the user does for the next page. */
    private static void scrollToEnd(InstonyMoneyActivity money) {
        RecyclerView list = money.findViewById(R.id.recyclerview);
        list.scrollToPosition(0);
        idleFor(20);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void coinRecordsPageAndOpenTheirDetail() {
        InstonyMoneyActivity money = moneyScreen();
        assertTrue(texts(money).containsAll(Arrays.asList("+10", "+20", "+8")));
        scrollToEnd(money);
        waitFor(() -> { idleFor(20); return toast().equals("已经到最后一页了"); });
        // After the last page the list holds 1 + 7 = 8 items, one more than the first page's 7.
        assertEquals(1 + 7, rows(money));
        RecyclerView list = money.findViewById(R.id.recyclerview);

        // A -10 record is a failed withdrawal that shows bank data and a reason; the +30.5 record
        // below is income, so it has no bank code row.
        tapRow(list, "-10");
        MoneyDetailActivity detail = follow(money);
        assertEquals("-10", text(detail, R.id.tv_money));
        assertEquals("中国工商银行北京朝阳支行", text(detail, R.id.tv_bank));
        assertEquals("6222020200001234", text(detail, R.id.tv_card));
        assertEquals("张伟", text(detail, R.id.tv_name));
        assertEquals("户名与证件不符", text(detail, R.id.tv_reason));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_fail).getVisibility());
        tapRow(list, "+30.5");
        MoneyDetailActivity income = follow(money);
        assertEquals("邀请 邀请好友", text(income, R.id.tv_money_from));
        assertEquals(View.GONE, income.findViewById(R.id.layout_bank_code).getVisibility());
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() throws IOException {
        InstonyMoneyActivity money = moneyScreen();
        // A loopback socket on a free port, backlog 1, that accepts the page request but never
        // answers; pointing the server setting at it makes the next page request fail once the
        // accepted socket is closed.
        try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("nornezo.server", "http://127.0.0.1:" + dead.getLocalPort());
            // accept runs off the test thread because it blocks until the app connects, while the
            // test must keep running the looper.
            CompletableFuture<Socket> asked = CompletableFuture.supplyAsync(() -> {
                try { return dead.accept(); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            scrollToEnd(money);
            // Waits until the request has reached the socket and the list shows its loading row,
            // so the failure hits a load that is in progress.
            waitFor(() -> { idleFor(20); return asked.isDone() && texts(money).contains("正在加载..."); });
            // Closing the accepted connection without a reply makes the page request fail.
            asked.join().close();
        }
        // The loading row going away shows the failure was handled; the real server url is then
        // restored so the same page can be asked for again.
        waitFor(() -> { idleFor(20); return !texts(money).contains("正在加载..."); });
        System.setProperty("nornezo.server", server.url());
        scrollToEnd(money);
        waitFor(() -> { idleFor(20); return toast().equals("已经到最后一页了"); });
        // Ends in the same state as a page loaded at the first try: the failed attempt neither
        // lost nor doubled any records.
        assertEquals(1 + 7, rows(money));
    }

    @Test
    public void bindACard() {
        BankListActivity cards = fromMine("13800138000", R.id.tv_bank);
        waitForText(cards, "6222020200001234");
        tap(cards.findViewById(R.id.frame_right));
        Activity bind = follow(cards);
        assertEquals("张伟", text(bind, R.id.tv_name));
        tap(bind.findViewById(R.id.tv_choose_bank));
        Activity choose = follow(bind);
        // Bank, province and city are chosen in that order, each from its own dialog; the branch
        // search then uses the typed keyword.
        tap(choose.findViewById(R.id.tv_bank));
        pick("中国工商银行");
        tap(choose.findViewById(R.id.tv_province));
        pick("北京市");
        tap(choose.findViewById(R.id.tv_city));
        pick("北京市");
        type(choose, R.id.tv_sbank, "朝阳");
        tap(choose.findViewById(R.id.btn_search));
        pick("中国工商银行北京朝阳支行");
        // back delivers choose's result to bind if bind asked for one, and the chosen branch then
        // shows in bind's bank field.
        back(choose);
        assertEquals("中国工商银行北京朝阳支行", text(bind, R.id.tv_choose_bank));

        type(bind, R.id.et_card, "6222000011112222");
        tap(bind.findViewById(R.id.btn_submit));
        waitFor(bind::isFinishing);
        back(bind);
        waitForText(cards, "6222000011112222");
        // The server now holds two cards for user 1001, the new one second, with the bank and city
        // picked above.
        assertEquals(2, server.cards("1001").size());
        assertEquals("中国工商银行", server.cards("1001").get(1).get("bank").getAsString());
        assertEquals("北京市", server.cards("1001").get(1).get("city").getAsString());
    }

    @Test
    public void bindRefusesNoBankAndACardNumberTooShort() {
        BankListActivity cards = fromMine("13800138000", R.id.tv_bank);
        tap(cards.findViewById(R.id.frame_right));
        Activity bind = follow(cards);
        // A card number alone is refused while no bank is chosen; then, with a bank set straight
        // into the field, a 5-digit number is refused for its length.
        type(bind, R.id.et_card, "6222000011112222");
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals("请选择银行", toast());
        type(bind, R.id.tv_choose_bank, "中国工商银行北京朝阳支行");
        type(bind, R.id.et_card, "62220");
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals("请输入正确的银行卡号", toast());
        idleFor(100);
        assertFalse(bind.isFinishing());
        assertEquals(1, server.cards("1001").size());
    }

    /** The money screen's withdraw button with the card the withdrawal screen loads. */
    private static WithdrawalActivity withdrawalScreen(InstonyMoneyActivity money) {
        tap(money.findViewById(R.id.btn_withdrawal));
        WithdrawalActivity w = follow(money);
        waitForText(w, "中国工商银行");
        return w;
    }

    /** Asks for an SMS code through the picture-code dialog. */
    private void sendSmsCode(WithdrawalActivity w) {
        tap(w.findViewById(R.id.btn_get_code));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ImageView captcha = dialog.getCustomView().findViewById(R.id.iv_code);
        // Once the picture has loaded, the code the server issued last is typed into the dialog.
        waitFor(() -> { idleFor(20); return captcha.getDrawable() != null && server.lastPictureCode() != null; });
        ((TextView) dialog.getCustomView().findViewById(R.id.et_picture_code)).setText(server.lastPictureCode());
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> toast().equals("验证码发送成功"));
        assertFalse(w.findViewById(R.id.btn_get_code).isEnabled());
    }

    @Test
    public void withdraw() {
        InstonyMoneyActivity money = moneyScreen();
        WithdrawalActivity w = withdrawalScreen(money);
        // A card picked in the card list comes back to the withdrawal screen, which shows the
        // card's last four digits.
        tap(w.findViewById(R.id.line_bank));
        BankListActivity choose = follow(w);
        RecyclerView list = choose.findViewById(R.id.recyclerview);
        waitForText(choose, "6222020200001234");
        tapRow(list, "6222020200001234");
        back(choose);
        assertEquals("(尾号1234）", text(w, R.id.tv_card_end));

        sendSmsCode(w);
        type(w, R.id.et_money, "20");
        type(w, R.id.et_code, server.lastSmsCode("13800138000"));
        tap(w.findViewById(R.id.btn_withdrawal));
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        WithDrawSuccess done = follow(w);
        assertEquals("中国工商银行", text(done, R.id.tv_card));
        assertEquals("¥ 20", text(done, R.id.tv_money));
        // 88.5 - 20 = 68.5 on the server, compared with a 1e-9 tolerance because the value is a
        // double.
        assertEquals(68.5, server.coins("13800138000"), 1e-9);

        tap(done.findViewById(R.id.frame_left));
        // The success screen's left button starts the money screen again rather than finishing;
        // the test checks only that intent, then waits for the money screen already open to show
        // the new balance and a -20 record.
        assertEquals(InstonyMoneyActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> text(money, R.id.tv_money).equals("68.5"));
        assertTrue(texts(money).contains("-20"));
    }

    @Test
    public void withdrawalRefusesEmptyOrExcessAmountAndAWrongSmsCode() {
        WithdrawalActivity w = withdrawalScreen(moneyScreen());
        type(w, R.id.et_code, "123456");
        tap(w.findViewById(R.id.btn_withdrawal));
        assertEquals("请填写提现金额", toast());
        // 88.51 is one cent above the 88.5 balance: the tip shows as soon as it is typed, and the
        // submit is refused with the available amount.
        type(w, R.id.et_money, "88.51");
        assertEquals(View.VISIBLE, w.findViewById(R.id.tv_tip).getVisibility());
        tap(w.findViewById(R.id.btn_withdrawal));
        assertEquals("可提现金额为88.5", toast());

        sendSmsCode(w);
        String sms = server.lastSmsCode("13800138000");
        type(w, R.id.et_money, "10");
        // Picks a code that cannot equal the one sent: 222222 when the real code is 111111,
        // otherwise 111111.
        type(w, R.id.et_code, sms.equals("111111") ? "222222" : "111111");
        tap(w.findViewById(R.id.btn_withdrawal));
        waitFor(() -> toast().equals("验证码错误"));
        assertNull(shadowOf(w).peekNextStartedActivity());
        assertEquals(88.5, server.coins("13800138000"), 1e-9);
    }

    @Test
    public void withdrawalWithoutRealNameDataOffersTheProfile() {
        // 13900139000 has no real-name data, so the withdraw button opens a dialog instead of a
        // screen, and the dialog's positive button leads to the profile.
        InstonyMoneyActivity money = fromMine("13900139000", R.id.tv_instony_money);
        tap(money.findViewById(R.id.btn_withdrawal));
        assertNull(shadowOf(money).peekNextStartedActivity());
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unbindACardThenTheWithdrawalHasNone() {
        WithdrawalActivity w = withdrawalScreen(moneyScreen());
        tap(w.findViewById(R.id.frame_right));
        BankListActivity cards = follow(w);
        waitForText(cards, "6222020200001234");
        tapRow(cards.findViewById(R.id.recyclerview), "6222020200001234");
        Activity manage = follow(cards);
        tap(manage.findViewById(R.id.btn_delete));
        waitFor(manage::isFinishing);
        assertEquals("删除成功!", toast());
        back(manage);
        // With its only card deleted, the card list shows its empty view and the server holds no
        // card for user 1001.
        waitFor(() -> cards.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        assertTrue(server.cards("1001").isEmpty());

        tap(cards.findViewById(R.id.frame_left));
        back(cards);
        waitForText(w, "暂无银行卡信息");
        type(w, R.id.et_money, "10");
        type(w, R.id.et_code, "123456");
        tap(w.findViewById(R.id.btn_withdrawal));
        assertEquals("请添加银行卡", toast());
    }
}
