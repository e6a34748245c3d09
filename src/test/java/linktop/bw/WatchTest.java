/*
 * Drives the watch screens end to end under Robolectric: each test signs in its own phone number,
 * starts an activity, clicks its views and follows the intent it launches with nextStarted. It
 * then checks the result on the server through the cloud's admin routes and in the app's static
 * BearApplication.deviceId. Steps that wait on a network answer go through until, while plain view
 * changes are asserted at once. Because every test uses its own account number and watch ID, the
 * records a test reads are the ones it created.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendatro.newbonbonbear.R;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import linktop.bw.activity.AddNewDeviceActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.InputVerifyCodeActivity;
import linktop.bw.activity.LoadingActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SetRelationActivity;
import linktop.bw.uis.CustomViewPager;
import utils.common.SPUtils;

/** Watches: guest mode, adding a watch by ID or QR code, following, relation. */
public class WatchTest extends AppTest {

    /**
     * Reads one watch's record as JSON; the tests look at its admin, sim, doc and members fields.
     * The same admin route, called with akey, qr or sim as well, sets a watch up before a test.
     */
    static JSONObject watch(String id) throws Exception {
        return new JSONObject(admin("admin/watch?id=" + id));
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so callers always get a String to
     * compare.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the add screen, switches it to entry by ID and fills the ID and akey fields before
     * pressing next. It returns the activity so callers can read a field error or the next started
     * intent.
     */
    static AddNewDeviceActivity addScreenById(String id, String akey) throws Exception {
        AddNewDeviceActivity add = (AddNewDeviceActivity) start(new Intent(app(), AddNewDeviceActivity.class));
        add.findViewById(R.id.radio1).performClick();
        // Runs the main-thread work queued by the radio click before the fields are filled and
        // next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) add.findViewById(R.id.et_devid)).getEditText().setText(id);
        ((TextInputLayout) add.findViewById(R.id.et_akey)).getEditText().setText(akey);
        add.findViewById(R.id.next).performClick();
        return add;
    }

    /**
     * With no watch on the account, LoadingActivity routes to GuestActivity, whose pager has four
     * tabs.
     */
    @Test
    public void accountWithoutWatchLandsInGuestModeWhoseButtonOpensTheAddScreen() throws Exception {
        signIn("13555010001");
        Intent guest = nextStarted(start(new Intent(app(), LoadingActivity.class)));
        assertEquals(GuestActivity.class.getName(), guest.getComponent().getClassName());
        Activity g = start(guest);
        assertEquals(4, ((CustomViewPager) g.findViewById(R.id.tabs_viewPager)).getAdapter().getCount());
        g.findViewById(R.id.btn_add_watch).performClick();
        assertEquals(AddNewDeviceActivity.class.getName(), nextStarted(g).getComponent().getClassName());
        // signed out, the button only closes guest mode
        SPUtils.put(app(), "isNewLogin", false);
        // With isNewLogin stored as false, the same button finishes the guest screen and starts
        // nothing.
        g.findViewById(R.id.btn_add_watch).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void bindByIdMakesTheAccountTheWatchsAdmin() throws Exception {
        String account = signIn("13555010002");
        admin("admin/watch?id=c5a01002&akey=a5a01002");
        // An empty ID is refused on the form itself: the ID field gets a non-empty error text.
        AddNewDeviceActivity add = addScreenById("", "a5a01002");
        assertTrue(String.valueOf(((TextInputLayout) add.findViewById(R.id.et_devid)).getError()).length() > 0);
        // A pair the server never set up ends in the error_qrcode toast; until polls because the
        // answer comes back asynchronously.
        addScreenById("c5a09999", "a5a09999");
        assertTrue(until(() -> ShadowToast.showedToast(app().getString(R.string.error_qrcode))));

        // This watch was created with an akey but no SIM, so a SIM dialog must appear before
        // binding finishes.
        add = addScreenById("c5a01002", "a5a01002");
        // the watch has no SIM number yet: it is asked for first
        assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText1) != null));
        Dialog sim = ShadowDialog.getLatestDialog();
        ((EditText) sim.findViewById(R.id.editText1)).setText("13555019002");
        sim.findViewById(R.id.dialog_positive).performClick();
        Intent rel = nextStarted(add);
        assertEquals(SetRelationActivity.class.getName(), rel.getComponent().getClassName());
        assertEquals("c5a01002", rel.getStringExtra("devid"));
        // The server now holds the account as admin twice, in the admin field and in adminacc
        // inside the doc JSON string, along with the SIM typed into the dialog.
        JSONObject w = watch("c5a01002");
        assertEquals(account, w.getString("admin"));
        assertEquals("13555019002", w.getString("sim"));
        assertEquals(account, new JSONObject(w.getString("doc")).getString("adminacc"));
        // Binding also makes the new watch the app's current device.
        assertEquals("c5a01002", BearApplication.deviceId);
    }

    @Test
    public void bindByQrFrameFromTheCamera() throws Exception {
        String account = signIn("13555010003");
        // This watch has a SIM and is matched by its QR text, so binding skips the SIM dialog.
        admin("admin/watch?id=c5a01003&qr=BB-QR-5a01003&sim=13555019003");
        // Grants the runtime permissions, the camera among them, before the scan button is
        // pressed.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS);
        AddNewDeviceActivity add = (AddNewDeviceActivity) start(new Intent(app(), AddNewDeviceActivity.class));
        add.findViewById(R.id.btn_scan).performClick();
        Intent scan = nextStarted(add);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity capture = start(scan);

        // Renders the QR text into a 240 by 240 ARGB frame, opaque black for set modules and white
        // otherwise, stored row by row: the module at x=3, y=2 lands at index 2*240+3 = 483.
        BitMatrix m = new QRCodeWriter().encode("BB-QR-5a01003", BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) px[y * 240 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        // Hands the frame to CameraManager.get() as a camera picture, which lets the capture
        // screen decode it and finish.
        CameraManager.get().offerImage(px, 240, 240);
        assertTrue(until(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent data = shadowOf(capture).getResultIntent();
        assertEquals("BB-QR-5a01003", data.getStringExtra("result"));

        // Robolectric does not pass the capture screen's result back by itself; receiveResult
        // delivers the same intent, result code and data to the add screen's onActivityResult.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, data);
        assertEquals(SetRelationActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        assertEquals(account, watch("c5a01003").getString("admin"));
    }

    @Test
    public void bindingHelpLinkOpensThePageFromTheAssets() throws Exception {
        signIn("13555010009");
        Activity add = start(new Intent(app(), AddNewDeviceActivity.class));
        add.findViewById(R.id.tv_qr_explain).performClick();
        Intent help = nextStarted(add);
        assertEquals(MoreSetActivity.class.getName(), help.getComponent().getClassName());
        Activity more = start(help);
        // The help screen loads a page from the app's assets in its WebView.
        String url = shadowOf((WebView) more.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/qr_questions.html", url);
        String page = new String(app().getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes(), "UTF-8");
        assertTrue(page.contains("akey") && page.contains("验证码"));
        more.finish();
        add.finish();
    }

    @Test
    public void secondAccountFollowsWithTheCodeSentToTheAdmin() throws Exception {
        // The first account owns the watch; signing in the second makes it the current account and
        // the follower.
        signInWithWatch("13555010004", "c5a01004");
        String follower = signIn("13555010005");
        AddNewDeviceActivity add = addScreenById("c5a01004", "a5a01004");
        // Waits for a visible dialog whose message is msg_follow_dev, since the latest dialog may
        // still be an older one.
        assertTrue(until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : d.findViewById(R.id.dialog_message);
            return msg != null && d.isShowing() && msg.getText().toString().equals(app().getString(R.string.msg_follow_dev));
        }));
        Dialog follow = ShadowDialog.getLatestDialog();
        follow.findViewById(R.id.dialog_positive).performClick();
        Intent verify = nextStarted(add);
        assertEquals(InputVerifyCodeActivity.class.getName(), verify.getComponent().getClassName());

        Activity v = start(verify);
        // The follow code is sent by text to the admin's phone, not the follower's; polls until a
        // text mentioning follow arrives there.
        assertTrue(until(() -> new JSONArray(admin("admin/sms?phone=13555010004")).toString().contains("follow")));
        JSONArray sms = new JSONArray(admin("admin/sms?phone=13555010004"));
        // Takes the newest text and keeps its first six-digit group: "follow code 482913, valid"
        // gives "482913". A text whose first digits are not six in a row stays unchanged.
        String code = sms.getString(sms.length() - 1).replaceAll("^\\D*(\\d{6}).*$", "$1");
        EditText et = v.findViewById(R.id.et_verify_code);
        // Picks a wrong code that can never equal the real one: 000000, or 111111 when the real
        // code is 000000.
        et.setText(code.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.next).performClick();
        assertTrue(until(() -> ShadowToast.showedToast(app().getString(R.string.error_verify_code))));
        // A rejected code must leave the watch's members unchanged.
        assertFalse(watch("c5a01004").getJSONObject("members").has(follower));

        et.setText(code);
        v.findViewById(R.id.next).performClick();
        Intent rel = nextStarted(v);
        assertEquals(SetRelationActivity.class.getName(), rel.getComponent().getClassName());
        assertTrue(watch("c5a01004").getJSONObject("members").has(follower));
        // Following switches the app to the followed watch.
        assertEquals("c5a01004", BearApplication.deviceId);
    }

    @Test
    public void settingTheRelationStoresItAndOpensTheMainScreen() throws Exception {
        String account = signInWithWatch("13555010006", "c5a01006");
        // TYPE_NO_BACK is passed as typeIntent, the extra the relation screen reads.
        Activity rel = start(new Intent(app(), SetRelationActivity.class).putExtra("devid", "c5a01006")
                .putExtra("typeIntent", SetRelationActivity.TYPE_NO_BACK));
        rel.findViewById(R.id.cb_mom).performClick();
        assertEquals(app().getString(R.string.mom), ((TextView) rel.findViewById(R.id.tv_relation)).getText().toString());
        rel.findViewById(R.id.btn_other).performClick();
        // btn_other saves the chosen relation and moves on to the main screen.
        assertEquals(MainActivity.class.getName(), nextStarted(rel).getComponent().getClassName());
        // The relation is stored twice: in the watch's members map keyed by the account, and on
        // the phone per account and watch.
        assertEquals(app().getString(R.string.mom), watch("c5a01006").getJSONObject("members").getString(account));
        assertEquals(app().getString(R.string.mom), SPUtils.getUserNDevRelation(app(), account, "c5a01006", ""));
    }

    @Test
    public void newStartWithWatchesOpensTheMainScreenWithTheSavedWatch() throws Exception {
        signInWithWatch("13555010007", "c5a01007");
        admin("admin/watch?id=c5a01008&akey=a5a01008&sim=13555019008");
        // Binds a second watch straight through HttpUtils, without the add screen, and gives it a
        // name.
        utils.nets.HttpUtils.newInstance(app()).bindByPid("c5a01008", "a5a01008");
        MainScreenTest.name("c5a01008", "Max");
        // Saves c5a01008 as the current watch, then clears the static deviceId the way a new
        // process would start.
        BearApplication.getInstance().setCurrentDevice("c5a01008");
        BearApplication.deviceId = "";
        Intent main = nextStarted(start(new Intent(app(), LoadingActivity.class)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // LoadingActivity restores the saved watch, not the first one bound, before opening the
        // main screen.
        assertEquals("c5a01008", BearApplication.deviceId);
        Activity shown = start(main);
        assertTrue(until(() -> MainScreenTest.leftText(shown).equals("Max")));
    }
}
