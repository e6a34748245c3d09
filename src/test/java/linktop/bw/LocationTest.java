/*
 * Robolectric tests for the main screen's track tab, driven through the cloud's admin routes.
 * main() brings the screen up from a fresh start and waits until the push channel is bound, so
 * later pushes reach the app. shown() also answers the wifi fix the screen asks for on opening, so
 * each test's own command starts from an idle screen. The static RealTimeTrackFragment.isStartCmd
 * flag is the shared state the tests read to know whether a command run is open. command() waits
 * for the app's request to reach the cloud and returns its token, which the test then puts on a
 * report to complete that run.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cloudstub.CloudStub;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.RealTimeTrackFragment;
import utils.common.DevListUtil;
import utils.common.GpsCorrect;
import utils.db.SQLiteDBHelper;
import utils.nets.HttpUtils;

/** The track tab: the watch on the map, its commands, calling it, the phone's own position. */
public class LocationTest extends AppTest {
    static final String WEST_LAKE = "浙江省杭州市西湖区龙井路1号西湖";

    @After
    public void noPhoneFix() {
        // The phone position is static on AMapLocationClient, so it is cleared after each test to
        // keep one test's fix out of the next.
        AMapLocationClient.setPosition(null);
    }

    /** Signs in with the watch, opens the main screen as on a new start and waits for the push binding. */
    static MainActivity main(String phone, String watch) throws Exception {
        signInWithWatch(phone, watch);
        // Clears the cached device list so the main screen loads it again as on a new start.
        DevListUtil.getInstance().clear();
        // Opens whichever activity the launch screen starts next and assumes it is the main
        // screen.
        MainActivity main = (MainActivity) start(nextStarted(launch()));
        String rid = JPushInterface.getRegistrationID(app());
        // Waits until the cloud's list of bound devices contains this install's registration id.
        assertTrue(until(() -> admin("admin/push/bound").contains(rid)));
        return main;
    }

    /** main, and the watch answers the screen's wifi fix with where it is, which is shown. */
    static MainActivity shown(String phone, String watch) throws Exception {
        MainActivity main = main(phone, watch);
        // Waits for the wifi_loc command the screen sends when it opens, then answers it with a
        // point 300 s old.
        command(watch, "wifi_loc");
        admin("admin/loc/report?id=" + watch + "&from=2&lat=39.9032&lng=116.3978&ts=" + ts(300));
        // Waits for both the marker and the locMessage broadcast, then runs the main looper so
        // queued handlers finish before the test goes on.
        assertTrue(until(() -> marker(main, 39.9032, 116.3978) != null && PushTest.broadcast("locMessage")));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The watch's commands of the op. */
    static int count(String watch, String op) throws Exception {
        // Counts every command with this op, whatever its token; the count is 0 when there are
        // none.
        JSONArray a = new JSONArray(admin("admin/loc/commands?id=" + watch));
        int n = 0;
        for (int i = 0; i < a.length(); i++) if (op.equals(a.getJSONObject(i).getString("op"))) n++;
        return n;
    }

    static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    static Marker marker(Activity a, double lat, double lng) {
        for (Marker m : map(a).getMapScreenMarkers()) {
            // Both coordinates must lie within 1e-6 degrees, so nearby points at different
            // positions are told apart.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return m;
        }
        return null;
    }

    static String info(Activity a, int id) {
        View w = map(a).getInfoWindowView();
        // Returns an empty string when no info window is open, so callers can compare without null
        // checks.
        return w == null ? "" : ((TextView) w.findViewById(id)).getText().toString();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The token of the watch's newest command of the op, once the app has sent it. */
    static String command(String watch, String op) throws Exception {
        // A one-element array lets the lambda store its result; the loop keeps the last match in
        // the list's order.
        String[] tk = {null};
        assertTrue(until(() -> {
            JSONArray a = new JSONArray(admin("admin/loc/commands?id=" + watch));
            for (int i = 0; i < a.length(); i++) if (op.equals(a.getJSONObject(i).getString("op"))) tk[0] = a.getJSONObject(i).getString("tk");
            return tk[0] != null;
        }));
        return tk[0];
    }

    static long ts(int secondsAgo) {
        return System.currentTimeMillis() / 1000 - secondsAgo;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mapShowsTheWatchsLastPositionWithItsAddress() throws Exception {
        signInWithWatch("13912000001", "c0c20001");
        // This report is stored before the screen opens, so its battery, source and range must
        // show up in the info window and the circle.
        admin("admin/loc/report?id=c0c20001&lat=30.2459&lng=120.1505&from=2&range=120&battery=50&ts=" + ts(60));
        MainActivity main = main("13912000001", "c0c20001");
        assertTrue(until(() -> marker(main, 30.2459, 120.1505) != null && info(main, R.id.info_address).equals(WEST_LAKE)));
        assertEquals(app().getString(R.string.wifi_loc), info(main, R.id.info_s_c));
        assertEquals(" 50%", info(main, R.id.info_b));
        assertEquals(String.format(app().getString(R.string.loc_accuracy), 60), info(main, R.id.info_s_s));
        assertEquals(60, map(main).getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void locateOnceDrawsTheNewPoint() throws Exception {
        MainActivity main = shown("13912000002", "c0c20002");
        main.findViewById(R.id.view_once).performClick();
        // The flag is set as soon as the button is tapped, before any reply.
        assertTrue(RealTimeTrackFragment.isStartCmd);
        String tk = command("c0c20002", "normal_loc");
        // A report that carries the command's token answers it; no ts is given.
        admin("admin/loc/report?id=c0c20002&from=3&lat=31.2401&lng=121.4907&tk=" + tk);
        assertTrue(until(() -> marker(main, 31.2401, 121.4907) != null && !RealTimeTrackFragment.isStartCmd));
        assertTrue(until(() -> info(main, R.id.info_address).equals("上海市黄浦区中山东一路外滩")));
        // it is in the location log
        try (Cursor c = SQLiteDBHelper.getInstance(app()).rawQuery(
                "select title from remote_monitor_msg_table where did = ? and tk = ?", new String[]{"c0c20002", tk})) {
            assertTrue(c.moveToFirst());
            assertEquals(app().getString(R.string.loc_normal), c.getString(0));
        }
    }

    @Test
    public void trackingDrawsEachPointThenEnds() throws Exception {
        MainActivity main = main("13912000003", "c0c20003");
        // The opening wifi command is captured first so that its answer can arrive while the
        // tracking run is open.
        String wifi = command("c0c20003", "wifi_loc");
        main.findViewById(R.id.view_more).performClick();
        String tk = command("c0c20003", "urgent_loc");
        // the screen's wifi fix comes in meanwhile: the run goes on
        admin("admin/loc/report?id=c0c20003&from=2&lat=39.9032&lng=116.3978&tk=" + wifi + "&ts=" + ts(300));
        assertTrue(until(() -> marker(main, 39.9032, 116.3978) != null && PushTest.broadcast("locMessage")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RealTimeTrackFragment.isStartCmd);
        // Four points with ts 100 to 97 s ago; each is drawn while the run stays open.
        double[][] points = {{30.2460, 120.1500}, {30.2500, 120.1600}, {30.2550, 120.1700}, {30.2600, 120.1800}};
        for (int i = 0; i < points.length; i++) {
            double[] p = points[i];
            admin("admin/loc/report?id=c0c20003&from=2&lat=" + p[0] + "&lng=" + p[1] + "&tk=" + tk + "&ts=" + ts(100 - i));
            assertTrue(until(() -> marker(main, p[0], p[1]) != null));
            assertTrue(RealTimeTrackFragment.isStartCmd);
        }
        // the batch of points is in the monitor log
        try (Cursor c = SQLiteDBHelper.getInstance(app()).rawQuery(
                "select title from remote_monitor_msg_table where did = ? and tk = ?", new String[]{"c0c20003", tk})) {
            assertTrue(c.moveToFirst());
            assertEquals(app().getString(R.string.loc_urgent), c.getString(0));
        }
        // the run ends when its time (3 min) is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(until(() -> !RealTimeTrackFragment.isStartCmd));
    }

    @Test
    public void aTrackingPollWhoseConnectionDropsIsAskedAgainAndTheRunGoesOn() throws Exception {
        MainActivity main = shown("13912000012", "c0c20012");
        java.util.concurrent.atomic.AtomicInteger polls = new java.util.concurrent.atomic.AtomicInteger();
        CloudStub.Route gps = reroute("loc/gps", own -> req -> {
            // the run's first poll of the watch's last point gets no answer: the stand-in fails
            // to write the reply and drops the connection, also when Java sends the post again
            if (req.p("ctk").isEmpty() && polls.incrementAndGet() <= 2) return new CloudStub.Reply(200, null);
            return own.handle(req);
        });
        try {
            main.findViewById(R.id.view_more).performClick();
            command("c0c20012", "urgent_loc");
            // A third poll shows the request was asked again after the two dropped connections;
            // the short sleep lets that request finish before the looper runs.
            assertTrue(until(() -> polls.get() >= 3));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(RealTimeTrackFragment.isStartCmd);
        } finally {
            // Puts the saved route back for later tests.
            reroute("loc/gps", wrapped -> gps);
        }
    }

    @Test
    public void listeningEndsWithAPlayableRecordMarker() throws Exception {
        MainActivity main = shown("13912000004", "c0c20004");
        main.findViewById(R.id.view_linsten).performClick();
        String tk = command("c0c20004", "record");
        // The recording upload carries the token, and it ends the run with a marker and the
        // record-success text.
        admin("admin/loc/record?id=c0c20004&len=10&from=2&lat=30.2459&lng=120.1505&tk=" + tk, new byte[]{35, 33, 65, 77, 82, 10});
        assertTrue(until(() -> marker(main, 30.2459, 120.1505) != null && !RealTimeTrackFragment.isStartCmd
                && info(main, R.id.info_s_c).equals(app().getString(R.string.cmd_record_success))));
        View window = map(main).getInfoWindowView();
        // The play button in the info window starts the animation on the s_f image.
        window.findViewById(R.id.play_record).performClick();
        assertTrue(((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) window.findViewById(R.id.s_f)).getDrawable()).isRunning());
        try (Cursor c = SQLiteDBHelper.getInstance(app()).rawQuery(
                "select title from remote_monitor_msg_table where did = ? and tk = ?", new String[]{"c0c20004", tk})) {
            assertTrue(c.moveToFirst());
            assertEquals(app().getString(R.string.record), c.getString(0));
        }
    }

    @Test
    public void offTheLongConnectionLocateGoesBySmsAfterTheConfirm() throws Exception {
        MainActivity main = shown("13912000005", "c0c20005");
        // Marks the watch as off the long connection, so a locate first asks for confirmation.
        admin("admin/settings?id=c0c20005&online=0");
        main.findViewById(R.id.view_once).performClick();
        assertTrue(until(() -> dialog() != null && dialog().isShowing()));
        // cancelled: nothing is sent and the buttons are free again
        dialog().findViewById(R.id.dialog_negative).performClick();
        assertFalse(RealTimeTrackFragment.isStartCmd);
        assertEquals(0, count("c0c20005", "normal_loc"));

        main.findViewById(R.id.view_once).performClick();
        assertTrue(until(() -> dialog().isShowing()));
        dialog().findViewById(R.id.dialog_positive).performClick();
        String tk = command("c0c20005", "normal_loc");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls the SmsManager shadow for the sent message; it goes to the number signed in with
        // and carries the command's token.
        assertTrue(until(() -> sms.getLastSentTextMessageParams() != null));
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        assertEquals("13912000005", p.getDestinationAddress());
        assertEquals("LOCATE:" + tk, p.getText());
        // Firing the sent intent with RESULT_OK reports the SMS as sent, which gives the success
        // toast.
        p.getSentIntent().send(Activity.RESULT_OK);
        assertTrue(until(() -> toast().equals(app().getString(R.string.smssuccess))));
        admin("admin/loc/report?id=c0c20005&from=2&lat=30.2459&lng=120.1505&tk=" + tk);
        assertTrue(until(() -> marker(main, 30.2459, 120.1505) != null && !RealTimeTrackFragment.isStartCmd));

        // the SMS is not sent: the buttons are free again
        main.findViewById(R.id.view_once).performClick();
        assertTrue(until(() -> dialog().isShowing()));
        dialog().findViewById(R.id.dialog_positive).performClick();
        // Waits for a new message record, one that differs from the first message's.
        assertTrue(until(() -> sms.getLastSentTextMessageParams() != p));
        // A generic failure result must give the failure toast and clear the flag.
        sms.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertTrue(until(() -> toast().equals(app().getString(R.string.smsfail)) && !RealTimeTrackFragment.isStartCmd));
    }

    @Test
    public void callButtonDialsTheWatchsNumber() throws Exception {
        MainActivity main = main("13912000006", "c6f20006");
        View call = main.findViewById(R.id.call);
        // The call button is waited on because it only shows after the screen has loaded.
        assertTrue(until(call::isShown));
        call.performClick();
        // Prepending "" turns the CharSequence into a String for the comparison.
        assertEquals("APP将通过调用手机电话功能给手表拨打电话，确定拨打吗？", "" + ((TextView) dialog().findViewById(R.id.dialog_message)).getText());
        dialog().findViewById(R.id.dialog_positive).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The call goes to the number passed to main().
        assertEquals("tel:13912000006", dial.getDataString());
    }

    @Test
    public void phonesOwnPositionIsShownOnTheMap() throws Exception {
        // Set before the screen opens, so its location layer starts with this fix.
        AMapLocationClient.setPosition(new double[]{31.2497, 121.4557});
        MainActivity main = main("13912000008", "c0c20008");
        assertTrue(until(() -> map(main).getMyLocation() != null));
        assertEquals(31.2497, map(main).getMyLocation().getLatitude(), 1e-6);
        assertNotNull(map(main).getMyLocationStyle());
    }

    @Test
    public void gpsFixesAreCorrectedToMapCoordinates() throws Exception {
        signInWithWatch("13912000009", "c0c20009");
        // Source 1 with a 20 m range: the marker must be at the corrected position, with the GPS
        // label and an accuracy of 10.
        admin("admin/loc/report?id=c0c20009&lat=30.2484&lng=120.1457&from=1&range=20&ts=" + ts(60));
        MainActivity main = main("13912000009", "c0c20009");
        double[] gcj = new GpsCorrect().transform(30.2484, 120.1457);
        assertTrue(until(() -> marker(main, gcj[0], gcj[1]) != null && info(main, R.id.info_address).equals(WEST_LAKE)));
        assertEquals(app().getString(R.string.gps_loc), info(main, R.id.info_s_c));
        assertEquals(String.format(app().getString(R.string.loc_accuracy), 10), info(main, R.id.info_s_s));
    }

    @Test
    public void commandIsRefusedWhenUnpaidWhileOneRunsAndWhileTheWatchIsBusy() throws Exception {
        MainActivity main = shown("13912000010", "c0c20010");
        // A negative balance makes the command fail with the no-money toast; money=5 afterwards
        // restores the balance for the next steps.
        admin("admin/pay/sim?id=c0c20010&money=-1");
        main.findViewById(R.id.view_once).performClick();
        assertTrue(until(() -> toast().equals(app().getString(R.string.nomoney)) && !RealTimeTrackFragment.isStartCmd));
        admin("admin/pay/sim?id=c0c20010&money=5");

        main.findViewById(R.id.view_once).performClick();
        // While the first command runs, a second button is refused on the phone with a toast, and
        // only one command of the three ops exists.
        command("c0c20010", "normal_loc");
        main.findViewById(R.id.view_linsten).performClick();
        assertEquals("手表正在执行命令,请稍候", toast());
        assertEquals(1, count("c0c20010", "normal_loc") + count("c0c20010", "record") + count("c0c20010", "urgent_loc"));

        // as from another screen: the watch still runs the first command
        RealTimeTrackFragment.isStartCmd = false;
        main.findViewById(R.id.view_more).performClick();
        assertTrue(until(() -> toast().equals(app().getString(R.string.watchbusy)) && !RealTimeTrackFragment.isStartCmd));
        assertEquals(1, count("c0c20010", "normal_loc") + count("c0c20010", "record") + count("c0c20010", "urgent_loc"));
    }

    @Test
    public void interactiveModeTipShowsUntilClosed() throws Exception {
        signInWithWatch("13912000011", "c0c20011");
        // Stores cmd_mode "0" for the watch on the cloud through the app's own sync call.
        HttpUtils.newInstance(app()).syncToServer("c0c20011", "c0c20011", "c0c20011", "{\"cmd_mode\":\"0\"}".getBytes("UTF-8"), 1);
        MainActivity main = main("13912000011", "c0c20011");
        // the screen shows the tip when it comes to the front once the watch is known to take commands online
        assertTrue(until(() -> utils.common.SPUtils.getCanDevMode(app(), "c0c20011") == 3));
        reopen(main);
        View tips = main.findViewById(R.id.rl_cndmode_tips);
        assertTrue(until(tips::isShown));
        String tip = ((TextView) main.findViewById(R.id.tv_cmdmode_tips)).getText().toString();
        assertEquals(app().getString(R.string.cmd_mode_tcp_nocmd_tips), tip);
        // The tip must hold the nors_n text and not the nors_s text.
        assertTrue(tip.contains(app().getString(R.string.nors_n)) && !tip.contains(app().getString(R.string.nors_s)));
        main.findViewById(R.id.btn_close).performClick();
        assertFalse(tips.isShown());
        // Switching tabs and back must not bring the closed tip back.
        main.findViewById(R.id.tab3).performClick();
        main.findViewById(R.id.tab0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tips.isShown());
    }
}
