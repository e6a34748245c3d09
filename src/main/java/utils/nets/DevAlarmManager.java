/*
 * A process-wide singleton holding the alarm list of the current watch. Edits go through
 * addDevAlarm, which takes a snapshot of the list first. post then sends a list to the watch and
 * puts the snapshot back if the send fails, while get replaces the list with the watch's own.
 * Results come back through an OnDevAlarmResult on the main thread.
 */
package utils.nets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.csslibrary.DevAlarm;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;

import utils.objects.AlarmClock;

/**
 * Keeps the current watch's alarm clocks and exchanges them with the watch; the watch always gets
 * the whole list.
 */
public class DevAlarmManager {

    private static DevAlarmManager instance;

    private final List<AlarmClock> list = new ArrayList<>();
    /** The list before the last addDevAlarm, put back when the post that follows fails. */
    private List<AlarmClock> before;

    private DevAlarmManager() {
    }

    public static synchronized DevAlarmManager getInstance() {
        if (instance == null) {
            instance = new DevAlarmManager();
        }
        return instance;
    }

    /** Drops the cached alarms, e.g. when another watch is bound. */
    public static synchronized void destroy() {
        // Holders of the old instance keep its list; the next getInstance starts with an empty
        // one.
        instance = null;
    }

    /**
     * This is the live list, not a copy; a failed post or a successful get changes it in place.
     */
    public List<AlarmClock> getList() {
        return list;
    }

    /** Adds the alarm; false when one with the same time and days is there already. */
    public boolean addDevAlarm(AlarmClock clock) {
        if (indexOf(clock, -1) >= 0) {
            return false;
        }
        before = new ArrayList<>(list);
        list.add(clock);
        return true;
    }

    /** Puts the alarm in place of the one at pos; false when another one has its time and days. */
    public boolean addDevAlarm(int pos, AlarmClock clock) {
        if (indexOf(clock, pos) >= 0) {
            return false;
        }
        before = new ArrayList<>(list);
        list.set(pos, clock);
        return true;
    }

    /**
     * Two alarms clash when hour, minute and weeks are all equal, and skip leaves out the slot
     * being replaced. For example, with a 7:00 alarm on some weeks at slot 0, replacing slot 0
     * with another 7:00 on those weeks is allowed, while adding it as a new alarm is refused.
     */
    private int indexOf(AlarmClock clock, int skip) {
        for (int i = 0; i < list.size(); i++) {
            AlarmClock c = list.get(i);
            if (i != skip && c.getHour() == clock.getHour() && c.getMinute() == clock.getMinute()
                    && c.getWeeks().equals(clock.getWeeks())) {
                return i;
            }
        }
        return -1;
    }

    public void post(Context context, OnDevAlarmResult result) {
        post(context, list, result);
    }

    /**
     * The clocks are converted and the watch ID read before the task starts, so later edits are
     * not sent.
     */
    public void post(Context context, List<AlarmClock> clocks, OnDevAlarmResult result) {
        final List<DevAlarm> alarms = new ArrayList<>();
        for (AlarmClock clock : clocks) {
            alarms.add(AlarmClock.this2DevAlarm(clock));
        }
        final String devId = BearApplication.deviceId;
        final Context appContext = context.getApplicationContext();
        // The snapshot is taken and cleared here, so only the first post after an edit can roll it
        // back; a failed post with no edit before it leaves the list as it is.
        final List<AlarmClock> restore = before;
        before = null;
        new AsyncTask<Void, Void, CSSResult<Integer, Boolean>>() {
            @Override
            protected CSSResult<Integer, Boolean> doInBackground(Void... voids) {
                return CssHttpUtils.getInstance(appContext).devAlarm(devId, alarms);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, Boolean> r) {
                // A 200 status with a reply other than TRUE also counts as a failure. onPostResult
                // runs afterwards, so getList already shows the restored list.
                if (restore != null && (r.getStatus() != 200 || !Boolean.TRUE.equals(r.getResp()))) {
                    list.clear();
                    list.addAll(restore);
                }
                result.onPostResult(r);
            }
        }.execute();
    }

    /** Reads the watch's alarms into the cache; onGetResult gets the cache, or null on failure. */
    public void get(Context context, OnDevAlarmResult result) {
        final String devId = BearApplication.deviceId;
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, CSSResult<Integer, List<DevAlarm>>>() {
            @Override
            protected CSSResult<Integer, List<DevAlarm>> doInBackground(Void... voids) {
                return CssHttpUtils.getInstance(appContext).getDevAlarm(devId);
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, List<DevAlarm>> r) {
                boolean got = r.getStatus() == 200 && r.getResp() != null;
                // The cache is replaced only on success; on failure the old alarms stay.
                if (got) {
                    list.clear();
                    for (DevAlarm alarm : r.getResp()) {
                        list.add(AlarmClock.devAlarm2This(alarm));
                    }
                }
                // the screen that asked may have been closed meanwhile
                if (!(context instanceof Activity && ((Activity) context).isDestroyed())) {
                    result.onGetResult(got ? list : null);
                }
            }
        }.execute();
    }

    /** Override the results wanted. */
    public static class OnDevAlarmResult {
        protected void onPostResult(CSSResult<Integer, Boolean> result) {
        }

        protected void onGetResult(List<AlarmClock> list) {
        }
    }
}
