/*
 * Drives the Mine tab's profile screens through their views and checks both what they show and
 * what the server keeps. mineTab logs in and opens the tab, and personInfo goes one screen
 * further. The input and pickIdType helpers fill fields the way a user does, via InputActivity and
 * the ID-type list dialog. Every step taps a view, takes the activity that tap started with
 * follow, and waits or settles before asserting, because answers from the server and layout arrive
 * on the looper. Each test steps back with back so the screen below gets the result.
 */
package nornezo.app.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.ui.activity.AddInsuranceActivity;
import nornezo.app.android.ui.activity.InfoModifyActivity;
import nornezo.app.android.ui.activity.InputActivity;
import nornezo.app.android.ui.activity.InsurancePersonActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.PersonInfoActivity;
import nornezo.app.android.ui.activity.UserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nickname and address, real-name data and insured persons, from the Mine tab. */
public class ProfileTest extends AppHarness {

    /**
     * Casts without a check, so the id must name a TextView or one of its subclasses.
     */
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * String.valueOf turns a missing toast into the text "null", so equals checks in waitFor never
     * throw before the first toast appears.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    /** Waits while letting the looper's clock run, so that the screens get laid out. */
    private static void settle(BooleanSupplier done) { waitFor(() -> { idleFor(20); return done.getAsBoolean(); }); }

    /** Logs in and opens the Mine tab of the main screen. */
    private static MainActivity mineTab(String mobile) {
        logIn(mobile, "abc123");
        MainActivity main = launch(MainActivity.class, new Intent());
        tap(main.findViewById(R.id.rb_mine));
        // Waits until the tab shows the nickname from the stored session, so later taps land on a
        // tab that has loaded.
        settle(() -> text(main, R.id.tv_nickname).equals(LoginHelper.getUserInfo().getNickname()));
        return main;
    }

    /** Mine tab → PersonInfoActivity. */
    private static PersonInfoActivity personInfo(String mobile) {
        MainActivity main = mineTab(mobile);
        tap(main.findViewById(R.id.tv_info));
        // follow returns the activity that the tap started from main.
        return follow(main);
    }

    /** Taps the field, which opens InputActivity; enters the value there and brings it back. */
    private static void input(Activity screen, int field, String value) {
        tap(screen.findViewById(field));
        InputActivity input = follow(screen);
        ((TextView) input.findViewById(R.id.et_input)).setText(value);
        tap(input.findViewById(R.id.btn_submit));
        // InputActivity sets result code 406 when a value is accepted; this assert fails the test
        // early if the value was refused.
        assertEquals(406, shadowOf(input).getResultCode());
        back(input);
    }

    /** Taps the ID-type field and picks the first (only) type of the list dialog. */
    private static void pickIdType(Activity screen) {
        tap(screen.findViewById(R.id.tv_identification));
        // The list dialog's rows are views of a RecyclerView, and they exist only once it has been
        // laid out, so the settle below waits for the first child before clicking it.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        settle(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertEquals("身份证", text(screen, R.id.tv_identification));
    }

    /** The list row of AddInsuranceActivity that shows this name, or null. */
    private static View row(AddInsuranceActivity list, String name) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Matches on the row's tv_content text and returns its inner linear view, which takes
            // the tap. Only rows that are currently attached as children are searched, so a row
            // scrolled out of view is reported as null.
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tv_content)).getText().toString().equals(name)) return rv.getChildAt(i).findViewById(R.id.linear);
        }
        return null;
    }

    /**
     * Adds to the stand-in an account (password abc123) whose real-name data is a passport, which the app shows
     * but does not offer to enter (its ID-type list holds only 身份证); returns its mobile.
     */
    private String passportUser() throws Exception {
        // Gson reads this lenient JSON with unquoted keys and single quotes. Type 'O' with code
        // E1234567 is the kept passport, and sex 'F' is later shown as 女.
        JsonObject user = new com.google.gson.Gson().fromJson("{id:'1003',mobile:'13600136000',nickname:'安娜',name:'Anna',type:'O',code:'E1234567',"
                + "birthday:'1985-06-01',sex:'F',point:0,money:0,image:'',address:''}", JsonObject.class);
        // The password is kept as the MD5 digest of "abc123", written as uppercase hex; %032X pads
        // it to 32 digits so that a leading zero byte is kept.
        user.addProperty("password", String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc123".getBytes("UTF-8")))));
        server.add("users", user);
        return "13600136000";
    }

    @Test
    public void nicknameAndAddress() {
        MainActivity main = mineTab("13800138000");
        tap(main.findViewById(R.id.tv_info));
        PersonInfoActivity info = follow(main);
        tap(info.findViewById(R.id.layout_nickname));
        InfoModifyActivity modify = follow(info);
        ((TextView) modify.findViewById(R.id.et_modify)).setText("阿诺");
        tap(modify.findViewById(R.id.btn_submit));
        // Submitting waits on the server's answer, so the screen finishes later and not during the
        // tap.
        waitFor(modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        back(modify);
        assertEquals("阿诺", text(info, R.id.tv_nickname));

        tap(info.findViewById(R.id.layout_address));
        modify = follow(info);
        ((TextView) modify.findViewById(R.id.et_modify)).setText("上海市浦东新区世纪大道2号");
        tap(modify.findViewById(R.id.btn_submit));
        waitFor(modify::isFinishing);
        back(modify);
        assertEquals("上海市浦东新区世纪大道2号", text(info, R.id.tv_address));
        // Checks the server's copy as well as the screen, so the edits were sent and not only
        // shown.
        assertEquals("阿诺", server.user("13800138000").get("nickname").getAsString());
        assertEquals("上海市浦东新区世纪大道2号", server.user("13800138000").get("address").getAsString());

        // frame_left closes PersonInfoActivity; the Mine tab must then show the new nickname, so
        // it refreshes when it comes back.
        tap(info.findViewById(R.id.frame_left));
        back(info);
        settle(() -> text(main, R.id.tv_nickname).equals("阿诺"));
    }

    @Test
    public void realNameData() {
        PersonInfoActivity info = personInfo("13900139000");
        // This account starts with no real-name data, which the screen shows as 未认证.
        assertEquals("未认证", text(info, R.id.tv_real_name));
        tap(info.findViewById(R.id.layout_real_name));
        UserInfoActivity form = follow(info);
        // The submit button stays disabled until the form has loaded the user's data, so inputs
        // made before that would race the load.
        waitFor(() -> form.findViewById(R.id.btn_submit).isEnabled());
        input(form, R.id.tv_name, "林小");
        pickIdType(form);
        input(form, R.id.tv_identification_number, "11010519491231002x");
        // The lowercase x is stored in uppercase. Birthday and sex come from the number by the
        // national ID layout: digits 7–14, 19491231, give 1949-12-31, and the 17th digit, 2, is
        // even, which gives 女.
        assertEquals("11010519491231002X", text(form, R.id.tv_identification_number));
        assertEquals("1949-12-31", text(form, R.id.tv_birthday));
        assertEquals("女", text(form, R.id.tv_sex));
        tap(form.findViewById(R.id.btn_submit));
        waitFor(form::isFinishing);
        // The form finishes with result code 405 after a successful save.
        assertEquals(405, shadowOf(form).getResultCode());
        JsonObject kept = server.user("13900139000");
        // The picked ID type is kept as 'I' and sex as 'F'; joining the fields with | checks them
        // all in one assert.
        assertEquals("林小|I|11010519491231002X|1949-12-31|F", kept.get("name").getAsString() + "|" + kept.get("type").getAsString() + "|"
                + kept.get("code").getAsString() + "|" + kept.get("birthday").getAsString() + "|" + kept.get("sex").getAsString());
        back(form);
        assertEquals("林小", text(info, R.id.tv_real_name));

        tap(info.findViewById(R.id.layout_real_name));
        UserInfoActivity again = follow(info);
        waitFor(() -> text(again, R.id.tv_name).equals("林小"));
        assertEquals("女", text(again, R.id.tv_sex));
        // Once the data is kept the form is read-only: submit is disabled and the name no longer
        // opens an input.
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(again.findViewById(R.id.tv_name).hasOnClickListeners());
    }

    @Test
    public void insuredPersons() {
        // Account 13900139000 has user id 1002, which is the key server.insurers is asked for
        // below.
        MainActivity main = mineTab("13900139000");
        tap(main.findViewById(R.id.tv_service_object));
        AddInsuranceActivity list = follow(main);
        // An empty list announces itself with a toast and not with an empty row.
        waitFor(() -> toast().equals("暂无常用被保人!"));
        tap(list.findViewById(R.id.frame_right));
        InsurancePersonActivity add = follow(list);
        input(add, R.id.tv_name, "王强");
        pickIdType(add);
        // A 15-digit number is accepted too: digits 7–12, 710923, give 1971-09-23, and the last
        // digit, 2, is even, which gives 女.
        input(add, R.id.tv_identification_number, "110105710923002");
        assertEquals("1971-09-23", text(add, R.id.tv_birthday));
        assertEquals("女", text(add, R.id.tv_sex));
        tap(add.findViewById(R.id.btn_submit));
        waitFor(add::isFinishing);
        back(add);
        settle(() -> row(list, "王强") != null);
        // The new person is kept on the server under the account's id, and only the first entry is
        // checked.
        assertEquals("110105710923002", server.insurers("1002").get(0).get("code").getAsString());

        tap(row(list, "王强"));
        InsurancePersonActivity detail = follow(list);
        assertEquals("王强", text(detail, R.id.tv_name));
        tap(detail.findViewById(R.id.btn_submit));
        // Deleting asks for confirmation in a MaterialDialog; only its positive button removes the
        // person.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(detail::isFinishing);
        back(detail);
        // After the last person is removed, the list reloads and shows the empty-list toast again.
        waitFor(() -> toast().equals("暂无常用被保人!"));
        settle(() -> row(list, "王强") == null);
        assertTrue(server.insurers("1002").isEmpty());
    }

    @Test
    public void emptyFieldsAndIdNumbersOfWrongLengthAreRefused() {
        PersonInfoActivity info = personInfo("13900139000");
        tap(info.findViewById(R.id.layout_nickname));
        InfoModifyActivity modify = follow(info);
        ((TextView) modify.findViewById(R.id.et_modify)).setText("   ");
        tap(modify.findViewById(R.id.btn_submit));
        assertEquals("内容不能为空!", toast());
        assertFalse(modify.isFinishing());
        tap(modify.findViewById(R.id.frame_left));
        back(modify);

        tap(info.findViewById(R.id.layout_real_name));
        UserInfoActivity form = follow(info);
        waitFor(() -> form.findViewById(R.id.btn_submit).isEnabled());
        tap(form.findViewById(R.id.tv_identification_number));
        // The number field refuses to open until an ID type is chosen, since its format depends on
        // the type.
        assertEquals("请先选择证件类型", toast());
        tap(form.findViewById(R.id.btn_submit));
        // Submitting with no name is refused before any other field is checked.
        assertEquals("姓名不能为空", toast());
        pickIdType(form);
        tap(form.findViewById(R.id.tv_identification_number));
        InputActivity input = follow(form);
        ((TextView) input.findViewById(R.id.et_input)).setText("11010519491231002");
        tap(input.findViewById(R.id.btn_submit));
        assertEquals("身份证号码格式不正确!", toast());
        assertFalse(input.isFinishing());
        // None of the refused inputs reached the server, so the kept code is still empty.
        assertEquals("", server.user("13900139000").get("code").getAsString());
    }

    @Test
    public void futureBirthdayIsRefused() throws Exception {
        PersonInfoActivity info = personInfo(passportUser());
        tap(info.findViewById(R.id.layout_real_name));
        UserInfoActivity form = follow(info);
        // Waits for the kept passport type to be shown; only then is the birthday field the one to
        // edit, because a passport number yields no birthday.
        waitFor(() -> text(form, R.id.tv_identification).equals("护照"));
        tap(form.findViewById(R.id.tv_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.MONTH is zero-based, and so is updateDate's month, so the value is passed
        // unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请选择当前日期之前的时间!", toast());
        // The refused date leaves the kept birthday in place.
        assertEquals("1985-06-01", text(form, R.id.tv_birthday));
    }

    @Test
    public void deletingYourselfIsNotOffered() {
        MainActivity main = mineTab("13800138000");
        tap(main.findViewById(R.id.tv_service_object));
        AddInsuranceActivity list = follow(main);
        // Account 13800138000's list holds both 张伟, the account holder, and 李娜, so both rows must
        // be laid out before either is tapped.
        settle(() -> row(list, "张伟") != null && row(list, "李娜") != null);
        tap(row(list, "张伟"));
        InsurancePersonActivity self = follow(list);
        // The account holder's own row hides the delete button, while another person's row shows
        // it.
        assertEquals(View.GONE, self.findViewById(R.id.btn_submit).getVisibility());
        tap(self.findViewById(R.id.frame_left));
        back(self);
        tap(row(list, "李娜"));
        assertEquals(View.VISIBLE, follow(list).findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void offlineRealNameShowsTheKeptDataReadOnly() throws Exception {
        PersonInfoActivity info = personInfo(passportUser());
        // Going offline after the screen has loaded means the form can only show data already kept
        // on the device.
        goOffline();
        tap(info.findViewById(R.id.layout_real_name));
        UserInfoActivity form = follow(info);
        // The kept type 'O' is shown as 护照 and sex 'F' as 女.
        assertEquals("Anna|护照|E1234567|1985-06-01|女", text(form, R.id.tv_name) + "|" + text(form, R.id.tv_identification) + "|"
                + text(form, R.id.tv_identification_number) + "|" + text(form, R.id.tv_birthday) + "|" + text(form, R.id.tv_sex));
        // With no server the form cannot save, so submit stays disabled.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
    }
}
