/*
 * Lists title and value pairs for a package query, where each row is a map holding one title key
 * with its value plus an optional "tvcolor" key that picks the value color. Views are recycled
 * through a PackQueryViewHolder stored as the view tag, so each bind resets the value color as
 * well as the texts.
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
import java.util.Iterator;
import java.util.Set;

import utils.viewholders.PackQueryViewHolder;

/**
 * 订餐套餐查询信息
 */

public class PackQueryAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;

	private Context context;

	/**
	 * 构造器
	 */
	public PackQueryAdapter(Context context) {

		this.context = context;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {

		this.list = list;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		// Row data is reached only through the list given to setList; this method and getItemId
		// return fixed values.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		PackQueryViewHolder viewHolder;
		// A new view is inflated and its holder attached only when none is passed in; otherwise
		// the recycled view's holder is reused.
		if (view == null) {
			viewHolder = new PackQueryViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.fragment_pack_query_item, null);
			viewHolder.tv_title = (TextView) view
					.findViewById(R.id.pack_item_title);
			viewHolder.tv_value = (TextView) view
					.findViewById(R.id.pack_item_value);
			view.setTag(viewHolder);
		} else {
			viewHolder = (PackQueryViewHolder) view.getTag();
		}

		HashMap<String, String> map = list.get(i);
		// The optional "tvcolor" key sets the value color; rows without it get the plain color.
		if (map.containsKey("tvcolor")) {
			String value = map.get("tvcolor");
			if ("lownTown".equals(value)) {
				viewHolder.tv_value.setTextColor(context.getResources().getColor(R.color.lownTown));
			}else if ("lownZero".equals(value)) {
				viewHolder.tv_value.setTextColor(context.getResources().getColor(R.color.lownZero));
			}
		} else {
			// Recycled views may still carry a previous row's color, so rows without "tvcolor" get
			// the title's colors; an unrecognized "tvcolor" value leaves the recycled color
			// unchanged.
			viewHolder.tv_value.setTextColor(viewHolder.tv_title.getTextColors());
		}
		
		// HashMap order is unspecified, so "tvcolor" may come first and is skipped; for example
		// {"tvcolor": "lownZero", "Balance": "0"} gives title "Balance" and value "0". An empty
		// map would throw on next().
		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		// The map holds one title besides "tvcolor".
		String title = iterator.next();
		if ("tvcolor".equals(title)) title = iterator.next();
		String value = map.get(title);

		viewHolder.tv_title.setText(title);
		viewHolder.tv_value.setText(value);

		return view;
	}

}
