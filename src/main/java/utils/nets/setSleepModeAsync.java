/*
 * Submits sleep-mode settings for a device and reports the outcome through the onsetSleepMode
 * callback. The constructor shows a non-cancelable waiting dialog immediately, before execute is
 * called. onPostExecute routes on status: 200 goes to parseState, and -1 or any other status calls
 * the listener with false and empty strings. setSleepMode has to supply the listener before the
 * task finishes, because these paths call it directly. The dialog is cancelled after every status
 * branch.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class setSleepModeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private String deviceId;
    private String in_ts, out_ts, stable_ts, up_freq;
    private ProgressDialog progressDialog;
    private onsetSleepMode listener;

    /**
     * The four settings are passed to addSleepMode as strings, unchanged.
     */
    public setSleepModeAsync(Context context, String deviceId, String in_ts, String out_ts,
                              String stable_ts, String up_freq) {
        this.context = context;
        this.deviceId = deviceId;
        this.in_ts = in_ts;
        this.out_ts = out_ts;
        this.stable_ts = stable_ts;
        this.up_freq = up_freq;
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected  CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).
                addSleepMode(deviceId, in_ts, out_ts, stable_ts, up_freq);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---setSleepModeAsync","result.getResp(): "+result.getResp()+", result.getStatus(): "+result.getStatus());
        // -1 is reported as a network problem, and any other non-200 status as a generic request
        // failure.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            listener.isSuc(false, "", "", "");
        } else {
            ToastUtil.show(context, "请求失败，请稍后重试");
            listener.isSuc(false, "", "", "");
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * optString yields an empty string for a missing key, so na, tk and op are never null when
     * passed on. If the JSON cannot be parsed, the listener is not called at all.
     */
    private void parseState(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String na = jsonObject.optString("na");
            String tk = jsonObject.optString("tk");
            String op = jsonObject.optString("op");
            String arr = jsonObject.optString("arr");
            if (!TextUtils.isEmpty("arr") && arr.contains("1")) {
                ToastUtil.show(context, context.getString(R.string.nomoney));
                listener.isSuc(false, na, tk, op);
            } else if (!TextUtils.isEmpty(na) && TextUtils.equals(na , "0")) {
                listener.isSuc(true, na, tk, op);
            } else {
                listener.isSuc(false, na, tk, op);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSleepMode(onsetSleepMode listener) {
        this.listener = listener;
    }

    /**
     * Receives the success flag plus the raw na, tk and op values from the response, or empty
     * strings when the request failed.
     */
    public interface onsetSleepMode {
        void isSuc(boolean isSuccess, String na, String tk, String op);
    }
}
