/*
 * Robolectric tests for the day's track screen and the two pages of the logs screen. Each test
 * signs in with its own phone and watch so no state carries over, then seeds data in one of two
 * ways: cloud reports sent through admin(...), which the history screen downloads, or rows written
 * straight into the local StoreMonitorLog tables, which the logs screen lists. It then opens the
 * activity and polls with until(...) on map markers, polylines, toasts, the progress dialog's
 * message or a list adapter's count. The trajectory setting in SPUtils and the SQLite tables
 * counted by rows() are the state these tests share with the app.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import cloudstub.CloudStub;
import linktop.bw.activity.HistoryActivity;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsLocateMapsActivity;
import linktop.bw.activity.LogsSysMapsActivity;
import utils.common.SPUtils;
import utils.db.SQLiteDBHelper;
import utils.db.StoreMonitorLog;

/** The day's track, the location and system logs and their maps. */
public class HistoryTest extends AppTest {
    /**
     * Address text the tests expect in info windows and log rows for points near 30.2459,
     * 120.1505.
     */
    static final String WEST_LAKE = "浙江省杭州市西湖区龙井路1号西湖";
    /**
     * Toast text that every empty-day case in this file ends with; the progress dialog's message
     * then tells the cases apart.
     */
    static final String NO_DATA = "服务器与本地无当日数据";

    static AMap map(Activity a) {
        return LocationTest.map(a);
    }

    static HistoryActivity history() throws Exception {
        // start(...) returns a plain Activity, so the cast relies on the intent naming
        // HistoryActivity.
        return (HistoryActivity) start(new Intent(app(), HistoryActivity.class));
    }

    /** The watch reports a point (AMap coordinates, from 2) at the time (s). */
    static void report(String watch, double lat, double lng, long ts) throws Exception {
        // The source is fixed to 2 and the range to 40, so only position and time vary; ts is in
        // seconds, the same unit as now() and noon(n).
        admin("admin/loc/report?id=" + watch + "&from=2&range=40&lat=" + lat + "&lng=" + lng + "&ts=" + ts);
    }

    static long now() {
        // Whole seconds, truncated, to match the ts the cloud reports carry.
        return System.currentTimeMillis() / 1000;
    }

    static CalendarDay daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        // Calendar.MONTH is zero-based and is passed on unchanged; n = 0 gives today.
        return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Noon of the day n days ago, in seconds. */
    static long noon(int n) {
        // Only the hour and minute are set, so seconds and milliseconds keep the current clock's
        // values and the result lies between 12:00:00 and 12:00:59; for example, noon(0) + 60
        // still reads as 12:01 in the log list.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis() / 1000;
    }

    static void pick(HistoryActivity h, CalendarDay day) {
        // Clears the last toast first, so a toast() check after this pick cannot pass on an
        // identical toast left over from the previous day.
        ShadowToast.reset();
        // Calls the activity's date listener directly with the calendar view, the same path a tap
        // on a day would take.
        h.onDateChanged((MaterialCalendarView) h.findViewById(R.id.calendarView), day);
    }

    static int markers(Activity a) {
        return map(a).getMapScreenMarkers().size();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equals checks inside
        // until(...) never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String info(Activity a, int id) {
        return LocationTest.info(a, id);
    }

    @Test
    public void todaysTrackShowsItsPointsAndTheLineWhenTheSettingIsOn() throws Exception {
        // Three points within the last two seconds; the middle one comes from source 1 and is
        // expected at its corrected position, not its raw one.
        signInWithWatch("13913000001", "c0d30001");
        long t = now();
        report("c0d30001", 30.2459, 120.1505, t - 2);
        // a GPS fix is drawn corrected
        admin("admin/loc/report?id=c0d30001&from=1&range=40&lat=30.2600&lng=120.1700&ts=" + (t - 1));
        report("c0d30001", 30.2800, 120.1900, t);
        HistoryActivity h = history();
        // the points, then the line through them with its start and end markers
        assertTrue(until(() -> map(h).getPolylines().size() == 2 && markers(h) == 6));
        assertTrue(LocationTest.marker(h, 30.2800, 120.1900) != null);
        // GpsCorrect.transform gives the map coordinates the screen should use for a source-1 fix;
        // a marker at the raw 30.2600, 120.1700 would not match.
        double[] gcj = new utils.common.GpsCorrect().transform(30.2600, 120.1700);
        assertTrue(LocationTest.marker(h, gcj[0], gcj[1]) != null);

        // Turns the trajectory setting off for the signed-in account; only a history screen opened
        // after this reads it.
        SPUtils.storeSysSetting(app(), SPUtils.getAccountString(app(), "_userI"), "trajectory", false);
        HistoryActivity noLine = history();
        assertTrue(until(() -> markers(noLine) == 3));
        assertEquals(0, map(noLine).getPolylines().size());
    }

    @Test
    public void anotherDayPickedInTheCalendarLoadsItsOwnPointsOnceFromTheCloud() throws Exception {
        signInWithWatch("13913000002", "c0d30002");
        // Two points at noon two days ago, ten minutes apart, and one point now, so today and that
        // day have different counts.
        report("c0d30002", 30.2459, 120.1505, noon(2));
        report("c0d30002", 31.2401, 121.4907, noon(2) + 600);
        report("c0d30002", 39.9032, 116.3978, now());
        // With the line off, the marker count equals the point count: 1 for today, 2 for the
        // picked day.
        SPUtils.storeSysSetting(app(), SPUtils.getAccountString(app(), "_userI"), "trajectory", false);
        HistoryActivity h = history();
        assertTrue(until(() -> markers(h) == 1));
        View calendar = h.findViewById(R.id.calendarView);
        // The right title button shows the calendar; picking a day hides it again.
        h.findViewById(R.id.text_right).performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());
        pick(h, daysAgo(2));
        assertEquals(View.GONE, calendar.getVisibility());
        assertTrue(until(() -> markers(h) == 2 && LocationTest.marker(h, 31.2401, 121.4907) != null));

        // a past day is kept on the phone: it is not asked for again
        report("c0d30002", 30.2800, 120.1900, noon(2) + 1200);
        pick(h, daysAgo(0));
        assertTrue(until(() -> markers(h) == 1));
        pick(h, daysAgo(2));
        assertTrue(until(() -> markers(h) == 2));
    }

    @Test
    public void tappingAMarkerShowsItsTimesAccuracySourceAndAddress() throws Exception {
        signInWithWatch("13913000003", "c0d30003");
        // Shifted one minute back so the third report at t + 30 still lies in the past.
        long t = now() - 60;
        // two fixes 20 m apart make one point of the line; a far one another
        admin("admin/loc/report?id=c0d30003&from=3&range=820&lat=30.2459&lng=120.1505&ts=" + (t - 600));
        admin("admin/loc/report?id=c0d30003&from=3&range=820&lat=30.2461&lng=120.1506&ts=" + t);
        report("c0d30003", 31.2401, 121.4907, t + 30);
        HistoryActivity h = history();
        assertTrue(until(() -> map(h).getPolylines().size() == 1));
        List<Marker> all = map(h).getMapScreenMarkers();
        Marker point = null;
        // Finds the merged point by the first fix's latitude; the far point's latitude is 31.2401,
        // so it cannot match.
        for (Marker m : all) if (Math.abs(m.getPosition().latitude - 30.2459) < 1e-6) point = m;
        map(h).clickMarker(point);
        assertTrue(until(() -> info(h, R.id.info_address).equals(WEST_LAKE)));
        // Formats in the default time zone, like the screen, and multiplies seconds by 1000
        // because SimpleDateFormat takes milliseconds; the two times are joined by two spaces.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM-dd HH:mm:ss");
        assertEquals(f.format((t - 600) * 1000) + "  " + f.format(t * 1000), info(h, R.id.info_time));
        assertEquals(String.format(app().getString(R.string.loc_accuracy), 500), info(h, R.id.info_s_s));
        assertEquals(app().getString(R.string.mix_loc), info(h, R.id.info_s_c));
    }

    @Test
    public void aDayWithoutPointsPurgedOrOfflineSaysSoAndReopensTheCalendar() throws Exception {
        signInWithWatch("13913000004", "c0d30004");
        // Nothing is reported for this watch, so today is empty and the calendar is reopened.
        HistoryActivity h = history();
        assertTrue(until(() -> toast().equals(NO_DATA)));
        // message() reads the latest progress dialog's text, which names which empty case was hit.
        assertEquals("当日无可用数据", message());
        assertEquals(View.VISIBLE, h.findViewById(R.id.calendarView).getVisibility());

        // A day 100 days back gets the purged message rather than the plain no-data one.
        pick(h, daysAgo(100));
        assertTrue(until(() -> toast().equals(NO_DATA)));
        assertEquals("由于相关规定,数据已被清除", message());

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Marks the active network as disconnected Wi-Fi, so the next pick takes the offline
        // branch and draws nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pick(h, daysAgo(3));
        assertTrue(until(() -> toast().equals(NO_DATA)));
        assertEquals("网络不可用,请确认网络状态", message());
        assertEquals(0, markers(h));
    }

    @Test
    public void aScreenLeftWhileItsDayLoadsShowsNoProgressWhenItComesBack() throws Exception {
        signInWithWatch("13913000009", "c0d30009");
        report("c0d30009", 30.2459, 120.1505, now());
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        // Wraps the day route so each request blocks on the latch; the screen is still loading
        // when it is paused, and reroute returns the previous route so it can be put back.
        CloudStub.Route day = reroute("loc/day", own -> req -> {
            left.await();
            return own.handle(req);
        });
        try {
            ActivityController<HistoryActivity> screen = track(Robolectric.buildActivity(HistoryActivity.class, new Intent(app(), HistoryActivity.class))).setup();
            // The progress dialog must be up with the download message before the screen leaves
            // the front.
            assertTrue(until(() -> ShadowDialog.getLatestDialog().isShowing() && "服务器数据下载中".equals(message())));
            // Pauses and stops the screen while the request is still blocked.
            screen.pause().stop();
            // Releases the request; the day's point is still drawn on the stopped screen.
            left.countDown();
            assertTrue(until(() -> markers(screen.get()) == 1));
            screen.restart().resume();
            // After the screen returns, the progress dialog from the finished load must not show
            // again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Counting down again is harmless and frees a blocked request thread if an assertion
            // failed before the first count-down.
            left.countDown();
            // Restores the saved route so later tests get the plain day route.
            reroute("loc/day", wrapped -> day);
        }
    }

    static String message() {
        // Assumes the latest dialog is a ProgressDialog; the cast fails for any other kind.
        return String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * One fix in the JSON form the log store takes, with the range fixed at 40.
     */
    static JSONArray gps(double lat, double lng, int from, long ts) throws Exception {
        return new JSONArray().put(new JSONObject().put("latitude", lat).put("longitude", lng).put("from", from)
                .put("range", 40).put("timestamp", ts));
    }

    /** The view of the logs' page (0 locations, 1 system events). */
    static View page(LogsActivity logs, int n) {
        // Relies on the fragment manager listing the location page before the system page.
        return logs.getSupportFragmentManager().getFragments().get(n).getView();
    }

    @Test
    public void locationLogListsTheRowsByDayOpensARowsMapRefreshesAndDeletes() throws Exception {
        signInWithWatch("13913000005", "c0d30005");
        // Rows go straight into the local log, so the list is filled without any cloud pull.
        StoreMonitorLog log = StoreMonitorLog.getInstance(app());
        log.storeLocationDataToRemoteMonitor("c0d30005", "n1", noon(0), WEST_LAKE, "normal_loc", null, null, false, false,
                gps(30.2459, 120.1505, 2, noon(0)), "normal_loc");
        log.storeLocationDataToRemoteMonitor("c0d30005", "u1", noon(0) + 60, "外滩", "urgent_loc", null, null, false, false,
                gps(31.2401, 121.4907, 2, noon(0) + 60), "urgent_loc");
        LogsActivity logs = (LogsActivity) start(new Intent(app(), LogsActivity.class));
        View page = page(logs, 0);
        ListView list = page.findViewById(R.id.pinnedSectionListView);
        // Three entries: one day header and two rows, with the newer urgent row at position 1
        // above the noon row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("12 : 01  紧急定位", text(list, 1, R.id.logs_locate_title));
        // Position 2 is the normal row at noon, whose map must show the West Lake point and
        // address.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent open = shadowOf(logs).getNextStartedActivity();
        assertEquals(LogsLocateMapsActivity.class.getName(), open.getComponent().getClassName());
        Activity map = start(open);
        assertTrue(LocationTest.marker(map, 30.2459, 120.1505) != null);
        assertEquals(WEST_LAKE, info(map, R.id.info_address));

        // a day more, after a pull: a header for each day, newest first
        log.storeLocationDataToRemoteMonitor("c0d30005", "n2", noon(1), "天安门", "normal_loc", null, null, false, false,
                gps(39.9032, 116.3978, 2, noon(1)), "normal_loc");
        // After the pull, the list is laid out and the main looper run for 100 ms so that
        // getChildCount counts real child views: 2 headers and 3 rows, with the older day's row
        // last at child 4.
        refresh(page);
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(5, list.getChildCount());
        assertEquals("天安门", ((TextView) list.getChildAt(4).findViewById(R.id.logs_locate_details)).getText().toString());

        // Edit mode, then check row 1 and confirm the delete: the adapter drops from 5 to 4
        // entries and the table from 3 rows to 2.
        logs.findViewById(R.id.text_right).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(2, rows("remote_monitor_msg_table", "c0d30005"));

        // Select all and delete: the table empties, the empty prompt shows, the delete button
        // hides and the title button reads edit again.
        logs.findViewById(R.id.cb_allchoice).performClick();
        page.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(0, rows("remote_monitor_msg_table", "c0d30005"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_empty_prompt).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_del).getVisibility());
        assertEquals(app().getString(R.string.edit), ((TextView) logs.findViewById(R.id.text_right)).getText().toString());
    }

    @Test
    public void deletingTheRowsOfTheTwoNewestDaysLeavesTheOldestDaysHeaderAboveItsRow() throws Exception {
        signInWithWatch("13913000008", "c0d30008");
        StoreMonitorLog log = StoreMonitorLog.getInstance(app());
        for (int day = 0; day < 3; day++) {
            log.storeLocationDataToRemoteMonitor("c0d30008", "n" + day, noon(day), WEST_LAKE, "normal_loc", null, null, false, false,
                    gps(30.2459, 120.1505, 2, noon(day)), "normal_loc");
        }
        LogsActivity logs = (LogsActivity) start(new Intent(app(), LogsActivity.class));
        View page = page(logs, 0);
        ListView list = page.findViewById(R.id.pinnedSectionListView);
        // Six entries: headers at positions 0, 2 and 4, each followed by its row, so position 4 is
        // the oldest day's header.
        assertEquals(6, list.getAdapter().getCount());
        String oldest = text(list, 4, R.id.remotemonitor_tv_date);
        logs.findViewById(R.id.text_right).performClick();
        // Rows 1 and 3 belong to the two newest days; after the delete, only the oldest header and
        // its row are left, and the header must be the one read before.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_check).performClick();
        list.getAdapter().getView(3, null, list).findViewById(R.id.btn_check).performClick();
        page.findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(oldest, text(list, 0, R.id.remotemonitor_tv_date));
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int rows(String table, String watch) {
        // Counts rows by the did column; try-with-resources closes the cursor, and the table name
        // is concatenated, so only constant names are passed in.
        try (Cursor c = SQLiteDBHelper.getInstance(app()).rawQuery("select * from " + table + " where did = ?", new String[]{watch})) {
            return c.getCount();
        }
    }

    @Test
    public void aRecordingInTheLogIsDownloadedOnTheFirstTapAndPlayedOnTheNext() throws Exception {
        signInWithWatch("13913000007", "c0d30007");
        // admin(...) with a body posts a recording; its JSON reply supplies the ts, fn and r
        // values used for the log row.
        JSONObject r = new JSONObject(admin("admin/loc/record?id=c0d30007&op=sos_record&lat=30.2459&lng=120.1505&from=2",
                new byte[]{35, 33, 65, 77, 82, 10}));
        StoreMonitorLog.getInstance(app()).storeLocationDataToRemoteMonitor("c0d30007", "s1", r.getLong("ts"), WEST_LAKE,
                "record_manifest", r.getString("fn"), r.getString("r"), false, false, gps(30.2459, 120.1505, 2, r.getLong("ts")), "record");
        LogsActivity logs = (LogsActivity) start(new Intent(app(), LogsActivity.class));
        ListView list = page(logs, 0).findViewById(R.id.pinnedSectionListView);
        assertTrue(text(list, 1, R.id.logs_locate_title).endsWith("环境监听"));
        // Where the app saves the recording under the file name fn.
        java.io.File file = new java.io.File(utils.common.Config.getAppFilePath(utils.common.Config.recordPath, r.getString("fn")));
        // The first tap starts the download with a toast; the wait ends when the saved file holds
        // the 6 bytes that were posted.
        list.getAdapter().getView(1, null, list).findViewById(R.id.logs_image).performClick();
        assertEquals("录音下载中...", toast());
        assertTrue(until(() -> file.length() == 6));
        // The row view is fetched anew so that it reflects the downloaded state; this second tap
        // starts the playing animation.
        ImageView play = list.getAdapter().getView(1, null, list).findViewById(R.id.logs_image);
        play.performClick();
        assertTrue(((android.graphics.drawable.AnimationDrawable) play.getDrawable()).isRunning());
    }

    @Test
    public void systemEventsAreListedOpenTheirMapAndCanBeDeleted() throws Exception {
        signInWithWatch("13913000006", "c0d30006");
        // Two events with their own ranges and times; the system page then shows one header and
        // two rows.
        admin("admin/loc/event?id=c0d30006&event=arrive&desc=at%20school&lat=30.2459&lng=120.1505&from=2&range=120&ts=" + (now() - 120));
        admin("admin/loc/event?id=c0d30006&event=low_bat&desc=battery%20low&lat=31.2401&lng=121.4907&from=2&battery=10&ts=" + (now() - 60));
        LogsActivity logs = (LogsActivity) start(new Intent(app(), LogsActivity.class));
        // The right radio button switches to the system-events page, at index 1.
        logs.findViewById(R.id.rb_right).performClick();
        ListView l = page(logs, 1).findViewById(R.id.pinnedSectionListView);
        assertTrue(until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3));
        // a new event after a pull; those already kept are not added twice
        admin("admin/loc/event?id=c0d30006&event=leave&desc=left&lat=31.2401&lng=121.4907&from=2&ts=" + (now() - 30));
        refresh(page(logs, 1));
        assertTrue(until(() -> l.getAdapter().getCount() == 4));
        // The table holds one row per event, 3 in all, even though the pull fetched the earlier
        // two again.
        assertEquals(3, rows("pushmsg_table", "c0d30006"));
        int arrive = -1;
        // Headers have no title view, hence the null check; the loop keeps the position whose
        // title contains the arrival text.
        for (int i = 0; i < 4; i++) {
            View v = l.getAdapter().getView(i, null, l);
            TextView title = v.findViewById(R.id.logs_locate_title);
            if (title != null && title.getText().toString().contains("到达提醒")) arrive = i;
        }
        l.performItemClick(l.getAdapter().getView(arrive, null, l), arrive, arrive);
        Intent open = shadowOf(logs).getNextStartedActivity();
        assertEquals(LogsSysMapsActivity.class.getName(), open.getComponent().getClassName());
        Activity map = start(open);
        assertTrue(until(() -> ((TextView) map.findViewById(R.id.map_locate)).getText().toString().equals(WEST_LAKE)));
        assertEquals("at school", ((TextView) map.findViewById(R.id.map_addr)).getText().toString());
        // The circle's radius is the event's range of 120, compared with zero tolerance.
        assertEquals(120, map(map).getCircles().get(0).getRadius(), 0);

        // In edit mode, a tap on the row's container selects it; the delete drops the adapter from
        // 4 to 3 and the table from 3 rows to 2.
        logs.findViewById(R.id.text_right).performClick();
        l.getAdapter().getView(arrive, null, l).findViewById(R.id.linearlayout).performClick();
        page(logs, 1).findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(3, l.getAdapter().getCount());
        assertEquals(2, rows("pushmsg_table", "c0d30006"));
    }
}
