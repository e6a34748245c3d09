/*
 * Runs the pre-bind check in the background and hands the parsed state, the SIM number and the
 * identifiers used to the listener on the main thread. On any failure it shows a toast and closes
 * the dialog.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import org.json.JSONException;
import org.json.JSONObject;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnAddNewDeviceResultListener;

/**
 * Asks the cloud about a watch before binding it, by QR code (one parameter) or by ID and akey
 * (two). The reply's state goes to onIotResult: 0 its SIM number is needed, 1 or 3 bind, 2 invalid.
 */
public class CheckIOTAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private OnAddNewDeviceResultListener resultListener;
    private String qrCode, pid, akey;

    public CheckIOTAsync(Context context, ProgressDialog progressDialog, OnAddNewDeviceResultListener listener) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.resultListener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HttpUtils httpUtils = HttpUtils.newInstance(context.getApplicationContext());
        // The identifiers are stored in fields so onPostExecute can pass on the ones used. A
        // single parameter means a QR code; otherwise the first two are the ID and akey.
        if (params.length == 1) {
            qrCode = params[0];
            return httpUtils.checkIOT(qrCode);
        }
        pid = params[0];
        akey = params[1];
        return httpUtils.checkIOT(pid, akey);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == 200) {
            try {
                JSONObject json = new JSONObject(result.getResp());
                if (pid == null) {
                    // A QR check leaves pid null, so the watch ID comes from the reply; an ID
                    // check keeps the ID it sent.
                    pid = json.optString("id");
                }
                resultListener.onIotResult(json.getInt("state"), json.optString("tel"), qrCode, pid, akey);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on a non-200 status or a reply without an integer state; on success the dialog
        // stays open for the listener.
        ToastUtil.show(context, result.getStatus() == -1 ? R.string.check_net : R.string.bind_fail);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
