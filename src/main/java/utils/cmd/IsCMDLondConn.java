/*
 * Started with execute(requestCode). doInBackground makes the probe request off the main thread,
 * maps the reply to a state string and stores the device mode. onPostExecute then hands the state
 * and the saved request code to the listener on the main thread.
 */
package utils.cmd;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;
import utils.nets.HttpUtils;

/**
 * Asks the cloud whether the watch takes commands over its long connection (the same probe as
 * MainActivity: setNorSMode(pid, 1, 1)) and reports one of: "1" on the long connection, "0" not
 * (SMS or call), "-1" unknown, "-2" network error. The request code comes back unchanged.
 */
public class IsCMDLondConn extends AsyncTask<Integer, Void, String> {

    public interface onTcpState {
        void getState(Integer requestCode, String state);
    }

    private final Context context;
    private final String pid;
    private final onTcpState listener;
    private Integer requestCode;

    public IsCMDLondConn(Context context, String pid, onTcpState listener) {
        // Keeps the application context so the task does not hold an activity while it runs.
        this.context = context.getApplicationContext();
        this.pid = pid;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Saved here so that onPostExecute can return it. Without a parameter it is null.
        requestCode = params.length > 0 ? params[0] : null;
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).setNorSMode(pid, 1, 1);
        // Status -1 is reported as "-2". Any other non-200 status, or an empty body, is reported
        // as "-1".
        if (result.getStatus() == -1) {
            return "-2";
        }
        if (result.getStatus() != 200 || TextUtils.isEmpty(result.getResp())) {
            return "-1";
        }
        try {
            // Reply state 0 gives "1" and stores mode 3, and state 1 gives "0" and stores mode 2.
            // A missing state, any other value, or bad JSON gives "-1" and stores nothing.
            int state = new JSONObject(result.getResp()).optInt("state", -1);
            if (state == 0) {
                SPUtils.storeCanDevMode(context, pid, 3);
                return "1";
            } else if (state == 1) {
                SPUtils.storeCanDevMode(context, pid, 2);
                return "0";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    @Override
    protected void onPostExecute(String state) {
        if (listener != null) {
            listener.getState(requestCode, state);
        }
    }
}
