/*
 * Drives the account screens end to end under Robolectric, against the CloudStub server that
 * AppTest starts. Clicks and typing go to real activities, each next screen is found from the
 * intents they start, and results are checked in toasts, in SPUtils and in the server's admin
 * records. The helpers read SMS codes from the server, follow the LoadingActivity hop and pass
 * over intents without a component. Tests that need an existing account call signIn first, which
 * sets the password to pw followed by the phone.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.LoadingActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSFogortActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SMSRegistActivity;
import linktop.bw.activity.SMSUserNameActivity;
import linktop.bw.fragment.AccAndSecFragment;
import linktop.bw.uis.HeadImagePopWin;
import utils.common.Config;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

/** Accounts: register, log in, reset the password, nickname, account screen, sign out, about. */
public class AccountTest extends AppTest {

    /**
     * Compares the string resource with the most recent toast only, so an earlier toast with the
     * same text does not count.
     */
    static boolean toast(int res) {
        return app().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text directly without key events, so only text watchers see the change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last SMS code the stand-in's gateway sent to the phone. */
    static String code(String phone) throws Exception {
        // The admin entry returns every SMS sent to the phone as a JSON array. The last message is
        // taken and all non-digits are removed, so "code 4821." yields 4821. An empty array makes
        // getString(-1) throw.
        JSONArray sms = new JSONArray(admin("admin/sms?phone=" + phone));
        return sms.getString(sms.length() - 1).replaceAll("\\D", "");
    }

    static String screen(Intent i) {
        // Returns null for a missing intent. An intent without a component would throw here, which
        // next avoids.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The next screen the activity starts, past the permission request of the login screen. */
    static Intent next(Activity from) throws InterruptedException {
        Intent i = nextStarted(from);
        // Returns the intent when none came or when it names a component; otherwise it waits for
        // the next one.
        return i == null || i.getComponent() != null ? i : next(from);
    }

    /** Starts the intent (a LoadingActivity) and returns the screen it goes on to. */
    static Intent through(Intent loading) throws Exception {
        // Fails fast when the step before did not go to LoadingActivity, since every login path
        // passes through it.
        assertEquals(LoadingActivity.class.getName(), screen(loading));
        return next(start(loading));
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() throws Exception {
        Activity login = start(new Intent(app(), SMSLoginActivity.class));
        // The register link on the login screen must open SMSRegistActivity.
        login.findViewById(R.id.tv_regist).performClick();
        Activity reg = start(next(login));
        assertTrue(reg instanceof SMSRegistActivity);
        type(reg, R.id.edit_nr_number, "13800000001");
        // Requests a code. Success is awaited through the toast because the answer arrives
        // asynchronously.
        reg.findViewById(R.id.btn_nr_ms).performClick();
        assertTrue(until(() -> toast(R.string.code_has_send)));
        // Once a code has been sent, the password fields are shown.
        assertTrue(reg.findViewById(R.id.ed_psw_1).isShown());
        type(reg, R.id.edit_nr_code, code("13800000001"));
        type(reg, R.id.ed_psw_1, "secret1");
        type(reg, R.id.ed_psw_2, "secret1");
        reg.findViewById(R.id.bt_regist_ok).performClick();
        Intent next = through(next(reg));
        assertEquals(GuestActivity.class.getName(), screen(next));
        // A fresh account has no device, and the guest screen is told so through login_no_dev.
        assertTrue(next.getBooleanExtra("login_no_dev", false));
        // The account name is stored under _userI, and the password under the phone number
        // followed by _passW.
        assertEquals("13800000001@zendatro.com.cn", SPUtils.getAccountString(app(), "_userI"));
        assertEquals("secret1", SPUtils.getAccountString(app(), "13800000001_passW"));
        assertTrue((Boolean) SPUtils.get(app(), "isNewLogin", false));

        // A second registration of the same number is refused as soon as a code is requested.
        reg = start(new Intent(app(), SMSRegistActivity.class));
        type(reg, R.id.edit_nr_number, "13800000001");
        reg.findViewById(R.id.btn_nr_ms).performClick();
        assertTrue(until(() -> toast(R.string.phone_has_registered)));
    }

    @Test
    public void logInRefusesAWrongPasswordAndAnUnknownNumber() throws Exception {
        // signIn leaves the number behind, so the login screen opens with it filled in.
        signIn("13800000002");
        Activity login = start(new Intent(app(), SMSLoginActivity.class));
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.edit_nr_number)).getText().toString());
        type(login, R.id.edit_nr_psw, "wrong12");
        // On this screen btn_nr_ms is the login button. A wrong password passes through
        // LoadingActivity and lands back on the login screen.
        login.findViewById(R.id.btn_nr_ms).performClick();
        assertEquals(SMSLoginActivity.class.getName(), screen(through(next(login))));
        assertTrue(toast(R.string.psw_error));
        // A failed login clears isNewLogin, which signIn had set to true.
        assertFalse((Boolean) SPUtils.get(app(), "isNewLogin", true));

        login = start(new Intent(app(), SMSLoginActivity.class));
        type(login, R.id.edit_nr_number, "13800000099");
        type(login, R.id.edit_nr_psw, "secret1");
        login.findViewById(R.id.btn_nr_ms).performClick();
        assertEquals(SMSLoginActivity.class.getName(), screen(through(next(login))));
        assertTrue(toast(R.string.phone_not_registered));

        login = start(new Intent(app(), SMSLoginActivity.class));
        type(login, R.id.edit_nr_number, "13800000002");
        // signIn's password is pw followed by the phone number.
        type(login, R.id.edit_nr_psw, "pw13800000002");
        login.findViewById(R.id.btn_nr_ms).performClick();
        assertEquals(GuestActivity.class.getName(), screen(through(next(login))));
    }

    @Test
    public void resetThePasswordAndLogInWithTheNewOne() throws Exception {
        signIn("13800000003");
        Activity login = start(new Intent(app(), SMSLoginActivity.class));
        login.findViewById(R.id.tv_forget_psw).performClick();
        Activity reset = start(next(login));
        assertTrue(reset instanceof SMSFogortActivity);
        // The code is requested without typing a number, because signIn already left the number
        // behind.
        reset.findViewById(R.id.btn_nrp_gn).performClick();
        assertTrue(until(() -> toast(R.string.code_succ)));
        String code = code("13800000003");
        // Makes a wrong code by raising the first digit by one modulo 10, so 4821 becomes 5821 and
        // 9821 becomes 0821; the result always differs from the real code.
        type(reset, R.id.edit_nrp_num, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        type(reset, R.id.edit_nrp_psw1, "newpass");
        type(reset, R.id.edit_nrp_psw2, "newpass");
        reset.findViewById(R.id.btn_nrp_gs).performClick();
        assertTrue(until(() -> toast(R.string.error_verify_code)));
        // The real code then succeeds on the same screen, and the new password replaces the stored
        // one.
        type(reset, R.id.edit_nrp_num, code);
        reset.findViewById(R.id.btn_nrp_gs).performClick();
        assertEquals(GuestActivity.class.getName(), screen(through(next(reset))));
        assertEquals("newpass", SPUtils.getAccountString(app(), "13800000003_passW"));
    }

    @Test
    public void setTheNicknameAfterRegistering() throws Exception {
        signIn("13800000004");
        // Opening LoadingActivity with regist set to true sends a new account on to the nickname
        // screen.
        Intent loading = new Intent(app(), LoadingActivity.class).putExtra("phone", "13800000004")
                .putExtra("psw", "pw13800000004").putExtra("regist", true);
        Intent name = through(loading);
        assertEquals(SMSUserNameActivity.class.getName(), screen(name));
        Activity a = start(name);
        type(a, R.id.edit_name, "Bob");
        ((ViewGroup) a.findViewById(R.id.LinearLayout1)).getChildAt(2).performClick();
        assertEquals(GuestActivity.class.getName(), screen(through(next(a))));
        assertEquals("Bob", new JSONObject(admin("admin/acc?phone=13800000004")).getString("accName"));
    }

    @Test
    public void editAndSaveTheAccount() throws Exception {
        signIn("13800000005");
        // EXTRA 1 opens the account screen. The AccAndSecFragment in container holds the edits
        // until back is pressed.
        Activity more = start(new Intent(app(), MoreSetActivity.class).putExtra(MoreSetActivity.EXTRA, 1));
        RecyclerView rows = more.findViewById(R.id.recyclerView);
        AccAndSecFragment f = (AccAndSecFragment) ((FragmentActivity) more).getSupportFragmentManager().findFragmentById(R.id.container);
        // Row 5 opens SMSFogortActivity with the account's number, to change the password.
        rows.getChildAt(5).performClick();
        Intent change = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(SMSFogortActivity.class.getName(), screen(change));
        assertEquals("13800000005", change.getStringExtra("number"));
        // Row 1 edits the nickname and row 3 the email, each through a dialog with editText1 and a
        // positive button.
        rows.getChildAt(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("Alice");
        d.findViewById(R.id.dialog_positive).performClick();
        rows.getChildAt(3).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("alice@mail.example");
        d.findViewById(R.id.dialog_positive).performClick();
        // Row 2 opens a popup, where bw_item_two picks the second gender entry.
        rows.getChildAt(2).performClick();
        Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.bw_item_two).performClick();
        rows.getChildAt(0).performClick();
        Bitmap head = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        head.eraseColor(0xffff0000);
        // A camera result carrying a 60 by 60 red bitmap in data is fed to the fragment as the new
        // head image. getChangeInfo then reports unsaved changes.
        f.onActivityResult(HeadImagePopWin.REQUEST_CAMERA, Activity.RESULT_OK, new Intent().putExtra("data", head));
        assertTrue(f.getChangeInfo());

        // Back with unsaved changes asks for confirmation. The positive button saves, finishes the
        // screen and sets UPDATE_INTERAC_SQUAR as the result.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(until(more::isFinishing));
        assertEquals(MoreSetActivity.UPDATE_INTERAC_SQUAR, Shadows.shadowOf(more).getResultCode());
        JSONObject doc = new JSONObject(admin("admin/acc?phone=13800000005"));
        assertEquals("Alice", doc.getString("accName"));
        assertEquals("alice@mail.example", doc.getString("email"));
        assertEquals(app().getResources().getStringArray(R.array.gender)[1], doc.getString("gender"));

        // Deleting the saved head image and reopening the screen shows that the image is fetched
        // again.
        File saved = new File(Config.getAppFilePath(Config.imagePath, "13800000005"));
        assertTrue(saved.delete());
        more = start(new Intent(app(), MoreSetActivity.class).putExtra(MoreSetActivity.EXTRA, 1));
        assertTrue(until(saved::exists));
        // Row 1 shows the saved nickname, and row 4 shows the phone number.
        TextView name = ((RecyclerView) more.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.tv_acc_value);
        assertEquals("Alice", name.getText().toString());
        TextView phone = ((RecyclerView) more.findViewById(R.id.recyclerView)).getChildAt(4).findViewById(R.id.tv_acc_value);
        assertEquals("13800000005", phone.getText().toString());
    }

    @Test
    public void signOutReturnsToLoginAndANewStartGoesToLogin() throws Exception {
        String account = signIn("13800000006");
        // Registers a push id and marks it bound, so sign-out has a binding to remove.
        HttpUtils.newInstance(app()).sendPushPara("rid-6");
        SPUtils.setBindPushBoolean(app(), true);
        Activity more = start(new Intent(app(), MoreSetActivity.class).putExtra(MoreSetActivity.EXTRA, 1));
        more.findViewById(R.id.btn_signout).performClick();
        assertEquals(SMSLoginActivity.class.getName(), screen(next(more)));
        // After sign-out, the server's bound list no longer contains the account.
        assertFalse(admin("admin/push/bound").contains(account));
        assertFalse((Boolean) SPUtils.get(app(), "isNewLogin", true));
        // A fresh launch now starts at the login screen.
        assertEquals(SMSLoginActivity.class.getName(), screen(next(launch())));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // EXTRA 2 opens the about screen, which shows v followed by the package's versionName.
        Activity about = start(new Intent(app(), MoreSetActivity.class).putExtra(MoreSetActivity.EXTRA, 2));
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.tv_app_ver)).getText().toString());
    }

    @Test
    public void harmlessMistakesAreRefusedWithTheirMessage() throws Exception {
        Activity reg = start(new Intent(app(), SMSRegistActivity.class));
        // A seven-digit number is refused before any request is made.
        type(reg, R.id.edit_nr_number, "1380000");
        reg.findViewById(R.id.btn_nr_ms).performClick();
        assertTrue(toast(R.string.input_11phone));
        type(reg, R.id.edit_nr_number, "13800000007");
        // Any code passes this local check, and the missing password is reported first.
        type(reg, R.id.edit_nr_code, "123456");
        reg.findViewById(R.id.bt_regist_ok).performClick();
        assertTrue(toast(R.string.input_psw));
        type(reg, R.id.ed_psw_1, "secret1");
        type(reg, R.id.ed_psw_2, "secret2");
        reg.findViewById(R.id.bt_regist_ok).performClick();
        assertTrue(toast(R.string.psw_not_match));
        // None of the refusals started another screen.
        assertNull(Shadows.shadowOf(reg).getNextStartedActivity());
    }
}
