/*
 * Downloads every trade for one pid from 2015-01-01 up to one day past today, builds a display
 * list with month header rows, and caches each trade in the bill database. Parsing and the
 * listener callbacks run on the background thread inside doInBackground, and toasts are posted
 * through the activity's runOnUiThread. onPostExecute only hides the activity's dialog. On success
 * the listener receives the list and a map from trade key to parsed goods, and then isSucc(true).
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import linktop.bw.activity.PackBillByPidActivity;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.OrderToJson;
import utils.db.BillInfoDBManager;
import utils.objects.BillInfoBean;
import utils.objects.OrderGoodsBean;

/**
 * 获取某一个Pid对应的全部账单
 */
public class GetPidTradeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Display rows in descending key order, where each month header row precedes that month's
     * trades.
     */
    private ArrayList<BillInfoBean> list = new ArrayList<>();
    private ArrayList<String> dateList = new ArrayList<>();
    private HashMap<String, ArrayList<OrderGoodsBean>> hashMap = new HashMap<>();
    private Context context;
    private onGetPidTrade info;
    private String pid;
    private PackBillByPidActivity pkpa;

    public GetPidTradeAsync(Context context, String pid) {
        this.context = context;
        // The context must be a PackBillByPidActivity or this cast throws ClassCastException. It
        // is used for UI-thread toasts and to hide the dialog.
        pkpa = (PackBillByPidActivity) context;
        this.pid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // The end bound is the current date moved one day forward and formatted by
        // ConvertUtil.newTomorrow.
        Calendar calendar = Calendar.getInstance();
        Date dateLater = new Date();
        calendar.setTime(dateLater);
        calendar.add(Calendar.DATE, 1);
        String today = ConvertUtil.newTomorrow(calendar.getTime());
        CSSResult<Integer, String> result = HttpUtils.newInstance(context.getApplicationContext()).trade_info("dev", pid, "2015-01-01", today);
        int status = result.getStatus();
        if (status == 200) {
            parseState(result.getResp());
        } else if (status == -1) {
            pkpa.runOnUiThread(() -> ToastUtil.show(context, R.string.check_net));
            // isSucc(false) is called straight from the background thread, while the toast is
            // posted to the UI thread.
            info.isSucc(false);

        } else {
            pkpa.runOnUiThread(() -> ToastUtil.show(context, "获取账单失败"));
            info.isSucc(false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        pkpa.hideDialog();
    }

    private synchronized void parseState(String body) {
        LogUtils.e("body=" + body);
        try {
            JSONObject json = new JSONObject(body);
            // A missing state reads as 0, and any state other than 0 produces no callback.
            int state = json.optInt("state");

            if (state == 0) {
                JSONObject tradeResultJson = json.getJSONObject("trade_result");
                JSONObject tradeInfoJson = json.getJSONObject("trade_info");
                JSONObject tradeAccountJson = json.getJSONObject("trade_account");
                Iterator<String> its = tradeResultJson.keys();
                while (its.hasNext()) {
                    String k = its.next();
                    dateList.add(k);
                }

                // The three objects are looked up by the same keys. Sorting as strings and then
                // reversing puts the largest key first when keys have equal length, e.g.
                // 1600000000123 before 1500000000456.
                Collections.sort(dateList); //按照时间顺序从小到大排序
                Collections.reverse(dateList); //reverse反转 变成大到小
                String temp = "";
                for (int i = 0; i < dateList.size(); i++) {
                    String dateKey = dateList.get(i);
                    // getInt and getString throw if trade_info or trade_account lacks a key
                    // present in trade_result, which aborts the whole parse without callbacks.
                    int tradeState = tradeResultJson.getInt(dateKey);//交易状态码

                    String goods = tradeInfoJson.getString(dateKey);//订单信息
                    String account = tradeAccountJson.getString(dateKey);
                    LogUtils.e("---GetTrade...", "trade_state: " + tradeState + ", goods_info: " + goods + "account: " + account);

                    ArrayList<OrderGoodsBean> goodsList = OrderToJson.getOrder(goods);
                    hashMap.put(dateKey, goodsList);

                    // The first ten characters of the key are parsed as a number for
                    // ConvertUtil.convertToDate. The first dash-separated field of the result,
                    // read as an integer and followed by 月, becomes the group label.
                    String convertdate = ConvertUtil.convertToDate(Long.valueOf(dateKey.substring(0, 10)));
                    String monthAndDay = Integer.valueOf(convertdate.split("-")[0]) + "月";
                    // temp starts empty, so the first trade always gets a header. After that, a
                    // header row (state -1, dateOnly 1) is added whenever the label changes
                    // between consecutive sorted trades.
                    if (!temp.equals(monthAndDay)) {
                        BillInfoBean bill = new BillInfoBean(dateKey, pid, account, -1, "", monthAndDay, "");
                        bill.setDateOnly(1);
                        list.add(bill);
                        temp = monthAndDay;
                    }

                    BillInfoBean bill = new BillInfoBean(dateKey, pid, account, tradeState, goods, "", convertdate);
                    list.add(bill);

                    // The stored copy carries both the group label and the converted date, while
                    // the display row keeps only the date.
                    BillInfoBean billdb = new BillInfoBean(dateKey, pid, account, tradeState, goods, monthAndDay, convertdate);
                    BillInfoDBManager.getInstance(context).setInfo(billdb);
                    BillInfoDBManager.getInstance(context).saveToDB(dateKey);

                    //完成list构造
                }
                info.getPidTrade(list, hashMap);
                info.isSucc(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setOnGetPidTrade(onGetPidTrade info) {
        this.info = info;
    }

    public interface onGetPidTrade {
        public void isSucc(boolean flag);

        public void getPidTrade(ArrayList<BillInfoBean> list, HashMap<String, ArrayList<OrderGoodsBean>> map);

    }

}
