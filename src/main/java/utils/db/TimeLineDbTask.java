/*
 * Loads one page of up to 20 entries for BearApplication.deviceId off the UI thread and merges it
 * into a list owned by the caller. setList must be called before execute: it fixes the mode and,
 * for an older page, works out the cutoff from the entries already shown. The list is changed only
 * in onPostExecute, on the UI thread. isReading stays true from onPreExecute until onPostExecute.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import utils.objects.TimeLineBean;

/**
 * Reads the timeline of the current watch into the shown list: the newest page when fresh,
 * else the page before the oldest shown entry. The handler gets 11 (list changed), 44 with
 * arg1 rows added in front, 43 (no older history) or 10 (nothing to show).
 */
public class TimeLineDbTask extends AsyncTask<Void, Void, ArrayList<TimeLineBean>> {
    private static final int PAGE = 20;
    private final Context mContext;
    private final Handler mHandler;
    private ArrayList<TimeLineBean> mList;
    private boolean isFresh;
    private long before;
    private volatile boolean reading;

    public TimeLineDbTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setList(ArrayList<TimeLineBean> list, boolean fresh) {
        mList = list;
        isFresh = fresh;
        // The cutoff is reset on every setList, so a reused task never keeps an old one.
        before = 0;
        if (!fresh) {
            for (TimeLineBean b : list) {
                // Takes the smallest time seen. Example: entries at 300, 120 and 450 give before
                // 120. An empty list leaves it at 0.
                if (before == 0 || b.getTs() < before) {
                    before = b.getTs();
                }
            }
        }
    }

    public boolean isReading() {
        return reading;
    }

    @Override
    protected void onPreExecute() {
        reading = true;
    }

    @Override
    protected ArrayList<TimeLineBean> doInBackground(Void... voids) {
        // A request for an older page whose cutoff stayed 0 while the list has entries returns an
        // empty page instead of querying. A cutoff of 0 would fetch the newest page again.
        // onPostExecute then reports 43.
        if (!isFresh && before == 0 && !mList.isEmpty()) {
            return new ArrayList<>();
        }
        return TimeLineDBManager.getInstance(mContext).query(BearApplication.deviceId, before, PAGE);
    }

    @Override
    protected void onPostExecute(ArrayList<TimeLineBean> page) {
        reading = false;
        if (isFresh) {
            mList.clear();
            mList.addAll(page);
            // Fresh mode replaces the whole list, sending 10 when the watch has no entries and 11
            // otherwise.
            mHandler.sendEmptyMessage(page.isEmpty() ? 10 : 11);
        } else if (page.isEmpty()) {
            mHandler.sendEmptyMessage(43);
        } else {
            mList.addAll(0, page);
            // arg1 carries how many entries were put in front; obj is Boolean false.
            Message msg = mHandler.obtainMessage(44, page.size(), 0, false);
            mHandler.sendMessage(msg);
        }
    }
}
