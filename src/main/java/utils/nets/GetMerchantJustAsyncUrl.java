/*
 * Fetches the merchant record in the background like the fuller merchant lookup. On status 200 it
 * stores report_url via SPUtils and passes only that URL to the onGetRePortUrl listener. Network
 * status -1 and all other statuses end in toasts rather than a callback.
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

import utils.common.SPUtils;

/**
 * 获取支付宝商铺的信息
 */
public class GetMerchantJustAsyncUrl extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private onGetRePortUrl info;

    public GetMerchantJustAsyncUrl(Context context) {
        this.context = context;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        return HttpUtils.newInstance(context.getApplicationContext()).alipay_merchant();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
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
            // An empty report_url has already been written to storage by this point; the listener
            // hears nothing for it. A missing key or malformed body goes to the catch block, also
            // without a callback.
            if(TextUtils.isEmpty(cback)){
                return;
            }
            info.getGetMerchant(cback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnGetGoodsInfo(onGetRePortUrl info) {
        this.info = info;
    }

    public interface onGetRePortUrl {
        public void getGetMerchant(String cback);
    }

}
