/*
 * ListView adapter over a list owned by the caller. It keeps the reference, not a copy, so edits
 * to that list show once the adapter is notified.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import utils.objects.PositonInfo;

/**
 * Input tips of the address search, one row each with the place name over its district.
 */
public class GeofencePoiSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<PositonInfo> list;

    public GeofencePoiSearchAdapter(Context context, List<PositonInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PositonInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and otherwise inflates the platform two-line row.
        // text1 gets the name and text2 the district.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(list.get(position).getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(list.get(position).getDistrict());
        return view;
    }
}
