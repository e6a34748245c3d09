package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import org.json.JSONException;
import org.json.JSONObject;

import linktop.bw.uis.ToastUtil;

import utils.common.SPUtils;

/**
 * Has the payment host check the Alipay result of an order (the signed result content, its sign
 * and the price); a paid order is credited there. The five values are first kept as the order's
 * pay info, ")"-separated in this order, so that an order still under review can be checked
 * again (PackBillAdapter) or paid again with its sign (PackBillActivity).
 */
public class CheckPayInfoAsync extends AsyncTask<Void, Void, CSSResult<Integer, String>> {
    private final Context context;
    private final String pid, account, content, sign, price, tradeNo;

    public CheckPayInfoAsync(Context context, String pid, String account, String content, String sign,
                             String price, String tradeNo) {
        this.context = context;
        this.pid = pid;
        this.account = account;
        this.content = content;
        this.sign = sign;
        this.price = price;
        this.tradeNo = tradeNo;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        SPUtils.put(context, "pay_info_" + tradeNo, TextUtils.join(")",
                new String[]{pid, account, content.replace(")", "）"), sign, price}));
        return HttpUtils.newInstance(context.getApplicationContext()).check_pay(pid, account, content, sign, price, tradeNo);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            return;
        }
        int state = -1;
        try {
            state = new JSONObject(result.getResp()).optInt("state", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.show(context, state == 0 ? R.string.pay_check_paid : R.string.pay_check_unpaid);
    }
}
