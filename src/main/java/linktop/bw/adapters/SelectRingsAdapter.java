/*
 * Builds a list of titles from RingtoneManager's notification cursor, behind a first entry that
 * stands for the system default, and shows it as single-choice rows. The owner reads index, the
 * public selected position. A tap moves index, redraws the old and new rows, and plays the chosen
 * sound after stopping any previous one.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification sounds to choose from: entry 0 follows the system, entry n is notification
 * ringtone n-1. A tap selects the entry and plays it once.
 */
public class SelectRingsAdapter extends RecyclerView.Adapter<SelectRingsAdapter.Holder> {
    /**
     * Clamped in the constructor: a saved choice beyond the list becomes 0, the system entry. For
     * example, 5 with 4 entries gives 0.
     */
    public int index;
    public List<String> ringList = new ArrayList<>();
    private final Context mContext;
    private final RingtoneManager manager;
    private Ringtone playing;

    public SelectRingsAdapter(Context context, int selected) {
        mContext = context;
        manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        ringList.add(context.getString(R.string.follow_system));
        try {
            // A failing cursor is only logged. The list then holds the system entry plus any
            // titles read before the failure.
            Cursor c = manager.getCursor();
            while (c != null && c.moveToNext()) {
                ringList.add(c.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        index = selected < ringList.size() ? selected : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((CheckedTextView) LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(ringList.get(position));
        holder.text.setChecked(position == index);
        holder.text.setOnClickListener(v -> {
            int last = index;
            // Read at tap time rather than taken from the bound position, so a recycled holder
            // selects the row it now shows.
            index = holder.getAdapterPosition();
            notifyItemChanged(last);
            notifyItemChanged(index);
            play(index);
        });
    }

    private void play(int position) {
        if (playing != null) {
            playing.stop();
        }
        playing = position == 0
                ? RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                : manager.getRingtone(position - 1);
        if (playing != null) {
            playing.play();
        }
    }

    @Override
    public int getItemCount() {
        return ringList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(CheckedTextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
