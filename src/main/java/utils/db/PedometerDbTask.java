/*
 * Runs the pedometer query for the current device on a background thread and hands the result to a
 * listener on the UI thread. Set the listener before execute. The device id is read from
 * BearApplication.deviceId when the task runs, not when it is built.
 */
package utils.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import utils.objects.Pedometer;

/**
 * Reads the stored days of BearApplication.deviceId, oldest first, off the UI thread.
 */
public class PedometerDbTask extends AsyncTask<Void, Void, ArrayList<Pedometer>> {
    private Context context;
    private GetPedometerDbResult listener;

    public PedometerDbTask(Context context) {
        // Keeps the application Context, so the task does not hold an Activity while it runs.
        this.context = context.getApplicationContext();
    }

    public void setOnGetPedometerDbResult(GetPedometerDbResult listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Pedometer> doInBackground(Void... voids) {
        return PedometerDBManager.getInstance(context).query(BearApplication.deviceId);
    }

    @Override
    protected void onPostExecute(ArrayList<Pedometer> list) {
        if (listener == null) return;
        // An empty list goes to onGetEmptyDbResult. Otherwise the list is passed along with its
        // size.
        if (list.isEmpty()) {
            listener.onGetEmptyDbResult();
        } else {
            listener.onGetDbResult(list, list.size());
        }
    }

    public interface GetPedometerDbResult {
        void onGetEmptyDbResult();

        void onGetDbResult(ArrayList<Pedometer> list, int size);
    }
}
