/*
 * Shows the bills paid on another's behalf, grouped under pinned month headers (dateOnly 1).
 * setList filters the incoming bills to state 0 plus headers and drops headers left with no bill
 * under them. getView names each detail row by the buyer's relation and account and shows its
 * price from the first goods entry mapped to the bill's order number.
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

import utils.objects.BillInfoBean;
import utils.objects.OrderGoodsBean;

/**
 * 代付管理
 */
public class PackBillByPidAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;// 上下文
	private ArrayList<BillInfoBean> curDevList;// 账单列表
	private HashMap<String, ArrayList<OrderGoodsBean>> hashMap;// 订单号对应的商品列表
	private int listSize;

    public PackBillByPidAdapter(Context context) {
        this.context = context;
    }

	/**
	 * Only bills in state 0 are kept, with the header row of each month that has one. They go into
	 * a new list, so the caller's list is left unchanged.
	 */
	public void setList(ArrayList<BillInfoBean> list,
			HashMap<String, ArrayList<OrderGoodsBean>> hashMap) {
		// A bill is kept when its state is 0 or when it is a header; headers are pruned in the
		// next pass.
		ArrayList<BillInfoBean> list1=new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getState()==0 || list.get(i).getDateOnly()==1) {
				list1.add(list.get(i));
			}
		}
		// Walking backward lets removal happen without shifting unvisited indices; for example
		// [H1, H2, b, H3] loses H3 (last) and then H1 (followed by H2), leaving [H2, b].
		for (int i = list1.size() - 1; i >= 0; i--) {
			if (list1.get(i).getDateOnly()==1 && (i + 1 == list1.size() || list1.get(i + 1).getDateOnly()==1)) {
				list1.remove(i);
			}
		}
		this.curDevList = list1;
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
		if (this.curDevList.size() < 1) {
			return null;
		}
		View view = convertView;
		final int listItemType = this.curDevList.get(position).getDateOnly();

		String date1 = this.curDevList.get(position).getMonth();
		String date2 = this.curDevList.get(position).getDate();
		String no = this.curDevList.get(position).getNo();
		String pid = this.curDevList.get(position).getPid();
		String buyAcount = this.curDevList.get(position).getAccount();
		// The relation label comes from BearApplication for this child id and buying account.
		String relation = BearApplication.getInstance().getRelation(pid, buyAcount);
		
		// The map needs an entry for every row's order number, headers included, since the goods
		// list is used without a null check.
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
			// Only the part of the account before the first "@" is shown; for example "name@host"
			// gives "name".
			tv_bill_name.setText(relation + "(" + buyAcount.split("@")[0] + ")");
			tv_bill_date.setText(date2);
			// setList keeps only state-0 bills as detail rows, so each one shows "+price" at 18sp
			// with no status text.
			tv_bill_money.setText(("+" +prize));
			tv_bill_money.setTextSize(18);
		}
		return view;
	}
}
