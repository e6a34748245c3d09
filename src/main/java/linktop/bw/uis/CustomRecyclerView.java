/*
 * Sets its own vertical LinearLayoutManager and puts click and long-click handlers on each row as
 * the row attaches. Each handler looks up the row's adapter position when it fires. The two
 * listener fields are also read when a handler fires, so they can be set or changed at any time.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list that reports taps and long presses on its rows to the listeners set on it.
 */
public class CustomRecyclerView extends RecyclerView {

    private RecyclerItemClickListener itemClickListener;
    private RecyclerItemLongClickListener itemLongClickListener;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // This replaces any click listener the adapter put on the row's root view. It is
                // set again on every attach, so recycled rows keep it.
                view.setOnClickListener(v -> {
                    // The position is read at click time rather than bind time, so a row that has
                    // moved reports its current position. NO_POSITION, as during removal, is
                    // ignored.
                    int position = getChildAdapterPosition(v);
                    if (itemClickListener != null && position != NO_POSITION) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
                view.setOnLongClickListener(v -> {
                    int position = getChildAdapterPosition(v);
                    if (itemLongClickListener == null || position == NO_POSITION) {
                        // Not consuming the event lets the long press fall through when no
                        // listener is set or the row has no position.
                        return false;
                    }
                    itemLongClickListener.onItemLongClick(v, position);
                    return true;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface RecyclerItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface RecyclerItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
}
