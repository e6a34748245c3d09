/*
 * Sends the delete in the background and hands the raw status and reply to the listener on the
 * main thread.
 */
package utils.nets;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import utils.interfaces.OnResultListener;

/**
 * Deletes one safe zone of BearApplication.deviceId in the cloud; the listener gets the status
 * (-1 without a network) and the reply. The caller removes the local row.
 */
public class DeleteGeofenceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    /**
     * Only its application context is used.
     */
    private Activity activity;
    private int geofenceId;
    private OnResultListener listener;

    public DeleteGeofenceAsync(Activity activity, int geofenceId, OnResultListener listener) {
        this.activity = activity;
        this.geofenceId = geofenceId;
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // The watch ID is read when the request runs, not when the task is built, so if the watch
        // is switched in between, the new watch gets the delete.
        return HttpUtils.newInstance(activity.getApplicationContext()).delSafeZone(BearApplication.deviceId, geofenceId);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (listener != null) {
            listener.onResult(result.getStatus(), result.getResp());
        }
    }
}
