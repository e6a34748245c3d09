/*
 * Queries a device's status by pid in the background. On status 200 it builds a QueryStatusBean
 * from twelve value fields and the matching labels in the response's title object.
 * ProcessQueryStatus then turns the bean into a list of string maps for the listener. Failures
 * show a toast and report isSucc(false), and success reports the list followed by isSucc(true).
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.fragment.PackQueryFragment;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.QueryStatusBean;

/**
 * 获取手表查询信息的状态
 */
public class GetQueryDevStatusAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private String pid;
    private onGetQueryDevStatus info;
    /**
     * Used only to hide its dialog once the request completes.
     */
    private PackQueryFragment packQueryFragment;

    public GetQueryDevStatusAsync(Context context, String pid, PackQueryFragment packQueryFragment) {
        this.context = context;
        this.pid = pid;
        this.packQueryFragment = packQueryFragment;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // The request uses the application context, while toasts use the context passed in.
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).query_cms_status(pid);
        LogUtils.e("result=" + result.getStatus() + " resp=" + result.getResp(), "id=" + pid);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // The dialog is hidden before the status check, so it closes on every path, including a
        // failing parse.
        packQueryFragment.hideDialog();
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            info.isSucc(false);
        } else {
            ToastUtil.show(context, "请求数据失败");
            info.isSucc(false);
        }
    }

    private void parseState(String body) {
        LogUtils.w("json == null", "body = " + body);
        try {
            JSONObject json = new JSONObject(body);
            // getJSONObject throws if title is absent, so such a body reaches neither callback,
            // not even isSucc(false).
            JSONObject jsontitle = json.getJSONObject("title");

            String money_title = jsontitle.optString("money");
            String minute_title = jsontitle.optString("minute");
            String pkg_in_mins_title = jsontitle.optString("pkg_in_mins");
            String pkg_out_mins_title = jsontitle.optString("pkg_out_mins");
            String pkg_num_title = jsontitle.optString("pkg_num");
            // Several fields are read under different JSON keys: voice_tag from call_state,
            // deduct_mins from deduct_time, end_day from end_time and call_num from rec_num.
            String voice_tag_title = jsontitle.optString("call_state");
            String deduct_mins_title = jsontitle.optString("deduct_time");
            String end_day_title = jsontitle.optString("end_time");
            String sen_num_title = jsontitle.optString("sen_num");
            String call_num_title = jsontitle.optString("rec_num");
            String record_num_title = jsontitle.optString("record_num");
            String cmd_title = jsontitle.optString("cmd");

            // Values use optString, so a missing key becomes an empty string rather than an error.
            String money = json.optString("money");
            String minute = json.optString("minute");
            String pkg_in_mins = json.optString("pkg_in_mins");
            String pkg_out_mins = json.optString("pkg_out_mins");
            String pkg_num = json.optString("pkg_num");
            String voice_tag = json.optString("call_state");
            String deduct_mins = json.optString("deduct_time");
            String end_day = json.optString("end_time");
            String sen_num = json.optString("sen_num");
            String call_num = json.optString("rec_num");
            String record_num = json.optString("record_num");
            String cmd = json.optString("cmd");

            QueryStatusBean queryBean = new QueryStatusBean(money, minute, pkg_in_mins, pkg_out_mins, pkg_num, voice_tag, deduct_mins, end_day, sen_num, call_num, record_num, cmd);
            // setTitleName receives the labels in the same key order as the constructor received
            // the values.
            queryBean.setTitleName(money_title, minute_title, pkg_in_mins_title, pkg_out_mins_title, pkg_num_title, voice_tag_title, deduct_mins_title, end_day_title, sen_num_title, call_num_title, record_num_title, cmd_title);
            ArrayList<HashMap<String, String>> itemList = ProcessQueryStatus.getListMap(queryBean);

            info.getQueryDevStatusMap(itemList);
            info.isSucc(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setOnGetQueryDevStatus(onGetQueryDevStatus info) {
        this.info = info;
    }

    public interface onGetQueryDevStatus {
        public void isSucc(boolean flag);

        public void getQueryDevStatus(ArrayList<QueryStatusBean> list);

        public void getQueryDevStatusMap(ArrayList<HashMap<String, String>> list);
    }

}
