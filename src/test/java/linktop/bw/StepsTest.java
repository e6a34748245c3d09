/*
 * Robolectric tests that drive the pedometer and award screens against a backend whose state the
 * tests set and read through admin calls. Helpers report step counts for past days, read the
 * chart's private lists by reflection, find the latest dialog and click its buttons, and wait for
 * AsyncTask work and the main looper before views are read. Each test signs in with its own phone
 * number and watch id, so the server records it creates are its own. Checks against the server
 * poll with until because replies arrive on background threads, and the SMS test fires the sent
 * PendingIntent by hand to choose the outcome.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.newbonbonbear.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linktop.bw.activity.AwardActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.PedometerActivity;
import linktop.bw.fragment.AwardCodeFragment;
import linktop.bw.fragment.AwardNormalFragment;
import linktop.bw.uis.LineChart;
import utils.nets.HttpUtils;

/** Steps and rewards: the step chart and daily target, heart rewards over the network and by SMS. */
public class StepsTest extends AppTest {

    /**
     * String.valueOf turns a missing toast into the text "null", so comparisons inside until just
     * fail instead of throwing.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String day(int ago) {
        // The L suffix keeps the product in long: as an int, ago of 25 gives 2,160,000,000 ms,
        // which is past Integer.MAX_VALUE and would wrap.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ago * 86400000L));
    }

    static void report(String watch, int steps, int ago) throws Exception {
        // Stores a day's count for one watch on the server, keyed by the yyyy-MM-dd date of ago
        // days back.
        admin("admin/steps/report?id=" + watch + "&steps=" + steps + "&date=" + day(ago));
    }

    /** The chart's points as "MM-dd=steps". */
    @SuppressWarnings("unchecked")
    static List<String> chart(Activity a) throws Exception {
        LineChart c = a.findViewById(R.id.line_chart);
        // Both fields are private, so they are read by reflection: the x-axis labels and the list
        // of series, of which only the first is used.
        java.lang.reflect.Field x = LineChart.class.getDeclaredField("bottomTextList"), y = LineChart.class.getDeclaredField("dataList");
        x.setAccessible(true);
        y.setAccessible(true);
        List<String> labels = (List<String>) x.get(c);
        List<Integer> values = ((List<List<Integer>>) y.get(c)).get(0);
        List<String> out = new ArrayList<>();
        // Pairs label i with value i, giving entries like "MM-dd=5678"; it relies on the series
        // being at least as long as the labels.
        for (int i = 0; i < labels.size(); i++) out.add(labels.get(i) + "=" + values.get(i));
        return out;
    }

    static JSONObject award(String watch) throws Exception {
        return new JSONObject(admin("admin/steps/award?id=" + watch));
    }

    static Dialog dialog() {
        // Returns whichever dialog was shown last, even one already closed, so callers that need a
        // fresh one compare it with the previous one.
        return ShadowDialog.getLatestDialog();
    }

    static void positive() {
        dialog().findViewById(R.id.dialog_positive).performClick();
    }

    /** The award screen once the connection check has put in its fragment. */
    static View awardScreen(Class<? extends Fragment> mode) throws Exception {
        FragmentActivity a = (FragmentActivity) start(new Intent(app(), AwardActivity.class));
        // The fragment appears only after the connection check, so this polls; the asserted class
        // tells network mode (AwardNormalFragment) from SMS mode (AwardCodeFragment).
        assertTrue(until(() -> a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) != null));
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        assertEquals(mode, f.getClass());
        // Lets the fragment's award fetch finish and post its results, so the returned view
        // already shows the server's data.
        settle();
        return f.getView();
    }

    /** Waits until the app's requests have come back, e.g. the award screen's fetch of the award. */
    static void settle() throws Exception {
        // Waits until the AsyncTask pool has no running or queued work, then idles the main looper
        // so the posted results reach the views.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        assertTrue(until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the wish and the heart target in the fragment's dialogs and confirms them. */
    static void setTarget(View screen, String wish, int hearts) {
        // With no target set, tapping the heart button opens the target dialog.
        screen.findViewById(R.id.btn_add_heart).performClick();
        Dialog d = dialog();
        ((SeekBar) d.findViewById(R.id.sb_target)).setProgress(hearts);
        ((TextInputLayout) d.findViewById(R.id.et_taget)).getEditText().setText(wish);
        // Two confirmations are needed before the target is sent; with bad input the dialog stays
        // and both clicks land on it.
        positive();
        positive();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chartShowsTheReportedDaysAndTodaysCount() throws Exception {
        // Days 0, 1 and 3 get counts and day 2 none; the report for another watch must not show up
        // on this one's chart.
        signInWithWatch("13566020001", "c6f20001");
        report("c6f20001", 5678, 0);
        report("c6f20001", 1200, 1);
        report("c6f20001", 3000, 3);
        report("c6f29999", 1000, 0);
        Activity a = start(new Intent(app(), PedometerActivity.class));
        TextView steps = a.findViewById(R.id.tv_steps);
        assertTrue(until(() -> "5678".equals(steps.getText().toString())));
        assertTrue(((TextView) a.findViewById(R.id.tv_rank_result)).getText().toString().contains("100%"));
        List<String> points = chart(a);
        // The chart always holds seven days; the last four cover days 3 to 0, with the unreported
        // day 2 drawn as 0.
        assertEquals(7, points.size());
        assertEquals(List.of(day(3).substring(5) + "=3000", day(2).substring(5) + "=0", day(1).substring(5) + "=1200",
                day(0).substring(5) + "=5678"), points.subList(3, 7));

        // past days stored once are not asked again; today is
        report("c6f20001", 9999, 1);
        // Day 1 is changed to 9999 on the server, but the chart must keep 1200, while today's new
        // 6000 must be shown.
        report("c6f20001", 6000, 0);
        Activity b = start(new Intent(app(), PedometerActivity.class));
        TextView steps2 = b.findViewById(R.id.tv_steps);
        // Waits for both the fresh count and the full chart, since they arrive by separate
        // requests.
        assertTrue(until(() -> "6000".equals(steps2.getText().toString()) && chart(b).size() == 7));
        assertEquals(day(1).substring(5) + "=1200", chart(b).get(5));
        assertEquals(day(0).substring(5) + "=6000", chart(b).get(6));
    }

    @Test
    public void dailyTargetGoesToTheWatchWithinItsRange() throws Exception {
        signInWithWatch("13566020002", "c6f20002");
        Activity a = start(new Intent(app(), PedometerActivity.class));
        View btn = a.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        Dialog d = dialog();
        TextInputLayout til = d.findViewById(R.id.til);
        EditText et = til.getEditText();
        // The field opens at 100000, the upper limit.
        assertEquals("100000", et.getText().toString());
        et.setText("250000");
        // A value over the limit is refused as it is typed, so the text stays at 100000.
        assertEquals("100000", et.getText().toString());
        et.setText("0");
        // Zero is refused with an error on the field and the dialog stays open.
        positive();
        assertTrue(d.isShowing());
        assertTrue(String.valueOf(til.getError()).length() > 0);
        et.setText("");
        positive();
        assertTrue(d.isShowing());
        // An empty field is refused too, and nothing reaches the watch's applied settings.
        assertFalse(new JSONObject(admin("admin/settings?id=c6f20002")).getJSONObject("applied").has("gs_rundst"));

        // A valid 8000 closes the dialog, reaches the watch as gs_rundst and raises the success
        // toast.
        et.setText("8000");
        positive();
        assertFalse(d.isShowing());
        assertTrue(until(() -> new JSONObject(admin("admin/settings?id=c6f20002")).getJSONObject("applied")
                .optString("gs_rundst").contains("8000")));
        assertTrue(until(() -> toast().equals("设置目标步数成功")));

        // only the binder of a PT80/PT86 watch sets a target
        BearApplication.deviceId = "c5a20002";
        assertEquals(View.GONE, start(new Intent(app(), PedometerActivity.class)).findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void wishAndHeartsOverTheNetworkThenRedeem() throws Exception {
        signInWithWatch("13566020003", "c6f20003");
        View s = awardScreen(AwardNormalFragment.class);
        // Sets the wish "Zoo" with a 3-heart target; the server record keeps it as tar, top and
        // info.award.
        setTarget(s, "Zoo", 3);
        assertTrue(until(() -> "Zoo".equals(text(s, R.id.tv_target_text))));
        JSONObject aw = award("c6f20003");
        assertEquals("Zoo", aw.getString("tar"));
        assertEquals(3, aw.getInt("top"));
        assertEquals("Zoo", aw.getJSONObject("info").getString("award"));

        // taps are sent together 3 s after the last one
        s.findViewById(R.id.btn_add_heart).performClick();
        s.findViewById(R.id.btn_add_heart).performClick();
        // Taps show on screen at once, before anything is sent.
        assertEquals(app().getString(R.string.hearts_have_got, 2), text(s, R.id.tv_heart_num));
        // The third tap at 2 s restarts the 3 s wait, so at 2 + 1.5 + 0.3 = 3.8 s from the first
        // tap it is only 1.8 s after the last one and the server still has 0.
        Thread.sleep(2000);
        s.findViewById(R.id.btn_add_heart).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, award("c6f20003").getInt("cur"));
        // Once 3 s pass after the last tap, all three hearts arrive in one update.
        assertTrue(until(() -> award("c6f20003").getInt("cur") == 3));

        // the target reached: redeem closes, reset clears the wish
        s.findViewById(R.id.btn_add_heart).performClick();
        // With the target reached, a tap opens the redeem dialog; declining closes it and keeps
        // the wish.
        dialog().findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog().isShowing());
        assertEquals("Zoo", award("c6f20003").getString("tar"));
        s.findViewById(R.id.btn_add_heart).performClick();
        // Confirming resets the award: the target area hides and the wish is cleared on the
        // server.
        positive();
        assertTrue(until(() -> s.findViewById(R.id.ll_target_layout).getVisibility() == View.INVISIBLE));
        assertEquals("", award("c6f20003").getString("tar"));
    }

    @Test
    public void theAwardRecordThatHoldsTheHeartsIsChosenOverTheOneWithout() throws Exception {
        // another phone stored the award record, but the watch has no heart target
        signInWithWatch("13566020016", "c6f20016");
        HttpUtils.newInstance(app()).setAwardTarget("c6f20016", "", "Zoo");
        // The record holds a total of 3 and 1 heart already got, while the watch's own target
        // stays unset.
        HttpUtils.newInstance(app()).setAwardInfo("c6f20016", 3, 1, "Zoo");
        View s = awardScreen(AwardNormalFragment.class);
        assertEquals(app().getString(R.string.hearts_have_got, 1), text(s, R.id.tv_heart_num));
        // The screen takes the total from the record and writes it back as the watch's top.
        assertTrue(until(() -> award("c6f20016").getInt("top") == 3));

        // the same target and total, but only the record counts the hearts got
        signInWithWatch("13566020017", "c6f20017");
        HttpUtils.newInstance(app()).setAwardTarget("c6f20017", "", "Zoo");
        HttpUtils.newInstance(app()).setBonusTop("c6f20017", 3);
        // Here both carry the total 3, and only the record's count of 2 decides what is shown.
        HttpUtils.newInstance(app()).setAwardInfo("c6f20017", 3, 2, "Zoo");
        View other = awardScreen(AwardNormalFragment.class);
        assertEquals(app().getString(R.string.hearts_have_got, 2), text(other, R.id.tv_heart_num));
    }

    @Test
    public void targetRulesAndArrears() throws Exception {
        signInWithWatch("13566020004", "c6f20004");
        View s = awardScreen(AwardNormalFragment.class);
        // A target of 0 hearts is refused with a toast, and the dialog stays for the cancel below.
        setTarget(s, "Zoo", 0);
        assertEquals("请设定目标爱心", toast());
        dialog().findViewById(R.id.dialog_negative).performClick();
        s.findViewById(R.id.btn_add_heart).performClick();
        ((SeekBar) dialog().findViewById(R.id.sb_target)).setProgress(4);
        positive();
        assertTrue(dialog().isShowing());
        // Four hearts but no wish is refused with an error on the wish field, and the dialog stays
        // open.
        assertEquals("请输入愿望", String.valueOf(((TextInputLayout) dialog().findViewById(R.id.et_taget)).getError()));
        dialog().findViewById(R.id.dialog_negative).performClick();

        // A negative balance makes the server refuse the target.
        admin("admin/pay/sim?id=c6f20004&money=-5");
        setTarget(s, "Zoo", 4);
        // The refusal shows the no-money toast and the server's top stays 0.
        assertTrue(until(() -> toast().equals(app().getString(R.string.nomoney))));
        assertEquals(0, award("c6f20004").getInt("top"));
        settle();
        // nothing was set: the button still sets a target
        assertEquals(View.INVISIBLE, s.findViewById(R.id.ll_target_layout).getVisibility());
        Dialog last = dialog();
        s.findViewById(R.id.btn_add_heart).performClick();
        // A new dialog with the seek bar shows the button still opens the target dialog, not the
        // heart one.
        assertTrue(dialog() != last && dialog().findViewById(R.id.sb_target) != null);
        dialog().findViewById(R.id.dialog_negative).performClick();

        admin("admin/pay/sim?id=c6f20004&money=5");
        // Clears the earlier no-money toast so the next wait cannot be met by it.
        ShadowToast.reset();
        setTarget(s, "Zoo", 4);
        assertTrue(until(() -> award("c6f20004").optJSONObject("info") != null));
        // With the balance negative again, a heart tap shows 1 at once, then falls back to 0 when
        // the server refuses it, and the server count stays 0.
        admin("admin/pay/sim?id=c6f20004&money=-1");
        s.findViewById(R.id.btn_add_heart).performClick();
        assertEquals(app().getString(R.string.hearts_have_got, 1), text(s, R.id.tv_heart_num));
        assertTrue(until(() -> toast().equals(app().getString(R.string.nomoney))));
        assertEquals(app().getString(R.string.hearts_have_got, 0), text(s, R.id.tv_heart_num));
        assertEquals(0, award("c6f20004").getInt("cur"));
    }

    @Test
    public void smsModeSendsTheLoveMessageToTheWatchSim() throws Exception {
        signInWithWatch("13566020005", "c6f20005");
        // Marking the watch offline puts the award screen in SMS mode.
        admin("admin/settings?id=c6f20005&online=0");
        View s = awardScreen(AwardCodeFragment.class);
        setTarget(s, "Park", 5);
        assertTrue(until(() -> award("c6f20005").optJSONObject("info") != null));
        assertEquals("Park", award("c6f20005").getJSONObject("info").getString("award"));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // a send that fails can be taken back; one that goes through is confirmed
        for (int result : new int[]{SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK}) {
            // Clears the last message so the wait below sees only this round's send.
            sms.clearLastSentTextMessageParams();
            s.findViewById(R.id.btn_add_heart).performClick();
            assertTrue(until(() -> "发送".contentEquals(((TextView) dialog().findViewById(R.id.dialog_positive)).getText())
                    && dialog().isShowing()));
            positive();
            assertTrue(until(() -> sms.getLastSentTextMessageParams() != null));
            ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
            // The message goes to the number given at sign-in, carrying one heart.
            assertEquals("13566020005", p.getDestinationAddress());
            assertEquals("love:1", p.getText());
            // The server count already reads 1.0 before the send result comes back.
            assertEquals("1.0", award("c6f20005").getJSONObject("info").getString("count"));
            // Fires the sent PendingIntent with the chosen result code, as the radio would on
            // delivery or failure.
            p.getSentIntent().send(result);
            shadowOf(Looper.getMainLooper()).idle();
            if (result == Activity.RESULT_OK) break;
            assertEquals("爱心奖励发送失败，是否重发？", ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString());
            // After a failure, declining the resend takes the heart back: the screen shows 0 and
            // the server count returns to 0.0.
            dialog().findViewById(R.id.dialog_negative).performClick();
            assertEquals(app().getString(R.string.hearts_have_got, 0), text(s, R.id.tv_heart_num));
            assertTrue(until(() -> "0.0".equals(award("c6f20005").getJSONObject("info").getString("count"))));
        }
        // A send that goes through is confirmed by a toast and keeps the heart on screen.
        assertTrue(until(() -> toast().equals("爱心奖励发送成功")));
        assertEquals(app().getString(R.string.hearts_have_got, 1), text(s, R.id.tv_heart_num));
    }
}
