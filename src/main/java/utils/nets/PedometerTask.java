/*
 * Builds one comma-joined date query, fetches it, and writes each returned day into the local
 * pedometer table. All network and database work happens in doInBackground. The fields history,
 * today and todayState are filled there and read only in onPostExecute, which runs after it. The
 * order of dates matters, because index 0 is treated as today.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.db.PedometerDBManager;
import utils.objects.Pedometer;

/**
 * Fetches the steps and rank of BearApplication.deviceId for the given dates (today first) and
 * stores them: past days are marked finished (isupdate 1), today stays open. Results reach the
 * listener on the UI thread: the status, each past day, today (0 ok, 1 no such date in the reply,
 * 2 device not bound) and the end.
 */
public class PedometerTask extends AsyncTask<Void, Void, CSSResult<Integer, String>> {
    private final Context context;
    private final ArrayList<String> dates;
    /**
     * Captured when the task is built, so a device switch before execution does not change which
     * device is queried.
     */
    private final String pid = BearApplication.deviceId;
    private OnServerInfos listener;
    private final ArrayList<Object[]> history = new ArrayList<>();
    private Pedometer today = new Pedometer();
    /**
     * Starts at 2 and stays there whenever the request fails, so a 403 reply reaches
     * onGetTodayInfo as state 2.
     */
    private int todayState = 2;

    public PedometerTask(Context context, ArrayList<String> dates) {
        this.context = context.getApplicationContext();
        this.dates = dates;
    }

    public void setOnGetServerInfos(OnServerInfos listener) {
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        StringBuilder sb = new StringBuilder();
        for (String d : dates) {
            // Example: ["d1","d2","d3"] becomes "d1,d2,d3"; an empty list sends "".
            sb.append(sb.length() == 0 ? "" : ",").append(d);
        }
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getDailySteps(pid, sb.toString());
        if (result.getStatus() != 200) return result;
        try {
            JSONObject json = new JSONObject(result.getResp());
            PedometerDBManager db = PedometerDBManager.getInstance(context);
            for (int i = 0; i < dates.size(); i++) {
                String date = dates.get(i);
                JSONObject day = json.optJSONObject(date);
                if (day == null) {
                    // A missing past day is skipped without a trace; only a missing today changes
                    // the state.
                    if (i == 0) todayState = 1;
                    continue;
                }
                // The last argument is the isupdate flag: 0 for today, 1 for every past day.
                Pedometer p = new Pedometer(date, day.optInt("steps"), day.optInt("rank"), i == 0 ? 0 : 1);
                // A getSteps result of -1 is taken to mean no stored row, so the day is inserted;
                // otherwise the stored row is updated.
                boolean isAdded = db.getSteps(pid, date) == -1;
                if (isAdded) {
                    db.insert(pid, p);
                } else {
                    db.update(pid, p, true);
                }
                if (i == 0) {
                    today = p;
                    todayState = 0;
                } else {
                    // Each entry is {Boolean isAdded, Pedometer}, and onPostExecute casts them
                    // back in that order.
                    history.add(new Object[]{isAdded, p});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Days stored before the error stay in the table and in history.
            todayState = 1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (listener == null) return;
        listener.onGetStatus(result.getStatus());
        for (Object[] h : history) {
            Pedometer p = (Pedometer) h[1];
            listener.onUpdateHistoryInfo((Boolean) h[0], p.getDate(), p);
        }
        // Today is reported only for 200 or 403. Any other status goes straight from the history
        // calls to onGetInfoFinish, and history is then empty.
        if (result.getStatus() == 200 || result.getStatus() == 403) {
            listener.onGetTodayInfo(todayState, today);
        }
        listener.onGetInfoFinish();
    }

    public interface OnServerInfos {
        void onGetStatus(int status);

        void onUpdateHistoryInfo(boolean isAdded, String date, Pedometer info);

        void onGetTodayInfo(int isToday, Pedometer info);

        void onGetInfoFinish();
    }
}
