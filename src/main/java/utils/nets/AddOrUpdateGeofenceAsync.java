/*
 * Serialises a safe-zone bean to JSON and sends it to the cloud as an add or an update. On success
 * it copies the zone into the local Geofence table. All of this runs on the background thread;
 * only the listener call runs on the main thread.
 */
package utils.nets;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import utils.db.Geofence;
import utils.interfaces.OnResultListener;
import utils.objects.GeofenceBean;

/**
 * Uploads a safe zone of the bean's device: type 0 adds it (the cloud answers its new id), type 2
 * updates the zone of the bean's id. On 200 the zone is also written to the local table. The
 * listener gets the status (-1 without a network) and the reply.
 */
public class AddOrUpdateGeofenceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Activity activity;
    private GeofenceBean bean;
    private int type;
    private OnResultListener listener;

    public AddOrUpdateGeofenceAsync(Activity activity, GeofenceBean bean, int type, OnResultListener listener) {
        this.activity = activity;
        this.bean = bean;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        JSONObject p = new JSONObject();
        try {
            p.put("addr", bean.getGeofenceAddr()).put("alias", bean.getGeofenceName())
                    .put("days", bean.getWorkDay()).put("in_ts", bean.getEnterTime())
                    .put("out_ts", bean.getLeaveTime()).put("latitude", bean.getLatitude())
                    .put("longitude", bean.getLongitude()).put("radius", bean.getRadius());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils http = HttpUtils.newInstance(activity.getApplicationContext());
        // Only type 0 adds; every other type, not just 2, takes the update path with the bean's
        // current zone id.
        CSSResult<Integer, String> result = type == 0
                ? http.addSafeZone(bean.getDevID(), p.toString())
                : http.updateSafeZone(bean.getDevID(), bean.getGeofenceID(), p.toString());
        if (result.getStatus() == 200) {
            if (type == 0) {
                try {
                    // The bean itself takes the new id, so the caller's bean and the local row
                    // both carry the cloud id; if the reply lacks the id, the old one stays.
                    bean.setGeofenceID(new JSONObject(result.getResp()).getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs only after a 200 status, so a failed upload leaves the local table unchanged.
            // The row's safe level comes from the bean, since it is not part of the upload.
            new Geofence.Builder(activity).devID(bean.getDevID()).geofenceID(bean.getGeofenceID())
                    .safeLevel(bean.getSafeLevel()).longitude(bean.getLongitude())
                    .latitude(bean.getLatitude()).radius(bean.getRadius())
                    .geofenceAddr(bean.getGeofenceAddr()).workDay(bean.getWorkDay())
                    .enterTime(bean.getEnterTime()).leaveTime(bean.getLeaveTime())
                    .geofenceName(bean.getGeofenceName()).build().insert();
        }
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // Status and reply pass through unchanged, whatever the type.
        if (listener != null) {
            listener.onResult(result.getStatus(), result.getResp());
        }
    }
}
