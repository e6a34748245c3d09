/*
 * Backs a pinned-section list of system push messages, where items whose type is "date" become
 * pinned headers showing a converted date, and all other items show a title and a timestamped
 * message. In edit mode a checkbox appears on each message row, and setChoice keeps a running
 * selected count that it compares with listSize - datanum to report full selection to the
 * isAllcheckListen. countDatanum must run over the list, as setList does, before toggles give
 * correct counts, and the listener has to be registered first.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.uis.PinnedSectionListView;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.objects.PushMessage;

/**
 * 系统消息日志适配器
 */
public class LogsSysMessAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context mContext;
	private boolean editor;
	private ArrayList<PushMessage> list;
	private isAllcheckListen listen;
	private int listSize;
	/**
	 * Number of selected message rows, recounted by countDatanum and moved by one in setChoice.
	 */
	private int itemChoiceIndex;// 主要计算被选中的条目数
	/**
	 * Number of "date" rows, which are not selectable.
	 */
	private int datanum;

	public LogsSysMessAdapter(Context mContext) {

		this.mContext = mContext;
	}

	/**
	 * countDatanum recounts both counters from the items afterwards, so the selection count ends
	 * up following each message's isChoice flag.
	 */
	public void setList(ArrayList<PushMessage> list, boolean isSetAll) {
		this.list = list;
		if (isSetAll) {
			// 主要计算被选中的条目数
			itemChoiceIndex = listSize - datanum;
		} else {
			itemChoiceIndex = 0;
		}
		countDatanum();

	}

	/**
	 * Every message must have a non-null type, since equals is called on it; for example, 3 "date"
	 * items and 2 chosen messages give datanum 3 and itemChoiceIndex 2.
	 */
	public void countDatanum() {
		datanum = 0;
		itemChoiceIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType().equals("date")) {
				datanum++;
			}
			if (list.get(i).isChoice()) {
				itemChoiceIndex++;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Maps "date" items to type 1, the pinned header type, and everything else to 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (getItem(position).getType().equals("date")) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getCount() {
		if (list != null) {
			listSize = list.size();
		}
		// The cached size is what setChoice compares against, so it depends on getCount having run
		// after the list changed.
		return listSize;
	}

	@Override
	public PushMessage getItem(int position) {
		return list.get(position);
	}

	public void showDel(boolean editor) {
		this.editor = editor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View view1 = view;
		if (list.size() < 1) {
			return null;
		}
		PushMessage pushmessage = list.get(position);

		String type = pushmessage.getType();
		boolean ischoice = pushmessage.isChoice();
		if (type.equals("date")) {
			view1 = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_logs_date_item, viewGroup, false);
			TextView remotemonitor_tv_date = (TextView) view1
					.findViewById(R.id.remotemonitor_tv_date);
			remotemonitor_tv_date.setText(ConvertUtil.convertToDate(pushmessage
					.getDateTime()));

		} else {
			view1 = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_logs_sysmess_item, viewGroup, false);
			TextView remotemonitor_title = (TextView) view1
					.findViewById(R.id.logs_locate_title);
			TextView remotemonitor_tv_details = (TextView) view1
					.findViewById(R.id.logs_locate_details);
			View linearLayout = view1.findViewById(R.id.linearlayout);

			final CheckBox cb = view1.findViewById(R.id.logs_cb_del);
			cb.setChecked(ischoice);
			// In edit mode a tap anywhere on the row layout flips the checkbox and updates the
			// selection count.
			if (editor) {
				cb.setVisibility(View.VISIBLE);

				linearLayout.setOnClickListener(v -> {
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        setChoice(position, false);
                    } else {
                        cb.setChecked(true);
                        setChoice(position, true);
                    }

                });
			} else {
				cb.setVisibility(View.GONE);
			}
			// 判断是否选中,改变Bean值
			cb.setOnClickListener(v -> {
                boolean ischeck = cb.isChecked();
                setChoice(position, ischeck);

            });

			// The detail line is the converted time, a space, then the message text.
			String time = ConvertUtil
					.convertToTime(pushmessage.getDateTime());

			remotemonitor_title.setText(pushmessage.getTitle());
			remotemonitor_tv_details.setText(time + " "
					+ pushmessage.getMessage());

			remotemonitor_tv_details.setText(time + " "
					+ pushmessage.getMessage());
		}

		return view1;
	}

	/**
	 * For example, with listSize 8 and datanum 3 the listener gets true once itemChoiceIndex
	 * reaches 5.
	 */
	private void setChoice(int position, boolean ischeck) {

		list.get(position).setChoice(ischeck);
		if (ischeck) {
			itemChoiceIndex++;
		} else {
			itemChoiceIndex--;
		}
		LogUtils.e("", "itemChoiceIndex: " + itemChoiceIndex + ", datanum: "
				+ datanum + ", listSize: " + listSize);
		if (itemChoiceIndex == (listSize - datanum)) {
			listen.isAllcheck(true);
		} else {
			listen.isAllcheck(false);
		}

	}

	public interface isAllcheckListen {
		void isAllcheck(boolean b);
	}

	public void setOnisAllcheck(isAllcheckListen listen) {
		this.listen = listen;
	}
}
