/*
 * Posts a heart count for the current watch in the background, then turns the status and reply
 * into OnAddHeartsResult calls on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import linktop.bw.activity.BearApplication;

/**
 * Sends a batch of hearts for BearApplication.deviceId to the watch through the cloud. The reply
 * {"arr":1} means the SIM is in arrears; a status other than 200 or -1 means the watch is busy;
 * both count as not added and are reported as such.
 */
public class AddHeartsTask extends AsyncTask<Void, Void, CSSResult<Integer, String>> {
    private final Context context;
    private final int count;
    /**
     * Read once when the task is built, so a later switch of watch does not change where these
     * hearts go.
     */
    private final String pid = BearApplication.deviceId;
    private OnAddHeartsResult callBack;

    public AddHeartsTask(Context context, int count) {
        this.context = context.getApplicationContext();
        this.count = count;
    }

    public void setOnAddHeartCallBack(OnAddHeartsResult callBack) {
        this.callBack = callBack;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        return HttpUtils.newInstance(context).addBonus(pid, count);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (callBack == null) return;
        int status = result.getStatus();
        if (status == 200) {
            boolean arrears = false;
            try {
                // optInt gives 0 when arr is missing, and a reply that is not JSON leaves arrears
                // false, so both cases count as success.
                arrears = new JSONObject(result.getResp()).optInt("arr") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (arrears) {
                callBack.onArrears();
            }
            callBack.addHeartResult(!arrears, arrears);
        } else if (status == -1) {
            // Status -1 is reported only as a plain failure, with no onFail or onArrears call.
            callBack.addHeartResult(false, false);
        } else {
            // For example, status 500 calls onFail first and then addHeartResult(false, true).
            callBack.onFail();
            callBack.addHeartResult(false, true);
        }
    }

    public interface OnAddHeartsResult {
        /** isBatteryLow also marks a failure that was already told to the user. */
        void addHeartResult(boolean success, boolean isBatteryLow);

        void onArrears();

        void onFail();
    }
}
