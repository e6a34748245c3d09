/*
 * Sends a bind request in the background and turns the reply's state into listener calls or toasts
 * on the main thread; subclasses replace only the request.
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
 * Binds a watch by its QR code. The reply's state: 0 bound, 1 sent to the watch (the caller then
 * waits for it in the device list), 4 already bound by another account, 2 invalid code. The dialog
 * is cancelled here unless the bind goes on.
 */
public class BindDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Protected so that subclasses can build their own request from it.
     */
    protected Context context;
    private String qrCode;
    private ProgressDialog progressDialog;
    private OnAddNewDeviceResultListener resultListener;

    public BindDeviceAsync(Context context, String qrCode, ProgressDialog progressDialog, OnAddNewDeviceResultListener listener) {
        this.context = context;
        this.qrCode = qrCode;
        this.progressDialog = progressDialog;
        this.resultListener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).bindByQr(qrCode);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // -1 is the fallback state, so a non-200 status or an unreadable reply ends in the generic
        // toast below.
        int state = -1;
        String id = "";
        if (result.getStatus() == 200) {
            try {
                JSONObject json = new JSONObject(result.getResp());
                state = json.getInt("state");
                // optString gives an empty string when id is missing.
                id = json.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // States 0 and 1 return early, so the listener must not be null and takes over the dialog,
        // which is still open.
        if (state == 0) {
            resultListener.onBindSuccess(id);
            return;
        }
        if (state == 1) {
            resultListener.onBinding(id);
            return;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (state == 4) {
            resultListener.onHasBeenBind(id);
        } else if (state == 2) {
            ToastUtil.show(context, R.string.error_qrcode);
        } else {
            // For example, a 200 reply with state 3 shows bind_fail, and status -1 shows
            // check_net.
            ToastUtil.show(context, result.getStatus() == -1 ? R.string.check_net : R.string.bind_fail);
        }
    }
}
