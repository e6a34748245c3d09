/*
 * Binds and unbinds this phone's push registration on background AsyncTasks. Binding sends the
 * push id and records the outcome through SPUtils.setBindPushBoolean. Unbinding shows a progress
 * dialog while the request runs, then reports the status and body to an OnResultListener.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.interfaces.OnResultListener;

/**
 * phone-Push的管理类
 */
public class PushManage {
    /**
     * pushid becomes params[0] of BindPush. No caller is notified; the outcome is kept only as a
     * stored flag.
     */
    public void executeBindPush(Context context, String pushid) {
        BindPush bindPush = new BindPush(context);
        bindPush.execute(pushid);
    }

    public void executeUnBindPush(Context context, OnResultListener onResultListener) {
        new UnBindPush(context, onResultListener).execute();
    }

    class BindPush extends AsyncTask<String, Void, String> {
        private Context context;

        public BindPush(Context _context) {
            context = _context;
        }

        @Override
        protected String doInBackground(String... _params) {


            CSSResult result = HttpUtils.newInstance(context.getApplicationContext()).sendPushPara(_params[0]);


            LogUtils.e("respone:" + result.getStatus() + "   " + (String) result.getResp());

            // Only status 200 sets the flag to true; any other status sets it to false, so a later
            // failure clears an earlier bind.
            if ((Integer) result.getStatus() == 200) {
                SPUtils.setBindPushBoolean(context, true);//推送绑定
            } else {
                SPUtils.setBindPushBoolean(context, false);//推送未绑定
            }

            // Nothing is returned, so the stored flag is the task's only output.
            return null;
        }
    }

    class UnBindPush extends AsyncTask<String, Void, CSSResult<Integer, String>> {
        private Context context;
        private OnResultListener resultListener;
        private ProgressDialog progressDialog;

        public UnBindPush(Context _context, OnResultListener onResultListener) {
            context = _context;
            resultListener = onResultListener;
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // The dialog is shown as soon as the task is constructed, on the constructing thread,
            // before execute starts any request.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.waiting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... _params) {

            CSSResult result = HttpUtils.newInstance(context.getApplicationContext()).unbindPush(null);

            System.out.println("respone:" + result.getStatus() + "   " + (String) result.getResp());

            return result;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
            super.onPostExecute(integerStringCSSResult);
            // The listener receives the raw status and body, and the dialog is cancelled after it
            // returns.
            if (resultListener != null) {
                resultListener.onResult(integerStringCSSResult.getStatus(), integerStringCSSResult.getResp());
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        }
    }
}
