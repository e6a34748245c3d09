/*
 * Requests a signature for the caller-supplied string through HttpUtils.alipay_sign and shows a
 * non-cancelable waiting dialog from construction until onPostExecute ends. The dialog is shown in
 * the constructor, so construct the task on the UI thread, and register the listener with
 * setPaySign before calling execute. A body with state 0 passes its sign to the listener, and
 * state 1 shows an error toast.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付宝签名
 */
public class GetPaySignAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private onPaySign info;
    private String stay;
    private ProgressDialog progressDialog;

    public GetPaySignAsync(Context context, String stay) {
        this.context = context;
        this.stay = stay;
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context.getApplicationContext()).alipay_sign(stay);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, "获取签名失败");
        }
        // Cancelling here, after every branch, closes the dialog on success and failure alike.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void parseState(String body) {
        try {
            JSONObject json = new JSONObject(body);

            // optInt returns 0 when state is missing, so such a body takes the success branch and
            // getString("sign") then throws into the catch. States other than 0 and 1 give no
            // feedback at all.
            int state = (int) json.optInt("state");
            if (state == 0) {
                String sign = json.getString("sign");
                info.getPaySign(sign);
            } else if (state == 1) {
                ToastUtil.show(context, "待签名字符串异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPaySign(onPaySign info) {
        this.info = info;
    }

    public interface onPaySign {
        public void getPaySign(String sign);
    }

}
