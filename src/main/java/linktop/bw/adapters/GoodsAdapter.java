/*
 * Feeds a ListView with GoodsBean rows from a list the caller replaces through setList. getView
 * fills each row's three texts and colours the row whose position equals seltorPos. Neither setter
 * redraws, so the caller has to call notifyDataSetChanged after changing the list or the
 * selection.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import utils.objects.GoodsBean;

/**
 * The packs on sale, one row each with name, description and price; the selected row (-1 for
 * none) is highlighted.
 */
public class GoodsAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<GoodsBean> list = new ArrayList<>();
    /**
     * -1 never equals a position, so until a selection is set every row gets the white background.
     */
    private int seltorPos = -1;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<GoodsBean> list) {
        this.list = list;
    }

    public void setSeltorPos(int seltorPos) {
        this.seltorPos = seltorPos;
    }

    @Override
    public int getCount() {
        // A null list passed to setList counts as empty here.
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. Every text and the background are set again below,
        // so nothing from an earlier row stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
        GoodsBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.tv_goods_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tv_goods_describe)).setText(bean.getDescribe());
        ((TextView) view.findViewById(R.id.tv_goods_price)).setText(bean.getPrice());
        // The background is set on every bind, white included, because a recycled view may still
        // be yellow from the row it showed before.
        view.setBackgroundResource(position == seltorPos ? R.color.radio_yellow : R.color.radio_white);
        return view;
    }
}
