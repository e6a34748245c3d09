/*
 * Makes the request, parses the reply and updates the database on the worker thread, then only
 * posts the state on the UI thread. setMessageBean must be called before execute, because
 * doInBackground reads the bean.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import org.json.JSONObject;

import linktop.bw.activity.BearApplication;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

/**
 * Sends a timeline text to the watch through the cloud and tells the handler the row's new state
 * (900 sent, 901 failed, -88888 unpaid), with the row position as arg1.
 */
public class SendMsgTask extends AsyncTask<String, Void, Integer> {
    private final Context context;
    private final Handler handler;
    private final String pid;
    private TimeLineBean bean;
    private int pos;

    public SendMsgTask(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        // The device id is captured at construction.
        this.pid = BearApplication.deviceId;
    }

    public void setMessageBean(TimeLineBean bean, int pos) {
        this.bean = bean;
        this.pos = pos;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).sendHelloMsg(pid, bean.getText());
        // Stays 901 unless the reply proves otherwise, so errors, empty replies and bad JSON all
        // count as failed.
        int state = 901;
        if (result.getStatus() == 200 && !TextUtils.isEmpty(result.getResp())) {
            try {
                JSONObject json = new JSONObject(result.getResp());
                // The unpaid check comes first, so arr "1" wins even when na is "0".
                if ("1".equals(json.optString("arr"))) {
                    state = -88888;
                } else if ("0".equals(json.optString("na"))) {
                    // The token from the reply is kept on the row only when the send succeeds.
                    bean.setToken(json.optString("tk"));
                    state = 900;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The row is written back in every case with its progress flag cleared, so the list never
        // keeps spinning after a send.
        bean.setSendFailer(state != 900);
        bean.setNeedProgress(false);
        TimeLineDBManager.getInstance(context).updateTextMessage(pid, bean);
        return state;
    }

    @Override
    protected void onPostExecute(Integer state) {
        // what is the state, arg1 is the row position, and arg2 is unused at 0.
        handler.sendMessage(handler.obtainMessage(state, pos, 0));
    }
}
