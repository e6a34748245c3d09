/*
 * Drives the watch's schedule screens (alarm list and editor, class time, sleep time) through
 * Robolectric and checks what reaches the test server and the app's local store. The static
 * helpers wrap one pattern: tap a view, let the main looper run, then read the newest dialog,
 * toast or laid-out list. Tests build state in a fixed order: sign in, seed the server through
 * `admin` or the library, open the screen, wait with `until` for background requests, act, then
 * assert both the UI and the server's record. Dialog and list helpers always act on the dialog
 * shown most recently, so each one must follow the tap that opens its dialog.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.csslibrary.DevAlarm;
import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.ActivityDisableClassBinding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import linktop.bw.activity.AlarmClockListActivity;
import linktop.bw.activity.DisableClassActivity;
import linktop.bw.activity.SleepingModeActivity;
import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.nets.DevAlarmManager;

/** Schedules: the watch's alarm clocks, class time and sleep time. */
public class ScheduleTest extends AppTest {

    /**
     * Returns the dialog Robolectric saw shown most recently; callers assume a tap has just opened
     * one.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the dialog on screen. */
    static void ok() {
        // After the positive click the main looper is drained, so posted work such as dismissing,
        // refreshing a list or starting a request runs before the caller's next assertion.
        dialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // `String.valueOf` turns a missing toast into the text "null", so comparisons inside
        // `until` never throw before the first toast appears.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The screen's own layout, under the toolbar. */
    static ViewGroup content(Activity a) {
        // `baseLayout` puts the toolbar first and the screen's own layout last, so taking the last
        // child depends on that order.
        ViewGroup base = a.findViewById(R.id.baseLayout);
        return (ViewGroup) base.getChildAt(base.getChildCount() - 1);
    }

    /** The text of the i-th row's value of the screen's own layout. */
    static String value(Activity a, int row) {
        // Each row is a group whose second child shows the value. In the alarm editor, rows 0 to 3
        // are time, repeat days, tag and ring, as the tests below use them.
        return text(((ViewGroup) content(a).getChildAt(row)).getChildAt(1));
    }

    /**
     * Depth-first search that checks the view itself before its children in child order. It
     * returns the first match, or null when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Every text the view shows. */
    static String texts(View v) {
        // A "|" follows each text, so a test can check neighbouring texts in order, e.g. "07:30|周一
        // 三 |" is the time followed by the days.
        if (v instanceof TextView) return text(v) + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The list in the dialog on screen, laid out. */
    static RecyclerView dialogList() {
        // Idling first lets the dialog's adapter fill before its list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = find(dialog().getWindow().getDecorView(), RecyclerView.class);
        // Robolectric never lays out a dialog's window, so without this measure and layout the
        // list would have no child rows. Measuring 720 wide exactly and up to 1280 tall creates
        // the rows that `getChildAt` returns.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        return rv;
    }

    /** Sets the dialog's time picker and confirms it. */
    static void pickTime(int hour, int minute) {
        TimePicker tp = dialog().findViewById(R.id.time_picker);
        tp.setHour(hour);
        tp.setMinute(minute);
        ok();
    }

    /** Ticks the rows of the repeat dialog (0 Monday ... 6 Sunday) and confirms it. */
    static void tickDays(int... rows) {
        RecyclerView days = dialogList();
        // Each click toggles one day. Rows map to bits, so Monday is bit 0 and Sunday is bit 6.
        for (int r : rows) days.getChildAt(r).performClick();
        ok();
    }

    static JSONArray alarms(String id) throws Exception {
        // The server's admin endpoint returns the watch's stored alarms as a JSON array in list
        // order.
        return new JSONArray(admin("admin/alarms?id=" + id));
    }

    /** The watch holds these alarms ("HHMM", every day), as an earlier session left them. */
    static void watchHolds(String id, String... times) {
        List<DevAlarm> list = new ArrayList<>();
        // 127 sets all seven low bits, one per day, which matches the every-day alarms described
        // above.
        for (String t : times) list.add(new DevAlarm(0, t, 127, "A" + t, true));
        // Seeds the alarms through the library rather than the UI, and fails the test at once if
        // the watch refuses them.
        assertTrue(CssHttpUtils.getInstance(app()).devAlarm(id, list).getResp());
    }

    /** Opens the alarm list as the settings item does and waits for the watch's alarms. */
    static AlarmClockListActivity alarmList() throws Exception {
        AlarmClockListActivity list = (AlarmClockListActivity) start(new Intent(app(), AlarmClockListActivity.class));
        SwipeRefreshLayout srl = list.findViewById(R.id.srl);
        // The refresh spinner stops when the list request finishes. The extra 100 ms lets the
        // adapter and the empty hint update.
        assertTrue(until(() -> !srl.isRefreshing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static View emptyHint(Activity list) {
        // The hint is the second child of the first FrameLayout under the refresh layout, so this
        // depends on that nesting.
        return find(list.findViewById(R.id.srl), android.widget.FrameLayout.class).getChildAt(1);
    }

    static RecyclerView rows(Activity list) {
        return find(list.findViewById(R.id.srl), RecyclerView.class);
    }

    @Test
    public void anAddedAlarmWithItsDaysReachesTheWatchAndTheList() throws Exception {
        signInWithWatch("13612000001", "c6c00001");
        AlarmClockListActivity list = alarmList();
        assertTrue(emptyHint(list).isShown());
        list.findViewById(R.id.text_right).performClick();
        // The editor's intent is kept so its result can be delivered back to the list later.
        Intent create = nextStarted(list);
        Activity ed = start(create);
        content(ed).getChildAt(0).performClick();
        pickTime(7, 30);
        content(ed).getChildAt(1).performClick();
        tickDays(0, 2);
        // The time row prefixes 上午 for a morning hour. The days row lists the ticked days in
        // order.
        assertEquals("上午 07:30", value(ed, 0));
        assertEquals("周一 三 ", value(ed, 1));
        ed.findViewById(R.id.text_right).performClick();
        // The editor sets result code 11 only once the watch has accepted the new alarm.
        assertTrue(until(() -> shadowOf(ed).getResultCode() == 11));
        JSONObject a = alarms("c6c00001").getJSONObject(0);
        assertEquals("0730", a.getString("time"));
        // Rows 0 and 2 set bits 0 and 2: 1 + 4 = 5.
        assertEquals(5, a.getInt("dol"));
        assertTrue(a.getBoolean("start"));

        // Robolectric does not route the finished editor's result to the list, so `receiveResult`
        // delivers code 11 with the same intent to make the list reload.
        shadowOf(list).receiveResult(create, 11, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(list).getChildCount());
        assertTrue(texts(rows(list)).contains("07:30|周一 三 |"));
        assertFalse(emptyHint(list).isShown());
    }

    @Test
    public void anAlarmIsEditedSwitchedOffAndDeletedWithALongPress() throws Exception {
        signInWithWatch("13612000002", "c6c00002");
        watchHolds("c6c00002", "0700", "0800");
        AlarmClockListActivity list = alarmList();
        RecyclerView rv = rows(list);
        // The two seeded alarms appear as two rows, in the watch's order.
        assertEquals(2, rv.getChildCount());
        rv.getChildAt(1).performClick();
        Intent edit = nextStarted(list);
        Activity ed = start(edit);
        // Opened from a row, the editor shows its editing title rather than the one for adding.
        assertEquals(ed.getString(R.string.alarm_clock_editor), text(ed.findViewById(R.id.text_center)));
        content(ed).getChildAt(0).performClick();
        pickTime(8, 45);
        // Row 3 opens a list dialog. Tapping its third item is stored as `mussicID` 2, so the
        // items count from zero.
        content(ed).getChildAt(3).performClick();
        dialogList().getChildAt(2).performClick();
        ok();
        ed.findViewById(R.id.text_right).performClick();
        // Saving an edit ends with code 22, not the 11 used for adding.
        assertTrue(until(() -> shadowOf(ed).getResultCode() == 22));
        JSONObject second = alarms("c6c00002").getJSONObject(1);
        assertEquals("0845", second.getString("time"));
        assertEquals(2, second.getInt("mussicID"));
        shadowOf(list).receiveResult(edit, 22, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(rv.getChildAt(1)).contains("08:45"));

        // The row's switch turns the alarm off. The wait needs both the server flag and the
        // confirming toast.
        find(rv.getChildAt(0), CompoundButton.class).performClick();
        assertTrue(until(() -> !alarms("c6c00002").getJSONObject(0).getBoolean("start") && "关闭闹钟".equals(toast())));

        // A long press asks for confirmation. Confirming removes the first row (0700), which
        // leaves the edited 0845 alarm.
        rv.getChildAt(0).performLongClick();
        ok();
        assertTrue(until(() -> alarms("c6c00002").length() == 1 && rv.getChildCount() == 1));
        assertEquals("0845", alarms("c6c00002").getJSONObject(0).getString("time"));
        assertEquals("闹钟删除成功", toast());
    }

    @Test
    public void aFourthAlarmIsRefusedAndTheCountGoesBackToSettings() throws Exception {
        signInWithWatch("13612000003", "c6c00003");
        watchHolds("c6c00003", "0600", "0700", "0800");
        AlarmClockListActivity list = alarmList();
        assertEquals(3, rows(list).getChildCount());
        list.findViewById(R.id.text_right).performClick();
        // With three alarms listed, the add button shows a limit toast and starts no editor.
        assertEquals("列表的闹钟个数已达上限，无法添加！", toast());
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.text_left).performClick();
        // Leaving the list returns code 100 with the alarm count in "size", so the settings screen
        // can show it.
        assertEquals(100, shadowOf(list).getResultCode());
        assertEquals(3, shadowOf(list).getResultIntent().getIntExtra("size", 0));
    }

    @Test
    public void editorRefusesALongTagADuplicateAndKeepsTheListWhenTheWatchRefuses() throws Exception {
        signInWithWatch("13612000004", "c6c00004");
        watchHolds("c6c00004", "0700");
        AlarmClockListActivity list = alarmList();
        list.findViewById(R.id.text_right).performClick();
        Activity ed = start(nextStarted(list));
        content(ed).getChildAt(2).performClick();
        Dialog tag = dialog();
        TextInputLayout til = tag.findViewById(R.id.til);
        // Eleven characters exceed the tag limit. The error appears while typing, confirming
        // leaves the dialog open, and the row keeps its default tag 闹钟.
        til.getEditText().setText("abcdefghijk");
        assertEquals("输入字符超过限制", String.valueOf(til.getError()));
        ok();
        assertTrue(tag.isShowing());
        assertEquals("闹钟", value(ed, 2));
        // A shorter tag that mixes Latin and Chinese text is accepted and closes the dialog.
        til.getEditText().setText("Judo 早");
        ok();
        assertFalse(tag.isShowing());
        assertEquals("Judo 早", value(ed, 2));

        content(ed).getChildAt(0).performClick();
        pickTime(7, 0);
        content(ed).getChildAt(1).performClick();
        // 07:00 on every day duplicates the seeded alarm, so saving is refused with a toast before
        // any request.
        tickDays(0, 1, 2, 3, 4, 5, 6);
        ed.findViewById(R.id.text_right).performClick();
        assertEquals("闹钟已存在，请勿重复添加或修改！", toast());

        content(ed).getChildAt(0).performClick();
        pickTime(7, 15);
        // The watch is marked offline on the server, so the add request fails.
        admin("admin/settings?id=c6c00004&online=0");
        ed.findViewById(R.id.text_right).performClick();
        assertTrue(until(() -> "闹钟添加失败".equals(toast())));
        assertFalse(ed.isFinishing());
        // After the failure the editor stays open, and both the local alarm manager and the watch
        // still hold just the one alarm.
        assertEquals(1, DevAlarmManager.getInstance().getList().size());
        assertEquals(1, alarms("c6c00004").length());
    }

    /** The cloud keeps the class time of an earlier session: afternoon on, weekdays. */
    static void classTimeAtCloud(String id) {
        // `GS2` takes three "HHMM_HHMM" periods (morning, afternoon, evening), the day mask 31
        // (bits 0 to 4, Monday to Friday) and one on-flag per period, here only the afternoon.
        CssHttpUtils.getInstance(app()).synSetting2Css(id, Collections.singletonList(
                new GeneralSetting().new GS2("gs_discl", "0800_1130", "1400_1700", "1900_2100", 31, false, true, false)));
    }

    /** Opens the class-time screen and waits for the setting read from the cloud. */
    static Activity classTime() throws Exception {
        Activity a = start(new Intent(app(), DisableClassActivity.class));
        // The binding hangs on the content layout. Waiting for the afternoon flag proves the cloud
        // setting, not the default, has been loaded.
        ActivityDisableClassBinding b = DataBindingUtil.getBinding(content(a));
        assertTrue(until(() -> b.getDisableClass().isPmChecked()));
        return a;
    }

    static CompoundButton periodSwitch(Activity a, int row) {
        // Period rows hold their switch as the third child, after the value text.
        return (CompoundButton) ((ViewGroup) content(a).getChildAt(row)).getChildAt(2);
    }

    @Test
    public void aClassTimePeriodIsSentToTheWatchAsGsDiscl() throws Exception {
        signInWithWatch("13612000005", "c6c00005");
        classTimeAtCloud("c6c00005");
        Activity a = classTime();
        // Rows 1 to 3 are the morning, afternoon and evening periods. Only the afternoon is on, as
        // seeded.
        assertTrue(periodSwitch(a, 2).isChecked());
        assertEquals("14:00-17:00", value(a, 2));
        // The morning is switched on, then tapping its value opens two time dialogs in turn, first
        // the start and then the end.
        periodSwitch(a, 1).performClick();
        ((ViewGroup) content(a).getChildAt(1)).getChildAt(1).performClick();
        pickTime(7, 50);
        pickTime(11, 40);
        assertEquals("07:50-11:40", value(a, 1));
        // Row 4 is the repeat days. Ticking row 5 (Saturday) adds bit 5: 31 + 32 = 63.
        content(a).getChildAt(4).performClick();
        tickDays(5);
        // Going back sends the changed setting and then finishes with code 101 and "setEnable"
        // true.
        a.findViewById(R.id.text_left).performClick();
        assertTrue(until(a::isFinishing));
        assertEquals(101, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("setEnable", false));
        // The sent value is the three periods, the mask 63, then the on-flags 1, 1, 0 for morning,
        // afternoon and evening.
        String sent = "0750_1140,1400_1700,1900_2100,63,1,1,0";
        assertEquals(sent, new JSONObject(admin("admin/settings?id=c6c00005")).getJSONObject("applied").getString("gs_discl"));
        // The setting is both applied at once and recorded in the server's list of received
        // settings.
        assertTrue(until(() -> new JSONObject(admin("admin/settings?id=c6c00005")).getJSONArray("list").toString().contains(sent)));
    }

    @Test
    public void classTimeLeavesUnsentWhenUnchangedAndClosesWithAToastWhenTheWatchIsOff() throws Exception {
        signInWithWatch("13612000006", "c6c00006");
        Activity a = start(new Intent(app(), DisableClassActivity.class));
        // An untouched screen closes at once with `RESULT_CANCELED` and sends nothing.
        a.findViewById(R.id.text_left).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        classTimeAtCloud("c6c00006");
        admin("admin/settings?id=c6c00006&online=0");
        Activity b = classTime();
        // Switching the evening changes the setting. With the watch offline the upload fails, yet
        // the screen still closes, shows a toast and leaves nothing applied.
        periodSwitch(b, 3).performClick();
        b.findViewById(R.id.text_left).performClick();
        assertTrue(until(b::isFinishing));
        assertEquals(b.getString(R.string.disable_class_upload_failed), toast());
        assertFalse(new JSONObject(admin("admin/settings?id=c6c00006")).getJSONObject("applied").has("gs_discl"));
    }

    /** Opens the sleep screen as the settings item does for a watch with no sleep time yet. */
    static SleepingModeActivity sleepScreen(String id) throws Exception {
        // The screen reads the watch from the device list, so the test waits until the list holds
        // it.
        assertTrue(until(() -> DevListUtil.getInstance().deviceMap.containsKey(id)));
        // These extras match what the settings item passes for a watch without a sleep time: mode
        // 3, and 22:00 until 06:00 the next day.
        return (SleepingModeActivity) start(new Intent(app(), SleepingModeActivity.class).putExtra("mode", 3)
                .putExtra("intime", "22:00").putExtra("isToday", "次日").putExtra("outtime", "06:00"));
    }

    static String sleepAt(String id) {
        try {
            // Returns the stored "in-out" times, or an empty string when the server has no record
            // or the reply does not parse; tests use the empty string to show that nothing was
            // stored.
            JSONObject s = new JSONObject(admin("admin/sleep?id=" + id));
            return s.getString("in_ts") + "-" + s.getString("out_ts");
        } catch (Exception e) {
            return "";
        }
    }

    /** What a finished scroll of the picker to the value tells its listeners. */
    static void scroll(NumberPicker p, int value) throws Exception {
        // `setValue` does not notify listeners, so the picker's private listener fields are read
        // by reflection. They are then called as a finished scroll would call them: value change
        // first, then scroll idle, which is when the screen refreshes its labels.
        int old = p.getValue();
        p.setValue(value);
        java.lang.reflect.Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        f.setAccessible(true);
        ((NumberPicker.OnValueChangeListener) f.get(p)).onValueChange(p, old, value);
        f = NumberPicker.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((NumberPicker.OnScrollListener) f.get(p)).onScrollStateChange(p, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void neverAndDefaultSleepModesAreSentAndStored() throws Exception {
        signInWithWatch("13612000007", "c6c00007");
        SleepingModeActivity s = sleepScreen("c6c00007");
        // Confirming never-sleep stores zero times on the server and a local mode string that
        // begins with 1.
        s.findViewById(R.id.sleeping_never).performClick();
        ok();
        assertTrue(until(() -> sleepAt("c6c00007").equals("00:00:00-00:00:00")));
        assertTrue(until(() -> SPUtils.getSleepMode(app(), "c6c00007").equals("1-22:00-次日-06:00-1")));
        // Confirming the default stores 22:00 to 06:00 and a mode string that begins with 0.
        s.findViewById(R.id.sleeping_default).performClick();
        ok();
        assertTrue(until(() -> SPUtils.getSleepMode(app(), "c6c00007").equals("0-22:00-次日-06:00-2")));
        assertEquals("22:00:00-06:00:00", sleepAt("c6c00007"));
        assertEquals(s.getString(R.string.sleep_set_suc), toast());
        s.findViewById(R.id.text_left).performClick();
        assertTrue(s.isFinishing());
        // Going back after saving ends with code 250.
        assertEquals(250, shadowOf(s).getResultCode());
    }

    @Test
    public void aCustomSleepTimeIsPickedOnHalfHoursAndSent() throws Exception {
        signInWithWatch("13612000008", "c6c00008");
        SleepingModeActivity s = sleepScreen("c6c00008");
        s.findViewById(R.id.sleeping_custom).performClick();
        assertTrue(s.findViewById(R.id.layout_custom).isShown());
        s.findViewById(R.id.sleeping_begin).performClick();
        assertTrue(s.findViewById(R.id.layout_intime).isShown());
        // With the minute picker at 0 the begin reads 21:30 below, so that picker steps in half
        // hours rather than minutes.
        scroll(s.findViewById(R.id.intime_hour_picker), 21);
        scroll(s.findViewById(R.id.intime_minute_picker), 0);
        s.findViewById(R.id.sleeping_end).performClick();
        scroll(s.findViewById(R.id.outtime_hour_picker), 7);
        assertEquals("21:30", text(s.findViewById(R.id.tv_time_begin)));
        assertEquals("07:00", text(s.findViewById(R.id.tv_time_end)));
        // An end earlier than the begin on the clock is labelled as the next day.
        assertEquals("次日", text(s.findViewById(R.id.tv_tomorrow)));
        s.findViewById(R.id.sleeping_ok).performClick();
        ok();
        assertTrue(until(() -> SPUtils.getSleepMode(app(), "c6c00008").equals("2-21:30-次日-07:00-1")));
        assertEquals("21:30:00-07:00:00", sleepAt("c6c00008"));
        // The watch's uploaded document carries the same mode string as the local store.
        assertTrue(until(() -> new JSONObject(admin("admin/watch?id=c6c00008")).getString("doc")
                .contains("\"sleepTime\":\"2-21:30-次日-07:00-1\"")));
    }

    @Test
    public void sleepTimeRefusesAShortWindowAWatchInArrearsAndAsksBeforeLeavingUnsaved() throws Exception {
        signInWithWatch("13612000009", "c6c00009");
        SleepingModeActivity s = sleepScreen("c6c00009");
        s.findViewById(R.id.sleeping_custom).performClick();
        s.findViewById(R.id.sleeping_end).performClick();
        // An end hour of 22 against a begin of 22:00 leaves too short a window. The label shows
        // invalid and confirming gives only the warning toast.
        scroll(s.findViewById(R.id.outtime_hour_picker), 22);
        assertEquals("无效", text(s.findViewById(R.id.tv_tomorrow)));
        s.findViewById(R.id.sleeping_ok).performClick();
        ok();
        assertEquals(s.getString(R.string.sleep_time_warn), toast());

        scroll(s.findViewById(R.id.outtime_hour_picker), 23);
        // A negative balance makes the server refuse the save with the no-money toast. Nothing is
        // stored, and the local mode stays "0".
        admin("admin/pay/sim?id=c6c00009&money=-5");
        s.findViewById(R.id.sleeping_ok).performClick();
        ok();
        assertTrue(until(() -> s.getString(R.string.nomoney).equals(toast())));
        assertEquals("", sleepAt("c6c00009"));
        assertEquals("0", SPUtils.getSleepMode(app(), "c6c00009"));

        // Going back with unsaved changes asks to save. Declining finishes the screen with code
        // 250.
        s.findViewById(R.id.text_left).performClick();
        assertFalse(s.isFinishing());
        assertEquals("休眠设置已改变，是否保存？", text(dialog().findViewById(R.id.dialog_message)));
        dialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(s.isFinishing());
        assertEquals(250, shadowOf(s).getResultCode());
    }
}
