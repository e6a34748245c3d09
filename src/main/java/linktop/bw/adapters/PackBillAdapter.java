/*
 * Shows the user's bills grouped under pinned month headers (dateOnly 1), with each detail row
 * giving the child's name and id, the bill date and either the price or a status text chosen by
 * the bill's state. setList also starts a CheckPayInfoAsync for each bill in state 4 that has
 * stored pay details, using values read back from SPUtils, before keeping the list. Prices come
 * from the first goods entry that the order-number map holds for the bill.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.PinnedSectionListView;

import utils.common.SPUtils;
import utils.nets.CheckPayInfoAsync;
import utils.objects.BillInfoBean;
import utils.objects.OrderGoodsBean;

/**
 * 我的账单
 */
public class PackBillAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;// 上下文
	private ArrayList<BillInfoBean> curDevList;// 账单列表
	/**
	 * Looked up by each bill's order number in getView, including for header rows.
	 */
	private HashMap<String, ArrayList<OrderGoodsBean>> hashMap;// 订单号对应的商品列表
    /**
     * Cached by getCount and returned unchanged while the list is null.
     */
    private int listSize = 0;

    public PackBillAdapter(Context context) {
        this.context = context;
    }

	/**
	 * The status checks run asynchronously and do not block; the list and map are stored
	 * afterwards either way.
	 */
	public void setList(ArrayList<BillInfoBean> list,
			HashMap<String, ArrayList<OrderGoodsBean>> hashMap) {
		
		//在加载这个项目的时候，查询一遍等待支付状态
		for (int i = 0; i < list.size(); i++) {
			int state = list.get(i).getState();
			String no = list.get(i).getNo();
			if (state == 4) {
				// 等待支付状态,通过sp获取相应的支付信息
				String payInfo = SPUtils.getPayInfo(context, no);
				// A stored string of two characters or fewer counts as no pay details and the bill
				// is skipped.
				if (payInfo.length()<=2) {
					continue;
				}
				// The stored string is split on ")" into order number, sign, total fee, return
				// code and out trade number in that order, so it must have at least five parts;
				// for example "a)b)c)d)e" yields five.
				String[] info = payInfo.split("\\)");
				String no1=info[0];
				String sign=info[1];
				String total_fee=info[2];
				String return_code=info[3];
				String out_trade_no=info[4];
				new CheckPayInfoAsync(context, no1, sign, total_fee, return_code, out_trade_no, no).execute();
			}
		}

		this.curDevList = list;
		this.hashMap = hashMap;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getCount() {
		if (this.curDevList != null) {
			listSize = this.curDevList.size();
		}
		return listSize;
	}

	@Override
	public BillInfoBean getItem(int position) {
		return this.curDevList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getDateOnly();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list returns null, and each call inflates a fresh view.
		if (this.curDevList.size() < 1) {
			return null;
		}
		View view = convertView;
		final int listItemType = this.curDevList.get(position).getDateOnly();

		String date1 = this.curDevList.get(position).getMonth();
		String date2 = this.curDevList.get(position).getDate();
		String no = this.curDevList.get(position).getNo();
		int state = this.curDevList.get(position).getState();
		String pid = this.curDevList.get(position).getPid();
		String fullname = BearApplication.getInstance().getNameOfkid(context, pid);
		
		// The map needs an entry for every bill's order number, since the goods list is used
		// without a null check; an empty list leaves the price blank.
		ArrayList<OrderGoodsBean> goodsList = hashMap.get(no);
		String prize = "";
		if (goodsList.size() > 0) {
			prize = goodsList.get(0).getPrice();
		}

		if (listItemType == 1) {
			// 分组，加载大时间 date
			view = LayoutInflater.from(context).inflate(
					R.layout.fragment_bill_date_item, parent, false);
			TextView tv_date1 = (TextView) view
					.findViewById(R.id.remotemonitor_tv_date);

			tv_date1.setText(date1);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_bill_item, parent, false);
			TextView tv_bill_name = (TextView) view
					.findViewById(R.id.tv_bill_name);
			TextView tv_bill_date = (TextView) view
					.findViewById(R.id.tv_bill_date);
			TextView tv_bill_money = (TextView) view
					.findViewById(R.id.tv_bill_money);
			//待支付
			View layout_wait_pay = view.findViewById(R.id.layout_wait_pay);
			TextView tv_bill_money2 = (TextView) view
					.findViewById(R.id.tv_bill_money2);
			tv_bill_name.setText(fullname + "(" + pid + ")");
			tv_bill_date.setText(date2);
			// State 0 shows "+price" at 16sp, 1 and 2 show an amount-error text, 3 and 4 an
			// under-review text, 5 the wait-to-pay layout with the price, 6 refunded and 7
			// expired; any other state keeps the layout's defaults.
			if (state == 0) {
				tv_bill_money.setVisibility(View.VISIBLE);
				layout_wait_pay.setVisibility(View.GONE);
				tv_bill_money.setText(("+" +prize));
				tv_bill_money.setTextSize(16);
			}else if (state == 1||state==2) {
				tv_bill_money.setVisibility(View.VISIBLE);
				layout_wait_pay.setVisibility(View.GONE);
				tv_bill_money.setText("订单金额有误");
				tv_bill_money.setTextSize(13);
			} else if (state == 3||state==4) {
				tv_bill_money.setVisibility(View.VISIBLE);
				layout_wait_pay.setVisibility(View.GONE);
				tv_bill_money.setText("审核订单中");
				tv_bill_money.setTextSize(13);
			}else if (state == 5) {
				tv_bill_money.setVisibility(View.GONE);
				layout_wait_pay.setVisibility(View.VISIBLE);
				tv_bill_money2.setText("+" + prize);
			} else if (state == 6) {
				tv_bill_money.setVisibility(View.VISIBLE);
				layout_wait_pay.setVisibility(View.GONE);
				tv_bill_money.setText("已退款");
				tv_bill_money.setTextSize(13);
			}else if (state == 7) {
				tv_bill_money.setVisibility(View.VISIBLE);
				layout_wait_pay.setVisibility(View.GONE);
				tv_bill_money.setText("订单已过期");
				tv_bill_money.setTextSize(13);
			}
			
		}
		return view;
	}
}
