/*
 * Base RecyclerView holder that turns view clicks into position-based callbacks. The constructor
 * registers itself on the row only for the listeners it is given. The handlers then pass on the
 * clicked view with the row's layout position.
 */
package utils.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that reports its clicks and long clicks, with the adapter position, to the listeners given
 * (either may be null).
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    public interface RecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final RecyclerItemClickListener mClickListener;
    private final RecyclerItemLongClickListener mLongClickListener;

    public BaseViewHolder(View itemView, RecyclerItemClickListener clickListener,
                          RecyclerItemLongClickListener longClickListener) {
        super(itemView);
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        if (clickListener != null) {
            itemView.setOnClickListener(this);
        }
        if (longClickListener != null) {
            itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Reached only when mClickListener was non-null, since only then was this holder
        // registered as the row's click listener.
        mClickListener.onItemClick(v, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        mLongClickListener.onItemLongClick(v, getLayoutPosition());
        // Returning true consumes the long press, so no click is also delivered when the finger
        // lifts.
        return true;
    }
}
