/*
 * Requests goods info for a pid and type in the background, while a progress dialog that cannot be
 * cancelled covers the screen. The dialog is shown in the constructor, so the task has to be built
 * on a thread that can show UI. It is dismissed in onPostExecute after any toast.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

public class UploadGoodsInfoAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private ProgressDialog progressDialog;
    private String type;
    private String pid;

    public UploadGoodsInfoAsync(Context context, String pid, String type) {
        this.context = context;
        this.type = type;
        this.pid = pid;
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // The request uses the application context; the passed context is used only for the dialog
        // and the toasts.
        return HttpUtils.newInstance(context.getApplicationContext()).goods_info(pid, type);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---GetGoodsInfoAsync", "result.getResp(): " + result.getResp() + ", result.getStatus(): " + String.valueOf(result.getStatus()));

        // 200 sends the body to parseState; -1 shows the network check toast; any other status
        // shows a generic failure toast.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {// 网络异常
            ToastUtil.show(context, R.string.check_net);
        } else {// 请求错误
            ToastUtil.show(context, "请求商品信息失败");
        }
        if (progressDialog != null)
            progressDialog.cancel();
    }

    private void parseState(String result) {
        if ("goods".equals(type)) {
        }
    }

}
