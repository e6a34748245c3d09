/*
 * Shows a non-cancellable-by-touch progress dialog as soon as it is constructed, so the task is
 * meant to be created on the UI thread. It then requests a real-time location for
 * BearApplication.deviceId in the background. A 200 response is parsed into a LocBean, while other
 * statuses show a toast and leave the bean null. Finally, the status and bean go to the listener.
 */
package utils.nets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnGetGpsLocResultListener;
import utils.objects.LocBean;

/**
 * 异步获取实时定位
 *
 */
public class GetGpsLocAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Activity activity;

    private OnGetGpsLocResultListener locResultListener;

    private ProgressDialog progressDialog;

    public GetGpsLocAsync(Activity activity, OnGetGpsLocResultListener locResultListener) {
        this.activity = activity;
        this.locResultListener = locResultListener;

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(activity);

        // The dialog is shown here, before execute is called, so it also covers any delay between
        // construction and the start of the request.
        progressDialog.setMessage(activity.getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        return HttpUtils.newInstance(activity.getApplicationContext()).getGPSLoc(BearApplication.deviceId, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());

        LocBean bean = null;
        if (result.getStatus() == 200) {
            bean = parseGpsLocJson(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(activity, R.string.check_net);
        } else {
            ToastUtil.show(activity, R.string.get_addr_fail);
        }

        // The dialog is cancelled only after the listener has received the result, so the caller's
        // handling happens while the dialog is still showing.
        if (locResultListener != null) {
            locResultListener.onResult(result.getStatus(), bean);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

    }

    /**
     * 解析定位json
     *
     */
    private LocBean parseGpsLocJson(String json) {
        // A fresh bean is returned even when the body fails to parse, so a 200 result always
        // reaches the listener as a non-null bean. Fields whose keys are absent keep the bean's
        // own defaults.
        LocBean bean = new LocBean();
        try {
            JSONObject jobj = new JSONObject(json);
            if (jobj.has("from")) {
                //定位方式
                bean.setFrom(jobj.optInt("from", -1));
            }
            if (jobj.has("timestamp")) {
                //time为这个gps定位的时间
                bean.setTimestamp(jobj.optInt("timestamp", -1));
            }
            if (jobj.has("range")) {
                //精度范围偏差
                bean.setRange(jobj.optInt("range", -1));
            }
            if (jobj.has("longitude")) {
                //经度[-180,180]
                bean.setLongitude(jobj.optDouble("longitude", 0));
            }
            if (jobj.has("latitude")) {
                //纬度[-90,90]
                bean.setLatitude(jobj.optDouble("latitude", 0));
            }
            if (jobj.has("battery")) {
                //电量[0,100]
                bean.setBattery(jobj.optInt("battery", -1));
            }
            if (jobj.has("addr")) {
                //服务器解析好的地址
                bean.setAddress(jobj.optString("addr", ""));
            }
            if (jobj.has("cmd")) {
                //设备上报的命令
                bean.setCmd(jobj.optString("cmd", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

}
