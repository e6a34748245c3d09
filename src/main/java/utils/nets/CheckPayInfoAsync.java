/*
 * Saves the pay details locally, then asks the payment host to check them, both in the background,
 * and shows a paid or unpaid toast.
 */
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
 * Has the payment host check the Alipay result of an order; a paid order is credited there. The
 * payment screens pass the watch, the account, the signed result content, its sign and the price;
 * the parameters bear the names PackBillAdapter gives them. The five values are first kept as the
 * order's pay info, ")"-separated, with the sign in field 4, which PackBillActivity pays again with.
 */
public class CheckPayInfoAsync extends AsyncTask<Void, Void, CSSResult<Integer, String>> {
    private final Context context;
    private final String no1, sign, total_fee, return_code, out_trade_no, no;

    public CheckPayInfoAsync(Context context, String no1, String sign, String total_fee, String return_code,
                             String out_trade_no, String no) {
        this.context = context;
        this.no1 = no1;
        this.sign = sign;
        this.total_fee = total_fee;
        this.return_code = return_code;
        this.out_trade_no = out_trade_no;
        this.no = no;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        // The stored order is no1, sign, total_fee, out_trade_no, return_code, which differs from
        // the constructor's order. A ")" inside total_fee becomes "）" so the separator cannot
        // split it; for example, "a)b" is kept as "a）b". The entry is written before the request,
        // so it stays even when the check fails.
        SPUtils.put(context, "pay_info_" + no, TextUtils.join(")",
                new String[]{no1, sign, total_fee.replace(")", "）"), out_trade_no, return_code}));
        return HttpUtils.newInstance(context.getApplicationContext()).check_pay(no1, sign, total_fee, return_code, out_trade_no, no);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            return;
        }
        int state = -1;
        try {
            // Any reply other than state 0 shows the unpaid toast, including a non-JSON reply or a
            // status other than 200 and -1.
            state = new JSONObject(result.getResp()).optInt("state", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.show(context, state == 0 ? R.string.pay_check_paid : R.string.pay_check_unpaid);
    }
}
