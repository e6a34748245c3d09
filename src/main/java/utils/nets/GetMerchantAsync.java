/*
 * Fetches the merchant record on a background thread through HttpUtils.alipay_merchant, then
 * parses the JSON body on the UI thread in onPostExecute when the status is 200. The report_url
 * value is written via SPUtils before the listener set with setOnGetGoodsInfo receives id, account
 * and report_url. Status -1 shows the check_net string, and any other status shows a generic
 * failure toast.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;

/**
 * 获取支付宝商铺的信息
 */
public class GetMerchantAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private onGetMerchant info;

    public GetMerchantAsync(Context context) {
        this.context = context;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context.getApplicationContext()).alipay_merchant();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        LogUtils.e("---GetMerchantAsync", "result.getResp(): " + result.getResp() + ", result.getStatus(): " + result.getStatus());
        // Status 200 is the only path that reaches the listener, and JSON errors are only printed,
        // so the caller gets no callback in those cases.
        if (result.getStatus() == 200) {
            parseState(result.getResp());
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
        } else {
            ToastUtil.show(context, "请求商户信息失败");
        }
    }

    private void parseState(String body) {
        try {
            JSONObject json = new JSONObject(body);

            String cback = json.getString("report_url");
            SPUtils.storePayRenturnUrl(context, cback);

            String vendor = json.getString("id");//合作商户ID
            String eamil = json.getString("account");//账号名
            // The URL is stored even when it is empty; only the callback is skipped for an empty
            // value.
            if(TextUtils.isEmpty(cback)){
                return;
            }
            info.getGetMerchant(vendor, eamil, cback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnGetGoodsInfo(onGetMerchant info) {
        this.info = info;
    }

    public interface onGetMerchant {
        public void getGetMerchant(String vendor, String eamil, String cback);
    }

}
