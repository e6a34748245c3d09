/*
 * Takes its values through setAwardInfo before execute; without that call the cloud gets 0, 0 and
 * an empty wish. The cloud write runs first, and the local copy follows only on 200, so the local
 * record never gets ahead of the cloud. needSendSms is stored at construction and passed through
 * untouched.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import linktop.bw.activity.BearApplication;

import utils.common.SPUtils;

/**
 * Writes the award record of BearApplication.deviceId (total hearts, current hearts, wish) to the
 * cloud and, when that succeeds, to the local copy. The callback gets the status, whether the
 * record was written and, as sendResult, whether the caller asked for the SMS to the watch.
 */
public class SetAwardInfoFileTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    private final boolean needSendSms;
    /**
     * Read once, when the task is built.
     */
    private final String pid = BearApplication.deviceId;
    private float total, current;
    private String target = "";
    private OnUpdateAwardInfo callBack;

    public SetAwardInfoFileTask(Context context, boolean needSendSms) {
        this.context = context.getApplicationContext();
        this.needSendSms = needSendSms;
    }

    public void setAwardInfo(float total, float current, String target) {
        this.total = total;
        this.current = current;
        this.target = target;
    }

    public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Only the status of the reply is used; its body is ignored.
        int status = HttpUtils.newInstance(context).setAwardInfo(pid, total, current, target).getStatus();
        if (status == 200) {
            SPUtils.setAwardInfo(context, pid, target, total, current);
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (callBack != null) {
            // updateResult is true exactly when the status is 200.
            callBack.setAwardInfoResult(status, status == 200, needSendSms);
        }
    }

    public interface OnUpdateAwardInfo {
        void setAwardInfoResult(int what, boolean updateResult, boolean sendResult);
    }
}
