/*
 * Drives the settings tab and the screens it opens: device management, device info with its QR
 * code, the kid's profile and the new-SIM window raised by a push. The tests check each action
 * against the test server's record of the watch, the SMS the phone sends, or what the app keeps
 * locally. `settingsTab` rebuilds the main screen from launch and lets its start-up requests
 * settle. `rows` and `open` then reach the setting rows by the index constants imported from
 * `SettingFragment`. Popup and dialog helpers wait for the newest window before tapping, because
 * the app opens them after asynchronous work.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static linktop.bw.fragment.SettingFragment.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;
import com.zxing.view.ModifySimCodeWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import linktop.bw.activity.BabyInfoActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.DevInfoActivity;
import linktop.bw.activity.DevManageActivity;
import linktop.bw.activity.GuestActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.SetTimeActivity;
import linktop.bw.uis.ReboundScrollView;
import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.nets.GetProfileRunnable;
import utils.nets.HttpUtils;

/** Watch settings: the settings tab, device management, device info and QR, the kid's profile. */
public class SettingsTest extends AppTest {

    /**
     * `String.valueOf` turns "no toast yet" into "null", so waits that compare texts never throw.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static JSONObject watch(String id) throws Exception {
        // Reads the server's view of the watch: settings applied, commands, counters such as
        // finds, and the power state.
        return new JSONObject(admin("admin/settings?id=" + id));
    }

    /** Waits for the dialog on screen and taps its positive button. */
    static void ok() throws Exception {
        // Some dialogs appear only after a request returns, so this waits for a shown dialog
        // before tapping it.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    /** Waits for the bottom window and taps its item. */
    static void pick(int item) throws Exception {
        assertTrue(until(() -> popup() != null && popup().isShowing()));
        // Bottom windows are popup windows, not dialogs, so their items are found in the popup's
        // content view.
        popup().getContentView().findViewById(item).performClick();
    }

    static PopupWindow popup() {
        return shadowOf((Application) app()).getLatestPopupWindow();
    }

    /**
     * Depth-first search that tests the view itself before its children. It returns the first
     * match, or null.
     */
    static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), p);
            if (t != null) return t;
        }
        return null;
    }

    static View clickable(View v) {
        // A row's listener may sit on the row or on a nested view. This returns the first view, in
        // depth-first order, that has a click listener.
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /** Grants what the app asks for before it takes a portrait. */
    static void grantPermissions() {
        // Granted up front, so taking a portrait does not stop at a permission request that
        // nothing would answer.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The main screen of the signed-in account, on its settings tab. */
    static MainActivity settingsTab() throws Exception {
        while (shadowOf((Application) app()).getNextStartedActivity() != null) ;
        // The loop above empties the queue of started activities, so `nextStarted` returns the
        // main screen opened by this launch and not an older start.
        MainActivity main = (MainActivity) start(nextStarted(launch()));
        // the start's own requests (and their toasts) settle first
        for (int i = 0; i < 10; i++, Thread.sleep(30)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.tab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static ViewGroup rows(Activity main) {
        // The setting rows are the first child of the screen's `ReboundScrollView`. Row indexes
        // follow the `ITEM_` constants.
        return (ViewGroup) ((ViewGroup) find(main.getWindow().getDecorView(), v -> v instanceof ReboundScrollView)).getChildAt(0);
    }

    /** Taps the settings row and starts the screen it opens. */
    static Activity open(MainActivity main, int item) throws Exception {
        // Taps the row's click target, then starts the activity the tap requested and returns it.
        clickable(rows(main).getChildAt(item)).performClick();
        return start(nextStarted(main));
    }

    /**
     * Every row must be visible unless its index is listed. The failure message names the row
     * index.
     */
    static void assertRows(ViewGroup rows, int... hidden) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            boolean h = false;
            for (int x : hidden) h |= x == i;
            assertEquals("row " + i, h ? View.GONE : View.VISIBLE, rows.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void settingsTabShowsTheRowsOfTheWatchModelAndOpensTheirScreens() throws Exception {
        signInWithWatch("13620000001", "c6f20001");
        // A second watch is created and bound to the same account. Clearing the device list makes
        // the next start load both watches.
        admin("admin/watch?id=c5a20001&akey=a5a20001&sim=13620009001");
        HttpUtils.newInstance(app()).bindByPid("c5a20001", "a5a20001");
        DevListUtil.getInstance().clear();
        MainActivity main = settingsTab();
        ViewGroup rows = rows(main);
        // The tab has 15 rows. For this watch's model only remote upgrade is hidden.
        assertEquals(15, rows.getChildCount());
        assertRows(rows, ITEM_REMOTE_UPGRADE);
        Object[][] screens = {{ITEM_HEADER, BabyInfoActivity.class}, {ITEM_GUARDIAN, MemberActivity.class},
                {ITEM_CONTACTS, ContactsActivity.class}, {ITEM_DEV_MANAGEMENT, DevManageActivity.class}};
        for (Object[] s : screens) {
            clickable(rows.getChildAt((Integer) s[0])).performClick();
            assertEquals(((Class<?>) s[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        ((ViewGroup) rows.getChildAt(ITEM_HEADER)).getChildAt(2).performClick();
        assertEquals(DevInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // the other watch of the popup is of a model without alarms, class time, finding or rewards
        assertTrue(until(() -> DevListUtil.getInstance().deviceMap.containsKey("c5a20001")));
        main.findViewById(R.id.tab0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.text_left).performClick();
        ListView list = popup().getContentView().findViewById(R.id.listView1);
        // The popup lists both watches. `other` picks the index of the one not currently selected.
        int other = BearApplication.deviceId.equals("c6f20001") ? 1 : 0;
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        assertTrue(until(() -> "c5a20001".equals(BearApplication.deviceId)));
        main.findViewById(R.id.tab3).performClick();
        // Switching watches rebuilds the rows, and hiding the award row is the last change to wait
        // for.
        assertTrue(until(() -> rows.getChildAt(ITEM_AWARD).getVisibility() == View.GONE));
        assertRows(rows, ITEM_REMOTE_UPGRADE, ITEM_ALARM_CLOCK, ITEM_SCHOOL_TIME,
                ITEM_SEARCH_DEV, ITEM_AWARD);
    }

    @Test
    public void remoteUpgradeShowsForItsModelAndTheWatchTakesTheNewSoftware() throws Exception {
        signInWithWatch("13620000002", "ccf20002");
        // The server holds hardware H1 and software S1 but no newer version yet.
        admin("admin/settings?id=ccf20002&hw=H1&sw=S1");
        MainActivity main = settingsTab();
        ViewGroup rows = rows(main);
        assertRows(rows, ITEM_AWARD);
        clickable(rows.getChildAt(ITEM_REMOTE_UPGRADE)).performClick();
        ok();
        // With no newer version the command is refused with a version toast, and the software
        // stays S1.
        assertTrue(until(() -> toast().equals("版本号不正确")));
        assertEquals("S1", watch("ccf20002").getString("sw"));

        admin("admin/settings?id=ccf20002&latest=S2");
        clickable(rows.getChildAt(ITEM_REMOTE_UPGRADE)).performClick();
        ok();
        assertTrue(until(() -> toast().equals("命令下发成功")));
        // Once a newer version S2 exists, the command succeeds and the watch reports S2.
        assertEquals("S2", watch("ccf20002").getString("sw"));
    }

    @Test
    public void findAndPowerOffReachTheWatchOnlineOrBySms() throws Exception {
        // `cmd=0` is set before sign-in, so the profile loaded at start allows commands by SMS.
        admin("admin/watch?id=c6f20003&cmd=0");
        signInWithWatch("13620000003", "c6f20003");
        MainActivity main = settingsTab();
        ViewGroup rows = rows(main);
        clickable(rows.getChildAt(ITEM_SEARCH_DEV)).performClick();
        ok();
        // The find command reaches the online watch and raises its find counter to 1.
        assertTrue(until(() -> watch("c6f20003").getInt("finds") == 1));

        clickable(rows.getChildAt(ITEM_POWER_OFF)).performClick();
        ok();
        assertTrue(until(() -> toast().equals("命令下发成功")));
        assertEquals("off", watch("c6f20003").getString("power"));

        // switched off, the watch can't ring; in SMS command mode it is turned off by SMS
        clickable(rows.getChildAt(ITEM_SEARCH_DEV)).performClick();
        ok();
        // The watch is now off, so finding fails with a toast.
        assertTrue(until(() -> toast().equals(app().getString(R.string.find_dev_comm_failed))));
        clickable(rows.getChildAt(ITEM_POWER_OFF)).performClick();
        ok();
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // Powering off goes by SMS to the watch's SIM number, here the number it was signed in
        // with.
        assertEquals("POWER_OFF:NOW", sms.getText());
        assertEquals("13620000003", sms.getDestinationAddress());
        delivered(sms);
        assertTrue(until(() -> toast().equals("手表关机成功")));
    }

    /** The phone's SMS service reports the text delivered to the watch. */
    static void delivered(ShadowSmsManager.TextSmsParams sms) {
        // The delivery `PendingIntent`'s saved intent is sent as an ordered broadcast whose
        // initial result is `RESULT_OK`, so the app's receiver sees a successful delivery.
        Intent report = shadowOf(sms.getDeliveryIntent()).getSavedIntent();
        app().sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
    }

    @Test
    public void aWatchSwitchedToSmsCommandsOffersItsVolumeAfterTheNextStart() throws Exception {
        signInWithWatch("13620000013", "c6f20013");
        new GetProfileRunnable(app(), "c6f20013").run();
        // Before the change the profile reports `cmd` 1.
        assertEquals(1, BearApplication.getInstance().getProfile("c6f20013").getCmd());
        admin("admin/watch?id=c6f20013&cmd=0");
        // the watch's profile is read again, as each start does
        new GetProfileRunnable(app(), "c6f20013").run();
        Activity dm = open(settingsTab(), ITEM_DEV_MANAGEMENT);
        // After the profile is read again with `cmd` 0, device management offers the volume row.
        assertEquals(View.VISIBLE, dm.findViewById(R.id.dev_change_volume).getVisibility());
    }

    @Test
    public void timeFormatAndVolumeReachTheWatch() throws Exception {
        admin("admin/watch?id=c6f20004&cmd=0");
        signInWithWatch("13620000004", "c6f20004");
        MainActivity main = settingsTab();
        Activity dm = open(main, ITEM_DEV_MANAGEMENT);
        // Under SMS command mode the volume row is visible from the start.
        assertEquals(View.VISIBLE, dm.findViewById(R.id.dev_change_volume).getVisibility());
        dm.findViewById(R.id.dev_time_layout).performClick();
        pick(R.id.bw_item_two);
        // The second item selects the 12-hour format. The watch stores "12", and the screen's
        // label starts with it.
        assertTrue(until(() -> "12".equals(watch("c6f20004").getString("timeFormat"))));
        assertTrue(until(() -> text(dm, R.id.dev_manage_time).startsWith("12")));

        dm.findViewById(R.id.dev_change_volume).performClick();
        pick(R.id.bw_item_one);
        // The first volume item is stored as volume 6.
        assertTrue(until(() -> new JSONObject(admin("admin/loc/volume?id=c6f20004")).getInt("volume") == 6));

        // offline, the volume goes by SMS, and its report leaves the clock format as it is
        admin("admin/settings?id=c6f20004&online=0");
        dm.findViewById(R.id.dev_change_volume).performClick();
        pick(R.id.bw_item_two);
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // Offline, the second volume item goes out as an SMS.
        assertEquals("Volume:Reduce", sms.getText());
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        // Reporting the send intent as `RESULT_OK` produces the success toast. The clock label
        // keeps "12", which shows the report does not touch it.
        app().sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        assertTrue(until(() -> toast().equals("指令发送成功")));
        assertTrue(text(dm, R.id.dev_manage_time).startsWith("12"));
    }

    @Test
    public void modeCallerFilterUpdatesAndClockAreSavedAsTheWatchsSettings() throws Exception {
        signInWithWatch("13620000005", "ccf20005");
        MainActivity main = settingsTab();
        Activity dm = open(main, ITEM_DEV_MANAGEMENT);
        // a new watch works in interactive mode
        assertEquals(app().getString(R.string.nors_n), text(dm, R.id.tv_nors_mode));
        // The second item switches the watch to the mode shown as `nors_s`. The server stores mode
        // 1, and the watch document gets `cmd_mode` "1".
        dm.findViewById(R.id.dev_manage_mors).performClick();
        pick(R.id.bw_item_two);
        assertTrue(until(() -> watch("ccf20005").getInt("mode") == 1));
        assertTrue(until(() -> text(dm, R.id.tv_nors_mode).equals(app().getString(R.string.nors_s))));
        assertTrue(until(() -> new JSONObject(admin("admin/watch?id=ccf20005")).getString("doc").contains("\"cmd_mode\":\"1\"")));

        CompoundButton reject = dm.findViewById(R.id.reject_unfamiliar_call);
        CompoundButton upgrade = dm.findViewById(R.id.allow_upgrade);
        assertTrue(reject.isChecked() && upgrade.isChecked());
        reject.performClick();
        // Unticking reject stores `gs_refph` "0".
        assertTrue(until(() -> watch("ccf20005").getJSONObject("applied").optString("gs_refph").equals("0")));
        upgrade.performClick();
        // Unticking upgrade stores `gs_otaclose` "1", so the switch and the stored flag are
        // inverse. Both toggles are also recorded, which gives a list length of 2.
        assertTrue(until(() -> watch("ccf20005").getJSONObject("applied").optString("gs_otaclose").equals("1")));
        assertTrue(until(() -> watch("ccf20005").getJSONArray("list").length() == 2));

        dm.findViewById(R.id.dev_set_time).performClick();
        Activity clock = start(nextStarted(dm));
        assertTrue(clock instanceof SetTimeActivity);
        // The fields hold the calendar month from 1, so month "1" is passed to `Calendar` as 0
        // (January).
        String[] fields = {"2030", "1", "2", "3", "4", "5"};
        int[] ids = {R.id.et_year, R.id.et_month, R.id.et_day, R.id.et_hour, R.id.et_minute, R.id.et_second};
        for (int i = 0; i < ids.length; i++) ((EditText) clock.findViewById(ids[i])).setText(fields[i]);
        find(clock.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(app().getString(R.string.set_time_send))).performClick();
        assertTrue(toast(), until(clock::isFinishing));
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2030, 0, 2, 3, 4, 5);
        // `gs_date` is the local time in whole seconds since the epoch. Dividing by 1000 drops the
        // millisecond part that `Calendar` keeps from now.
        assertEquals(String.valueOf(c.getTimeInMillis() / 1000), watch("ccf20005").getJSONObject("applied").getString("gs_date"));

        // a new screen shows what was set
        Activity again = start(new Intent(app(), DevManageActivity.class));
        // A fresh screen reads back both unticked switches and the changed mode.
        assertFalse(((CompoundButton) again.findViewById(R.id.reject_unfamiliar_call)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.allow_upgrade)).isChecked());
        assertEquals(app().getString(R.string.nors_s), text(again, R.id.tv_nors_mode));
    }

    @Test
    public void theAppsSoundVibrationAndTrackSwitchesAreKeptForTheAccount() throws Exception {
        String account = signInWithWatch("13620000006", "c6f20006");
        Activity dm = start(new Intent(app(), DevManageActivity.class));
        // Without SMS command mode the volume row stays hidden.
        assertEquals(View.GONE, dm.findViewById(R.id.dev_change_volume).getVisibility());
        CompoundButton sound = dm.findViewById(R.id.dev_manage_voice);
        boolean on = sound.isChecked();
        sound.performClick();
        dm.findViewById(R.id.dev_manage_vibrate).performClick();
        dm.findViewById(R.id.dev_manage_line).performClick();
        // The sound switch is kept per account in local settings. Its row takes clicks only while
        // the sound is on.
        assertEquals(!on, SPUtils.getSysSetting(app(), account, "voice"));
        assertEquals(!on, dm.findViewById(R.id.item_voice).hasOnClickListeners());
        Activity again = start(new Intent(app(), DevManageActivity.class));
        assertEquals(!on, ((CompoundButton) again.findViewById(R.id.dev_manage_voice)).isChecked());
        assertEquals(((CompoundButton) dm.findViewById(R.id.dev_manage_vibrate)).isChecked(),
                ((CompoundButton) again.findViewById(R.id.dev_manage_vibrate)).isChecked());
        assertEquals(((CompoundButton) dm.findViewById(R.id.dev_manage_line)).isChecked(),
                ((CompoundButton) again.findViewById(R.id.dev_manage_line)).isChecked());
    }

    @Test
    public void unbindingAWatchLeavesTheOtherOneAndTheLastReturnsToGuestMode() throws Exception {
        signInWithWatch("13620000007", "c6f20007");
        admin("admin/watch?id=c6f20012&akey=a6f20012");
        HttpUtils.newInstance(app()).bindByPid("c6f20012", "a6f20012");
        // The second watch gets `gs_refph` on, to show later that unbinding the first watch leaves
        // it untouched.
        com.zendatro.csslibrary.CssHttpUtils.getInstance(app()).putGeneralSet("c6f20012",
                new com.zendatro.csslibrary.GeneralSetting().new GS4("gs_refph", true));
        DevListUtil.getInstance().clear();
        MainActivity main = settingsTab();
        assertTrue(until(() -> DevListUtil.getInstance().deviceMap.size() == 2));
        Activity dm = open(main, ITEM_DEV_MANAGEMENT);
        dm.findViewById(R.id.dev_manage_unbind).performClick();
        ok();
        assertTrue(until(dm::isFinishing));
        // Unbinding finishes with `REMOVE_DEV` and selects the remaining watch.
        assertEquals(DevManageActivity.REMOVE_DEV, shadowOf(dm).getResultCode());
        assertEquals("c6f20012", BearApplication.deviceId);
        // The unbound watch loses its admin and is sent a RESET command.
        assertEquals("", new JSONObject(admin("admin/watch?id=c6f20007")).getString("admin"));
        assertTrue(until(() -> watch("c6f20007").getJSONArray("commands").toString().contains("RESET")));
        assertEquals("1", watch("c6f20012").getJSONObject("applied").getString("gs_refph"));
        // its reset document is uploaded; a new start lists only the watch still bound
        assertTrue(until(() -> new JSONObject(admin("admin/watch?id=c6f20007")).getString("doc").contains("\"cmt\":\"0\"")));
        DevListUtil.getInstance().clear();
        main = settingsTab();
        assertTrue(until(() -> DevListUtil.getInstance().pidList.contains("c6f20012")));
        assertEquals("[c6f20012]", DevListUtil.getInstance().pidList.toString());

        dm = open(main, ITEM_DEV_MANAGEMENT);
        dm.findViewById(R.id.dev_manage_unbind).performClick();
        ok();
        // Unbinding the last watch opens the guest screen.
        assertEquals(GuestActivity.class.getName(), nextStarted(dm).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceInfoShowsTheIdVersionsSimAndQrAndSavesTheQr() throws Exception {
        signInWithWatch("13620000008", "c6f20008");
        // while the cloud has no QR code for the watch there is none to show
        assertTrue(until(() -> DevListUtil.getInstance().deviceMap.containsKey("c6f20008")));
        start(new Intent(app(), DevInfoActivity.class));
        // With no QR code stored, the info screen shows a server error toast.
        assertTrue(until(() -> toast().equals("服务器异常")));
        admin("admin/watch?id=c6f20008&qr=BB-QR-6f20008");
        admin("admin/settings?id=c6f20008&hw=H2&sw=S3");
        MainActivity main = settingsTab();
        ((ViewGroup) rows(main).getChildAt(ITEM_HEADER)).getChildAt(2).performClick();
        Activity info = start(nextStarted(main));
        assertEquals("c6f20008", text(info, R.id.tv_pid));
        assertEquals("13620000008", text(info, R.id.tv_sim_code));
        // The version row shows hardware and software joined by "/".
        assertTrue(until(() -> text(info, R.id.tv_dev_hard_ver).equals("H2/S3")));
        ImageView qr = info.findViewById(R.id.barcode_image);
        assertTrue(until(() -> qr.getDrawable() != null));
        // The QR code fetched for the screen is also stored on the watch's device-list entry.
        assertEquals("BB-QR-6f20008", DevListUtil.getInstance().deviceMap.get("c6f20008").getQrCode());

        // A mounted external storage state is needed for the save to write the file.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        qr.performClick();
        pick(R.id.bw_item_one);
        assertEquals("图片保存成功", toast());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "BonBonBear/c6f20008.png").length() > 0);
    }

    @Test
    public void theKidsProfileIsEditedAndSaved() throws Exception {
        signInWithWatch("13620000010", "c6f20010");
        MainActivity main = settingsTab();
        Activity baby = open(main, ITEM_HEADER);
        baby.findViewById(R.id.babyinfo_nicknamelayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.et_name);
        name.setText("Annabella");
        // The name field keeps at most five characters, so "Annabella" becomes "Annab".
        assertEquals("Annab", name.getText().toString());
        name.setText("Amy");
        d.findViewById(R.id.dialog_positive).performClick();
        baby.findViewById(R.id.babyinfo_sex_layout).performClick();
        pick(R.id.bw_item_two);
        assertEquals(app().getString(R.string.girl), text(baby, R.id.babyinfo_tv_sex));
        grantPermissions();
        baby.findViewById(R.id.babyinfo_image_headimage).performClick();
        pick(R.id.bw_item_one);
        Intent camera = shadowOf(baby).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffff0000);
        // A red 320×240 bitmap is returned in the "data" extra, as a camera's small capture result
        // would be.
        shadowOf(baby).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        baby.findViewById(R.id.babyinfo_btn_save).performClick();
        assertTrue(until(baby::isFinishing));
        // Saving finishes with code 99. The server's name, the document's name and sex, and the
        // uploaded portrait (`img_r`) are checked next.
        assertEquals(99, shadowOf(baby).getResultCode());
        assertTrue(until(() -> watch("c6f20010").getString("name").equals("Amy")));
        JSONObject doc = new JSONObject(new JSONObject(admin("admin/watch?id=c6f20010")).getString("doc"));
        assertTrue(doc.toString(), doc.getString("devName").equals("Amy") && doc.getString("sex").equals(app().getString(R.string.girl)));
        assertNotNull(HttpUtils.newInstance(app()).downloadFile("c6f20010", doc.getString("img_r")));

        // The profile's result is delivered to the main screen, which should then show the new
        // name and portrait in the header row.
        shadowOf(main).receiveResult(new Intent(app(), BabyInfoActivity.class), 99, shadowOf(baby).getResultIntent());
        assertTrue(until(() -> ((TextView) ((ViewGroup) ((ViewGroup) rows(main).getChildAt(0)).getChildAt(1)).getChildAt(0))
                .getText().toString().equals("Amy")));
        assertTrue(((ImageView) ((ViewGroup) rows(main).getChildAt(0)).getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void aNewGradeOrPortraitAloneIsOfferedForSavingWhenTheProfileIsLeft() throws Exception {
        signInWithWatch("13620000012", "c6f20012");
        Activity baby = start(new Intent(app(), BabyInfoActivity.class));
        baby.findViewById(R.id.babyinfo_gradelayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.baby_grade_edt)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.dialog_positive).performClick();
        assertEquals("一年级", text(baby, R.id.babyinfo_tv_grade));
        // A changed grade alone makes the back key ask to save instead of leaving.
        baby.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(baby.isFinishing());
        assertEquals("您的宝贝信息已改变，是否保存？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        Activity portrait = start(new Intent(app(), BabyInfoActivity.class));
        grantPermissions();
        portrait.findViewById(R.id.babyinfo_image_headimage).performClick();
        pick(R.id.bw_item_one);
        Intent camera = shadowOf(portrait).getNextStartedActivity();
        shadowOf(portrait).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        // A new portrait alone makes the back button ask as well.
        portrait.findViewById(R.id.text_left).performClick();
        assertFalse(portrait.isFinishing());
        assertEquals("您的宝贝信息已改变，是否保存？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void aNewSimNumberFromThePushIsSaved() throws Exception {
        signInWithWatch("13620000011", "c6f20011");
        admin("admin/watch?id=c6f20011&qr=BB-QR-6f20011");
        // `isShown` is static, so it is reset in case an earlier test left it set.
        ModifySimCodeWindow.isShown = false;
        MainActivity main = (MainActivity) start(nextStarted(launch()));
        String rid = cn.jpush.android.api.JPushInterface.getRegistrationID(app());
        // The push is sent only after the server has this device's registration ID bound.
        assertTrue(until(() -> admin("admin/push/bound").contains(rid)));
        admin("admin/push?dev=c6f20011&op=new_sim_loc&title=SIM&description=new%20SIM");
        assertTrue(until(() -> ModifySimCodeWindow.isShown));
        View window = null;
        // The SIM window is added straight to the window manager, so it is found among that
        // manager's views by its input field.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.editText1) != null) window = v;
        assertNotNull(window);
        EditText number = window.findViewById(R.id.editText1);
        number.setText("23620009911");
        window.findViewById(R.id.btn_pos).performClick();
        // A number that does not start like a mobile number is refused with a toast, and nothing
        // is sent.
        assertEquals(app().getString(R.string.input_not_11phone), toast());
        // the upload needs the watch's QR code, which the window fetches when it opens
        java.lang.reflect.Field qr = ModifySimCodeWindow.class.getDeclaredField("qrCode");
        qr.setAccessible(true);
        ModifySimCodeWindow shown = ModifySimCodeWindow.getInstance(main, "c6f20011");
        // The upload needs the QR code, which the window fetches asynchronously. Its private field
        // is polled by reflection until it is filled.
        assertTrue(until(() -> qr.get(shown) != null && !"".equals(qr.get(shown))));
        number.setText("13620009911");
        window.findViewById(R.id.btn_pos).performClick();
        assertTrue(until(() -> "13620009911".equals(new JSONObject(admin("admin/watch?id=c6f20011")).getString("sim"))));
        assertTrue(until(() -> ShadowToast.showedToast(app().getString(R.string.upload_watch_num_suc))));
        assertEquals("13620009911", BearApplication.simCode);
        // Success updates the watch's SIM on the server and in `BearApplication`, shows the upload
        // toast and closes the window.
        assertTrue(until(() -> !ModifySimCodeWindow.isShown));
        main.finish();
    }
}
