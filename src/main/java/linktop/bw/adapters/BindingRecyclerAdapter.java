/*
 * Generic adapter over a private list. onCreateViewHolder inflates the single layout given at
 * construction. onBindViewHolder sets the row's entry as the item variable and binds at once.
 * setItems swaps the whole content and redraws, while addItems and removeItem change it in place
 * with range notices.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import utils.viewholders.BindingViewHolder;

/**
 * List adapter whose rows are data-binding layouts; each row gets its entry as variable "item".
 */
public class BindingRecyclerAdapter<T> extends RecyclerView.Adapter<BindingViewHolder> {

    /** BR.item */
    private static final int BR_ITEM = 26;

    protected Context mContext;
    private final int layoutId;
    private final List<T> items = new ArrayList<>();

    public BindingRecyclerAdapter(Context context, @LayoutRes int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public BindingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), layoutId, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        // Binding immediately, not on the next frame, keeps a reused row from briefly showing its
        // previous entry.
        holder.binding.setVariable(BR_ITEM, getItem(position));
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows a copy of the given list; null keeps the rows shown. */
    public void setItems(List<T> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addItems(List<T> items) {
        // start is the old size, so adding 3 entries to 5 notifies positions 5 to 7.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
