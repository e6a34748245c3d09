/*
 * Downloads the account's trade history, builds a month-grouped bill list plus a goods map for
 * each trade, stores each trade in the local database, and reports through onGetTradeInfo. Both
 * the request and the parsing run in doInBackground, so the listener's isSucc and getTradeInfo are
 * called on the background thread, while toasts are posted to the UI thread. setOnGetTradeInfo
 * must be called before execute, and onPostExecute only hides the activity's dialog.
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

import linktop.bw.activity.PackBillActivity;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.OrderToJson;
import utils.db.BillInfoDBManager;
import utils.objects.BillInfoBean;
import utils.objects.OrderGoodsBean;

public class GetAccountTradeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private String account;
	private Context context;
	/**
	 * 账单信息的集合(消费详单)
	 */
	private ArrayList<BillInfoBean> list = new ArrayList<BillInfoBean>();
	
	private ArrayList<String> dateList = new ArrayList<String>();
	// 商品表
	private HashMap<String, ArrayList<OrderGoodsBean>> hashMap = new HashMap<String, ArrayList<OrderGoodsBean>>();
	
	private onGetTradeInfo info;
	
	private PackBillActivity pba;

	public GetAccountTradeAsync(Context context, String account) {
		this.context = context;
		// The context must be a PackBillActivity, since it is used both for hiding the dialog and
		// for posting toasts.
		pba = (PackBillActivity) context;
		this.account = account;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		Calendar cal = Calendar.getInstance();// 使用日历类
		Date date = new Date();
		cal.setTime(date);
		// The end bound is one day past now, so today's date lies inside the requested range.
		cal.add(Calendar.DATE, 1);
		String tomorrow = ConvertUtil.newTomorrow(cal.getTime());
		CSSResult<Integer, String> cssHttpResult = HttpUtils.newInstance(context.getApplicationContext()).trade_info("account", "", "2015-11-01", tomorrow);
		if (cssHttpResult.getStatus() == 200) {
			parseState(cssHttpResult.getResp());
		} else if (cssHttpResult.getStatus() == -1) {
			pba.runOnUiThread(()-> ToastUtil.show(context, R.string.check_net));
			info.isSucc(false);
		} else {
			pba.runOnUiThread(()-> ToastUtil.show(context, "获取账单失败"));
			info.isSucc(false);
		}
		// Null is returned because every result has already been delivered from this thread.
		return null;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		pba.hideDialog();
	}

	/**
	 * 解析JSON
	 */
	private synchronized void parseState(String jsonString) {
		LogUtils.e("body=" + jsonString);
		JSONObject tradeRst;
		JSONObject tradeInfo;
		JSONObject pid;
		String PID;// 产品ID
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing state reads as 0. State 1 means no records and reports success without a
			// list; any other state calls nothing.
			int state = jsonObject.optInt("state");
			if (state == 0) {
				tradeRst = jsonObject.getJSONObject("trade_result");
				tradeInfo = jsonObject.getJSONObject("trade_info");
				pid = jsonObject.getJSONObject("trade_pid");
				// 全部账单
				Iterator<String> cmpareDate2 = tradeRst.keys();
				// The date keys are collected, then sorted and reversed, giving descending string
				// order for the loop below.
				while (cmpareDate2.hasNext()) {
					String key = cmpareDate2.next();
					dateList.add(key);
				}
				// / 排序
				Collections.sort(dateList);
				// / 反转
				Collections.reverse(dateList);
				// Holds the previous trade's label so a header row is inserted only when the label
				// changes; for labels 3, 3, 2 the list becomes header 3月, two trades, header 2月,
				// one trade.
				String month = "";
				for (int i = 0; i < dateList.size(); i++) {
					String date = dateList.get(i);
					int resultTrade = tradeRst.getInt(date);
					String tradeJson = tradeInfo.getString(date);
					PID = pid.getString(date);
					ArrayList<OrderGoodsBean> goodslist = OrderToJson.getOrder(tradeJson);
					hashMap.put(date, goodslist);
					// The first ten characters of the key are read as a number and converted to a
					// date string; Integer.valueOf then turns a first field like "03" into 3,
					// giving the label "3月".
					String time = ConvertUtil.convertToDate(Long.valueOf(date.substring(0, 10)));
					String[] split = time.split("-");
					int xx = Integer.valueOf(split[0]);
					String merTime = xx + "月";
					if (!month.equals(merTime)) {
						BillInfoBean billInfoBean = new BillInfoBean(date, PID, account, -1, "", merTime, "");
						billInfoBean.setDateOnly(1);
						list.add(billInfoBean);
						month = merTime;
					}
					BillInfoBean billInfoBean = new BillInfoBean(date, PID, account, resultTrade, tradeJson, "", time);
					list.add(billInfoBean);
					BillInfoBean dbInfo = new BillInfoBean(date, PID, account, resultTrade, tradeJson, merTime, time);
					// setInfo is called before saveToDB(date) for each trade, and the stored bean
					// carries both the month label and the time, unlike the list row.
					BillInfoDBManager.getInstance(context).setInfo(dbInfo);
					BillInfoDBManager.getInstance(context).saveToDB(date);
				}
				
				info.getTradeInfo(list, hashMap);
				info.isSucc(true);
			} else if (state == 1) {
				// 暂无消费记录
				info.isSucc(true);
			}
		} catch (JSONException e) {
			// A missing key or bad value ends the parse here without any callback; trades handled
			// before it stay in the list and the database.
			e.printStackTrace();
		}
	}
	
	public void setOnGetTradeInfo(onGetTradeInfo info){
		this.info = info;
	}
	
	public interface onGetTradeInfo{
		public void isSucc(boolean succ);
		public void getTradeInfo(ArrayList<BillInfoBean> list, HashMap<String, ArrayList<OrderGoodsBean>> hashMap);
	}

}
