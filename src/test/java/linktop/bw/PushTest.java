/*
 * Checks how pushes from a watch reach the phone: each test signs in, binds any extra watches,
 * opens the main screen and waits until the JPush registration id is bound at the cloud, then
 * raises events through the admin endpoint. Results are read from map markers, app broadcasts, the
 * MessageWindow pop-up, stored push rows and posted notifications. Pushes for the current watch
 * show in place, while pushes for another watch become notifications, whose intents, read back
 * through tap, are started to check which screen and watch they select.
 */
package linktop.bw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zendatro.newbonbonbear.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.PackActivity;
import linktop.bw.controller.PushController;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/** Pushes from the watch through JPush to the screens. */
public class PushTest extends AppTest {

    /** Signs in with the watches (the first current), opens the main screen, waits for the push binding. */
    static MainActivity main(String phone, String... watches) throws Exception {
        signInWithWatch(phone, watches[0]);
        for (int i = 1; i < watches.length; i++) {
            // Each extra watch is registered with the access key "a" plus its id, and the same key
            // is used to bind it to the account.
            admin("admin/watch?id=" + watches[i] + "&akey=a" + watches[i]);
            HttpUtils.newInstance(app()).bindByPid(watches[i], "a" + watches[i]);
        }
        // The device list is fetched and stored before launch, and the first watch made current,
        // so the main screen starts knowing every watch and which one is current.
        DevListUtil.getInstance().setDevListJson(app(), HttpUtils.newInstance(app()).deviceListSync().getResp());
        BearApplication.getInstance().setCurrentDevice(watches[0]);
        MainActivity main = (MainActivity) start(nextStarted(launch()));
        String rid = JPushInterface.getRegistrationID(app());
        // Events are raised only after this, when the cloud has the registration id bound and the
        // account can receive pushes.
        assertTrue(until(() -> admin("admin/push/bound").contains(rid)));
        return main;
    }

    static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification notification(String title) {
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            // Matches on the title text and returns the first notification with it, or null if
            // none has been posted.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** The intent that a tap on the notification starts. */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The MessageWindow pop-up on screen, or null. */
    static View popup() {
        // Pop-ups are added straight to the window manager, not to an activity, so every view it
        // holds is searched for a visible message_window; the root is returned so callers find the
        // title, message and buttons in it.
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            View w = v.findViewById(R.id.message_window);
            if (w != null && w.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean hasMarker(MainActivity main, double lat, double lng) {
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        for (Marker m : map.getMapScreenMarkers()) {
            // Positions are compared within 1e-6 degrees on each axis, since the marker's
            // coordinates need not equal the reported ones bit for bit.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
        }
        return false;
    }

    /** A "locMessage" broadcast carried the position. */
    static boolean locMessage(double lat) {
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Latitudes are compared exactly, as the broadcast's LocBean carries the value that
            // was reported.
            if ("locMessage".equals(i.getAction()) && ((LocBean) i.getSerializableExtra("data")).getLatitude() == lat) return true;
        }
        return false;
    }

    /** Runs the looper until the activity starts one of the class; its intent. */
    static Intent started(android.app.Activity from, Class<?> c) throws Exception {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        assertTrue(until(() -> {
            // Every started intent is drained on each poll and only the last match is kept, so
            // intents for other screens are consumed and gone afterwards.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    static boolean broadcast(String action) {
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void locationPushesForTheCurrentWatchMoveItsMarker() throws Exception {
        // a minute apart: the map skips a point with the time of the last one
        long t = System.currentTimeMillis() / 1000;
        // Reports are a minute apart (t-120, t-60, t), so each new point has a later time than the
        // last and the map does not skip it.
        admin("admin/loc/report?id=c0b10001&lat=31.5&lng=120.25&from=2&ts=" + (t - 120));
        MainActivity main = main("13911000001", "c0b10001");
        assertTrue(until(() -> hasMarker(main, 31.5, 120.25)));
        admin("admin/loc/report?id=c0b10001&lat=31.6&lng=120.35&from=2&ts=" + (t - 60));
        // A normal location push for the current watch makes the app broadcast the new point and
        // move the marker.
        admin("admin/push?dev=c0b10001&op=normal_loc");
        assertTrue(until(() -> locMessage(31.6) && hasMarker(main, 31.6, 120.35)));
        // urgent tracking: each point of the batch is shown as it comes
        admin("admin/loc/report?id=c0b10001&lat=31.7&lng=120.45&from=2&ts=" + t);
        // An urgent push carries a tracking key; its point still produces both the broadcast and
        // the marker.
        admin("admin/push?dev=c0b10001&op=urgent_loc&tk=u1");
        assertTrue(until(() -> locMessage(31.7) && hasMarker(main, 31.7, 120.45)));
    }

    @Test
    public void zoneAlertIsStoredAndShowsTheSystemPopup() throws Exception {
        MainActivity main = main("13911000002", "c0b10002");
        // An arrival event shows the pop-up, titled with the arrival alert text and carrying the
        // event's description, and is also stored in pushmsg_table under the watch id.
        admin("admin/loc/event?id=c0b10002&event=arrive&desc=arrived%20at%20school&lat=31.5&lng=120.25&from=2");
        assertTrue(until(() -> popup() != null));
        View popup = popup();
        assertEquals("到达提醒", text(popup, R.id.tv_title));
        assertEquals("arrived at school", text(popup, R.id.tv_message));
        try (Cursor c = SQLiteDBHelper.getInstance(app()).rawQuery(
                "select title, message from pushmsg_table where did = ?", new String[]{"c0b10002"})) {
            assertTrue(c.moveToFirst());
            assertEquals("到达提醒", c.getString(0));
        }
        // The look button opens the log map at the event's latitude.
        popup.findViewById(R.id.tv_look).performClick();
        Intent map = started(main, LogsSysMapsActivity.class);
        assertEquals(31.5, map.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void recordPushShowsTheRecordPopup() throws Exception {
        MainActivity main = main("13911000003", "c0b10003");
        // The upload's four bytes come back as a file under the record path named by the returned
        // fn, and the pop-up shows the SOS label while the chat tab gets a red dot.
        String fn = new JSONObject(admin("admin/loc/record?id=c0b10003&op=sos_record&lat=31.5&lng=120.25&from=2",
                new byte[]{1, 2, 3, 4})).getString("fn");
        assertTrue(until(() -> popup() != null));
        View popup = popup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_label_sos).getVisibility());
        View dot = main.findViewById(R.id.iv_tab1_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // the recording was downloaded; play starts it and clears the red dot
        String file = Config.getAppFilePath(Config.recordPath, fn);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(Paths.get(file)));
        // The shadow player can only prepare and play a source it has media info for, here 1000 ms
        // long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        popup.findViewById(R.id.iv_player).performClick();
        assertTrue(AudioUtils.mediaplayer().isPlaying());
        assertEquals(View.GONE, dot.getVisibility());
        popup.findViewById(R.id.tv_close).performClick();
        // Closing the pop-up removes it and also stops playback.
        assertTrue(until(() -> popup() == null && !AudioUtils.mediaplayer().isPlaying()));
    }

    @Test
    public void pushesForAnotherWatchPostNotificationsWhoseTapOpensTheRightScreen() throws Exception {
        main("13911000004", "c0b10004", "c0b10005");
        admin("admin/loc/report?id=c0b10005&lat=31.5&lng=120.25&from=2");
        admin("admin/push?dev=c0b10005&op=normal_loc");
        // Location notifications get an id made from the watch id's hashCode plus loc_Notify, so
        // each watch has its own slot.
        int locId = "c0b10005".hashCode() + PushController.loc_Notify;
        assertTrue(until(() -> shadowOf(nm()).getNotification(locId) != null));
        // With voice switched off for this account, the leave alert is posted with vibration only,
        // and as the watch is not current no pop-up appears.
        SPUtils.storeSysSetting(app(), "13911000004@zendatro.com.cn", "voice", false);
        admin("admin/loc/event?id=c0b10005&event=leave&desc=left%20school&lat=31.7&lng=120.45&from=2");
        assertTrue(until(() -> notification("离开提醒") != null));
        assertNull(popup());
        assertEquals(Notification.DEFAULT_VIBRATE, notification("离开提醒").defaults);
        Intent zone = tap(notification("离开提醒"));
        assertEquals(LogsSysMapsActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals(31.7, zone.getDoubleExtra("lat", 0), 1e-9);
        // Starting the location notification's intent makes the other watch current and puts its
        // point on that screen's map.
        MainActivity other = (MainActivity) start(tap(shadowOf(nm()).getNotification(locId)));
        assertEquals("c0b10005", BearApplication.deviceId);
        assertTrue(until(() -> hasMarker(other, 31.5, 120.25)));
        // Making the first watch current again turns the next record push into a notification for
        // the other watch; its tap switches back and opens the interaction tab.
        BearApplication.getInstance().setCurrentDevice("c0b10004");
        admin("admin/loc/record?id=c0b10005&op=hello_record&lat=31.5&lng=120.25&from=2", new byte[]{1, 2});
        assertTrue(until(() -> notification("录音提醒") != null));
        MainActivity chat = (MainActivity) start(tap(notification("录音提醒")));
        assertEquals("c0b10005", BearApplication.deviceId);
        assertEquals(MainActivity.TAB_INTERAC, chat.currentTab);
    }

    @Test
    public void operatorCustomMessageShowsItsNotification() throws Exception {
        main("13911000006", "c0b10006");
        // Only the ver=1 message is posted, under id 8; its tap is a VIEW intent for the decoded
        // event URL, and the ver=2 message gives no notification.
        admin("admin/push/custom?ver=2&title=Old&text=Hello");
        admin("admin/push/custom?ver=1&title=News&text=Hello&event=http%3A%2F%2Fexample.com%2Fa");
        assertTrue(until(() -> notification("News") != null));
        Notification n = shadowOf(nm()).getNotification(8);
        assertEquals("Hello", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Intent.ACTION_VIEW, tap(n).getAction());
        assertEquals("http://example.com/a", tap(n).getDataString());
        assertNull(notification("Old"));
    }

    @Test
    public void anUnknownOperationIsShownAsASystemMessage() throws Exception {
        main("13911000007", "c0b10007");
        // An operation the app does not know is still posted as a system message, exactly one
        // notification, whose tap opens MainActivity.
        admin("admin/push?dev=c0b10007&op=no_such_event&title=Odd&description=odd%20c0b10007");
        assertTrue(until(() -> notification("Odd") != null));
        assertEquals(1, shadowOf(nm()).getAllNotifications().size());
        assertEquals(MainActivity.class.getName(), tap(notification("Odd")).getComponent().getClassName());
    }

    @Test
    public void deliveryReportForTheCurrentWatchMarksTheChatTab() throws Exception {
        MainActivity main = main("13911000008", "c0b10008", "c0b10009");
        View dot = main.findViewById(R.id.iv_tab1_dot);
        assertEquals(View.GONE, dot.getVisibility());
        // A delivery report for the watch that is not current is broadcast but leaves the chat
        // tab's dot hidden; only the current watch's report shows the dot.
        admin("admin/push?dev=c0b10009&op=cmd_report&tk=s1");
        assertTrue(until(() -> broadcast("action_msg_feedback")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        admin("admin/push?dev=c0b10008&op=cmd_report&tk=s2");
        assertTrue(until(() -> dot.getVisibility() == View.VISIBLE));
    }

    @Test
    public void paymentPushPostsANotificationThatOpensThePacks() throws Exception {
        main("13911000010", "c0b10010");
        // A payment push becomes a notification whose tap opens MainActivity, which then starts
        // the pack screen on its Query page.
        admin("admin/push?dev=c0b10010&op=pay_order&title=Paid&description=order%20of%20c0b10010%20paid");
        assertTrue(until(() -> notification("Paid") != null));
        MainActivity tapped = (MainActivity) start(tap(notification("Paid")));
        Intent packs = started(tapped, PackActivity.class);
        assertEquals("Query", packs.getStringExtra("type"));
    }
}
