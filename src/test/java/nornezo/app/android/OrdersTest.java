/*
 * Drives the app's order screens end to end under Robolectric against a local test server. The
 * claims tab on the main screen lists five entries, and the first opens the order list web page.
 * That page's JavaScript bridge hands an order row to native screens for using the order or
 * claiming on it. Each test logs in, reaches a screen through the helpers, taps views and feeds
 * results back through shadow activities. It then checks toasts, started intents, result codes and
 * the rows the server stored. Stopping the server reaches the failure paths.
 */
package nornezo.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import nornezo.app.android.ui.activity.InsuranceDetailActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.ui.activity.brokenScreen.BrokenScreenActivity;
import nornezo.app.android.ui.activity.login.LoginActivity;
import nornezo.app.android.ui.activity.order.ApplyForCompensationActivity;
import nornezo.app.android.ui.activity.order.OrderUseActivity;
import nornezo.app.android.ui.activity.order.OrderUseConfirmActivity;
import nornezo.app.android.ui.activity.order.UploadImageActivity;
import nornezo.app.android.widget.ConfirmDialog;
import nornezo.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Using an order, claims with photos, the policy PDF, and the claims tab. */
public class OrdersTest extends AppHarness {

    /**
     * String.valueOf turns a missing toast into the text "null", so polling comparisons such as
     * toast().equals(...) can run before any toast exists without throwing.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Resolves the app's own string resources, so the assertions follow the resource text instead
     * of copying it.
     */
    private static String app(int res) { return RuntimeEnvironment.getApplication().getString(res); }

    /** The started screen's class and its "url" extra. */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks a different
        // start; if nothing was started, next is null and the line below throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The regex drops everything up to the last dot, so ".ui.activity.WebActivity" becomes
        // "WebActivity"; an absent extra appends "null".
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("url");
    }

    /** The device's media scanner, which the platform asks when a file uri goes to the camera: the file keeps its uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every call, whatever its method name, returns a bundle whose stream extra is the file
         * uri of the given path, so a photo path stays a file uri the upload screen can read back.
         */
        @Override public Bundle call(String method, String path, Bundle extras) { Bundle out = new Bundle(); out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))); return out; }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations are inert: no rows, no type, and nothing is inserted, deleted
         * or updated.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A device with its storage mounted and its media scanner. */
    @Before
    public void device() {
        // Runs before every test, so storage already reports mounted when the first screen is
        // launched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media-store authority, so calls to that authority reach
        // the provider above.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The main screen on the claims tab, its list loaded. */
    private static MainActivity claimsTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.rb_claim)).setChecked(true);
        // Polls in 20 ms idle steps until the adapter holds five entries and at least one row view
        // is attached; tapRow can only find rows that have been laid out.
        waitFor(() -> { idleFor(20); return claims(main).getAdapter().getItemCount() == 5 && claims(main).getChildCount() > 0; });
        return main;
    }

    private static RecyclerView claims(Activity main) { return main.findViewById(R.id.rv_list); }

    /** Taps the row at this position of the list. */
    private static void tapRow(RecyclerView list, int position) {
        // Scrolling and then idling lets the list bind the row; the loop matches attached children
        // by adapter position, because child index and adapter position differ once the list has
        // scrolled.
        list.scrollToPosition(position);
        idleFor(20);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) { tap(list.getChildAt(i)); return; }
        }
        // Reached when the position is still not attached after the scroll.
        throw new AssertionError("row " + position + " not shown");
    }

    /** Logged in, the order list page as the claims tab opens it. */
    private WebActivity orderList() {
        // Logging in first matters: when logged out, the first entry opens the login screen
        // instead, as the offline test shows.
        logIn("13800138000", "abc123");
        MainActivity main = claimsTab();
        tapRow(claims(main), 0);
        return follow(main);
    }

    /** The order list page hands the order to the app through its bridge, and the screen it asks for starts. */
    private <T extends Activity> T openOrder(WebActivity web, String handler, String orderId) {
        // A one-slot array carries the bridge's answer out of the lambda; the callback must have
        // run by the time callHandler returns, or answer[0] is null and contains throws.
        String[] answer = new String[1];
        web.getBridge().callHandler(handler, order(orderId).toString(), data -> answer[0] = data);
        assertTrue(answer[0], answer[0].contains("ok"));
        return follow(web);
    }

    /** The order as the stand-in holds it, in the shape the order list page hands to the app. */
    private JsonObject order(String orderId) {
        // Takes the first row with a matching order_id; an unknown id makes get(0) throw. Calling
        // it again after a flow reads the stored state, which is how the tests check status
        // changes.
        return server.rows("orders", "order_id", orderId).get(0);
    }

    /** Waits for the app's ConfirmDialog and taps its button. */
    private static void confirmDialog(int button) {
        // Polls until the latest dialog is a ConfirmDialog, so an earlier dialog of another kind
        // is never tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // button is R.id.confirm or R.id.cancel, the two choices the tests use.
        tap(d.findViewById(button));
    }

    @Test
    public void useAnOrder() {
        WebActivity web = orderList();
        OrderUseActivity use = openOrder(web, "openOrderUse", "401");
        assertEquals("张伟", text(use, R.id.tv_name));
        assertEquals("110101199003071233", text(use, R.id.tv_id_number));
        // Order 401 shows the plate field, and the next test shows that next refuses to go on
        // while the plate is empty.
        assertEquals(View.VISIBLE, use.findViewById(R.id.et_plate_number).getVisibility());
        ((TextView) use.findViewById(R.id.et_plate_number)).setText("京A12345");
        tap(use.findViewById(R.id.btn_next));
        // The confirm screen starts only some time after the tap, hence the poll before following
        // it.
        waitFor(() -> shadowOf(use).peekNextStartedActivity() != null);
        OrderUseConfirmActivity confirm = follow(use);
        assertEquals("驾乘意外险", text(confirm, R.id.tv_service_name));
        assertEquals("京A12345", text(confirm, R.id.tv_plate_number));
        assertFalse(text(confirm, R.id.tv_start_time).isEmpty());

        tap(confirm.findViewById(R.id.btn_confirm));
        confirmDialog(R.id.confirm);
        // Confirming opens the order list page with its version query; started consumes that
        // intent.
        assertEquals("WebActivity my/orderlist.html?urlVersion=2.0.0", started(confirm));
        back(confirm);
        // Going back from the confirm screen finishes the use screen with result code 403.
        assertTrue(use.isFinishing());
        assertEquals(403, shadowOf(use).getResultCode());
        JsonObject o = order("401");
        assertEquals("1", o.get("order_status").getAsString());
        assertEquals("京A12345", o.get("plate").getAsString());
        // The date shown on the confirm screen must equal the stored policy_starttime, a
        // millisecond timestamp, formatted as yyyy-MM-dd in the JVM's default zone.
        assertEquals(text(confirm, R.id.tv_start_time), new SimpleDateFormat("yyyy-MM-dd").format(o.get("policy_starttime").getAsLong()));
    }

    @Test
    public void aCarOrderNeedsItsPlateNumberAndCancelGoesToTheMainScreen() {
        OrderUseActivity use = openOrder(orderList(), "openOrderUse", "401");
        tap(use.findViewById(R.id.btn_next));
        // An empty plate only toasts.
        assertEquals("请输入车牌号", toast());
        // Idles 100 ms so that any late start would be visible before asserting that none
        // happened.
        idleFor(100);
        assertNull(shadowOf(use).peekNextStartedActivity());

        ((TextView) use.findViewById(R.id.et_plate_number)).setText("京A12345");
        tap(use.findViewById(R.id.btn_next));
        waitFor(() -> shadowOf(use).peekNextStartedActivity() != null);
        OrderUseConfirmActivity confirm = follow(use);
        tap(confirm.findViewById(R.id.btn_confirm));
        confirmDialog(R.id.cancel);
        // Cancel in the dialog goes to the main screen instead of the order list, yet the use
        // screen still ends with 403 once the user goes back.
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        back(confirm);
        assertEquals(403, shadowOf(use).getResultCode());
    }

    @Test
    public void applyForCompensationWithPhotos() throws IOException {
        ApplyForCompensationActivity apply = openOrder(orderList(), "openApplyForCompensation", "402");
        assertEquals("意外伤害保障", text(apply, R.id.tv_service_name));
        assertEquals("PC4021234", text(apply, R.id.tv_voucher_no));
        assertEquals("2024-01-02", text(apply, R.id.tv_start_time));
        tap(apply.findViewById(R.id.tv_view_details));
        Intent details = shadowOf(apply).getNextStartedActivity();
        assertEquals(InsuranceDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details link carries the order's insurance id, 21 for order 402.
        assertEquals("21", details.getStringExtra("insuranceId"));
        tap(apply.findViewById(R.id.tv_View_voucher));
        // The voucher PDF opens only after a delay, as ACTION_VIEW on the server's policy URL
        // built from the voucher number.
        waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(apply).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(server.url() + "/policy/PC4021234.pdf", pdf.getDataString());

        tap(apply.findViewById(R.id.btn_apply));
        UploadImageActivity upload = follow(apply);
        fillSlots(upload, true);
        tap(upload.findViewById(R.id.btn_confirm));
        confirmDialog(R.id.confirm);
        // After a claim the order list opens without the version query, unlike after using an
        // order.
        assertEquals("WebActivity my/orderlist.html", started(upload));
        back(upload);
        assertTrue(apply.isFinishing());
        // The compensation screen ends with 404, and the order moves to status 2 holding both
        // photos as attachments.
        assertEquals(404, shadowOf(apply).getResultCode());
        JsonObject o = order("402");
        assertEquals("2", o.get("order_status").getAsString());
        assertEquals(2, o.getAsJsonArray("attachments").size());
    }

    /** The upload screen for the used order's claim, its photo slots loaded. */
    private UploadImageActivity uploadScreen() {
        ApplyForCompensationActivity apply = openOrder(orderList(), "openApplyForCompensation", "402");
        tap(apply.findViewById(R.id.btn_apply));
        return follow(apply);
    }

    /**
     * Slot 1 (身份证正面) takes an image from the picker, slot 2 (事故现场照片) a camera photo, taken (or cancelled), as
     * the picker and the camera answer through onActivityResult.
     */
    private static void fillSlots(UploadImageActivity upload, boolean takePhoto) throws IOException {
        RecyclerView slots = upload.findViewById(R.id.recyclerView);
        // Waits until both slot rows are attached; the taps below assume exactly two slots.
        waitFor(() -> { idleFor(20); return slots.getChildCount() == 2; });
        assertTrue(texts(upload).contains("请拍摄身份证人像面"));
        tapRow(slots, 0);
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The chooser offers exactly one extra intent beside its main picker intent.
        assertEquals(1, picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // The picked file is a real JPEG in the cache directory, so the screen has an image it can
        // decode.
        File picked = image(new File(upload.getCacheDir(), "id-card.jpg"));
        // receiveResult delivers the picker answer to onActivityResult, with the file uri as its
        // data.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idleFor(20);
        tapRow(slots, 1);
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A taken photo is written where the camera intent's EXTRA_OUTPUT uri points; when
        // takePhoto is false nothing is written, and slot 2 stays empty.
        if (takePhoto) image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The camera answers with no data intent, so the screen must find the photo through the
        // output uri it chose.
        shadowOf(upload).receiveResult(camera, takePhoto ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idleFor(20);
    }

    private static File image(File f) throws IOException {
        // ImageIO cannot create missing directories, so the parents are made first; the 64x48 RGB
        // image is all black, which is enough for a decodable JPEG.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void aSlotLeftEmptyByACancelledPhotoIsRefused() throws IOException {
        UploadImageActivity upload = uploadScreen();
        // With slot 2 left empty, the confirm tap is refused with the image-count toast.
        fillSlots(upload, false);
        tap(upload.findViewById(R.id.btn_confirm));
        assertEquals(app(R.string.upload_image_count_error), toast());
    }

    @Test
    public void anUploadThatFailsIsReported() throws IOException {
        UploadImageActivity upload = uploadScreen();
        fillSlots(upload, true);
        // Stopping the server before confirming makes the upload fail; the screen reports it with
        // a toast and stays open.
        server.stop();
        tap(upload.findViewById(R.id.btn_confirm));
        waitFor(() -> toast().equals(app(R.string.upload_image_error)));
        assertFalse(upload.isFinishing());
    }

    @Test
    public void policyPdfFromTheOrderListPage() throws Exception {
        WebActivity web = orderList();
        String url = order("402").get("policy_pdfurl").getAsString();
        // The payload is built as JSON holding the order's PDF URL; the empty callback ignores the
        // bridge's answer.
        web.getBridge().callHandler("openPDF", "{\"url\":\"" + url + "\"}", data -> { });
        Activity pdf = follow(web);
        // The PDF screen downloads the file, starts a viewer and finishes itself; the test waits
        // for that finish.
        waitFor(pdf::isFinishing);
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewed file must hold exactly the bytes the server serves at that URL, so the
        // download is kept whole.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        }
    }

    @Test
    public void aPolicyPdfThatCannotBeFetchedIsReported() {
        WebActivity web = orderList();
        // With the server stopped the download fails: the screen still finishes, shows the failure
        // toast and starts nothing.
        server.stop();
        web.getBridge().callHandler("openPDF", "{\"url\":\"" + order("402").get("policy_pdfurl").getAsString() + "\"}", data -> { });
        Activity pdf = follow(web);
        waitFor(pdf::isFinishing);
        assertEquals("文件下载失败!", toast());
        assertNull(shadowOf(pdf).getNextStartedActivity());
    }

    @Test
    public void claimsTabOpensWhatEachCodeSays() {
        logIn("13800138000", "abc123");
        MainActivity main = claimsTab();
        RecyclerView list = claims(main);
        ImageView row = list.getChildAt(0).findViewById(R.id.imageView);
        // Waits for the first row's image to decode into a drawable of nonzero width, which shows
        // that row images load from the server.
        waitFor(() -> row.getDrawable() != null && row.getDrawable().getIntrinsicWidth() > 0);
        tapRow(list, 0);
        // Row 0 opens the order list; rows 1 to 4 open a native broken-screen page and three web
        // pages, each chosen by what the server sends for that row.
        assertEquals("WebActivity my/orderlist.html?urlVersion=2.0.0", started(main));
        tapRow(list, 1);
        BrokenScreenActivity broken = follow(main);
        tap(broken.findViewById(R.id.imageView1));
        // The broken-screen page's two images open the insure list and the walkthrough pages.
        assertEquals("WebActivity my/insureList.html", started(broken));
        tap(broken.findViewById(R.id.imageView2));
        assertEquals("WebActivity my/Walkthrough.html", started(broken));
        tapRow(list, 2);
        // Row 2 starts only after a round trip to the server, hence the wait; its URL carries the
        // logged-in mobile number.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("WebActivity https://app.example/my/fishorder.html?mobile=13800138000", started(main));
        tapRow(list, 3);
        assertEquals("WebActivity https://app.example/my/activity.html", started(main));
        tapRow(list, 4);
        assertEquals("WebActivity https://app.example/my/design.html?ver=1", started(main));
    }

    @Test
    public void claimsTabAsksForLoginTellsOfNoFishOrderAndRetriesOffline() {
        server.stop();
        // With the server down from the start, the claims list gets no rows and its empty view
        // shows the retry text.
        MainActivity main = launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.rb_claim)).setChecked(true);
        idleFor(20);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) claims(main).getAdapter();
        waitFor(() -> { idleFor(20); return texts(main).contains("网络异常,点击重试"); });
        // A new server is started, and the nornezo.server property is pointed at it before
        // retrying.
        server = StandInServer.start();
        System.setProperty("nornezo.server", server.url());
        // Tapping the first child of the empty view retries the load, which now yields the five
        // entries.
        tap(((ViewGroup) adapter.getEmptyView()).getChildAt(0));
        waitFor(() -> { idleFor(20); return adapter.getItemCount() == 5 && claims(main).getChildCount() > 0; });

        tapRow(claims(main), 0);
        // Logged out, row 0 opens the login screen instead of the order list.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second account has no orders of the kind row 2 lists, so that row only toasts and
        // starts nothing.
        logIn("13900139000", "abc123");
        tapRow(claims(main), 2);
        waitFor(() -> toast().equals("对不起，您没有漫鱼订单可查询"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
