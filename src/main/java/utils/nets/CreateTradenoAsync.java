/*
 * Requests a new trade number in the background and, on the main thread, passes it to the listener
 * or shows a toast.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import org.json.JSONException;
import org.json.JSONObject;

import linktop.bw.uis.ToastUtil;

/**
 * Opens an order on the payment host for the goods (JSON list) bought for pid by account; the
 * callback gets its trade number.
 */
public class CreateTradenoAsync extends AsyncTask<Void, Void, CSSResult<Integer, String>> {
    private final Context context;
    private final String pid, account, goods;
    private onCreateTradeno listener;

    public CreateTradenoAsync(Context context, String pid, String account, String goods) {
        this.context = context;
        this.pid = pid;
        this.account = account;
        this.goods = goods;
    }

    public void setCreateTradeno(onCreateTradeno listener) {
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        return HttpUtils.newInstance(context.getApplicationContext()).create_tradeno(pid, account, goods);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        if (result.getStatus() == -1) {
            // Status -1 gets its own toast and skips the order-failure one.
            ToastUtil.show(context, R.string.check_net);
            return;
        }
        String tradeNo = "";
        if (result.getStatus() == 200) {
            try {
                JSONObject json = new JSONObject(result.getResp());
                // optInt gives 0 when state is missing, so a reply such as {"trade_no":"X"} still
                // yields X; a missing trade_no throws and leaves the number empty.
                if (json.optInt("state") == 0) tradeNo = json.getString("trade_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty number covers non-200 statuses, other states and unreadable replies alike; with
        // no listener, a valid number is dropped.
        if (tradeNo.isEmpty()) {
            ToastUtil.show(context, R.string.create_order_fail);
        } else if (listener != null) {
            listener.getCreateTradeno(tradeNo);
        }
    }

    public interface onCreateTradeno {
        void getCreateTradeno(String tradeNo);
    }
}
