/*
 * Holder looks up the five text views once per row. onBindViewHolder fills them from the
 * GeofenceBean at that position and attaches click and long-click handlers. setData only swaps the
 * list reference and sends no change notice itself.
 */
package linktop.bw.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import utils.common.ConvertUtil;
import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;

/**
 * Rows of the safe zone list: name, address, enter and leave times, days and radius.
 */
public class GeofenceRecyclerAdapter extends RecyclerView.Adapter<GeofenceRecyclerAdapter.Holder> {
    private ArrayList<GeofenceBean> data = new ArrayList<>();
    private BaseViewHolder.RecyclerItemClickListener clickListener;
    private BaseViewHolder.RecyclerItemLongClickListener longClickListener;

    public void setData(ArrayList<GeofenceBean> data) {
        this.data = data;
    }

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListerner(BaseViewHolder.RecyclerItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geofence, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GeofenceBean bean = data.get(position);
        View v = holder.itemView;
        holder.name.setText(bean.getGeofenceName());
        holder.addr.setText(bean.getGeofenceAddr());
        holder.time.setText(time(bean.getEnterTime()) + " - " + time(bean.getLeaveTime()));
        holder.days.setText(ConvertUtil.num2day(v.getContext(), bean.getWorkDay()));
        // The radius fills the georadius format string from resources.
        holder.radius.setText(String.format(v.getContext().getString(R.string.georadius), bean.getRadius()));
        // The handlers read the listener fields and the holder's current adapter position at tap
        // time, so listeners set later and rows that have moved are still handled correctly.
        v.setOnClickListener(view -> {
            if (clickListener != null) clickListener.onItemClick(view, holder.getAdapterPosition());
        });
        v.setOnLongClickListener(view -> {
            if (longClickListener != null) longClickListener.onItemLongClick(view, holder.getAdapterPosition());
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        });
    }

    private static String time(int hhmm) {
        // hhmm / 100 gives the hour and hhmm % 100 the minute, so 905 becomes "09:05" and 1745
        // becomes "17:45".
        return String.format("%02d:%02d", hhmm / 100, hhmm % 100);
    }

    @Override
    public int getItemCount() {
        // A null list from setData counts as empty instead of throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * Static, so rows hold no reference to the adapter. Views found once here spare a findViewById
     * on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, addr, time, days, radius;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_geo_name);
            addr = v.findViewById(R.id.tv_geo_addr);
            time = v.findViewById(R.id.tv_geo_time);
            days = v.findViewById(R.id.tv_geo_days);
            radius = v.findViewById(R.id.tv_geo_radius);
        }
    }
}
