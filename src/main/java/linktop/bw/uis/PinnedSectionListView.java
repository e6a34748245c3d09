/*
 * After the list draws its rows, dispatchDraw finds the section row that the first visible row
 * belongs to and paints a copy of it over the top. The adapter builds the copy, which is kept in
 * pinned along with its position. It is rebuilt only when the section changes or the adapter is
 * replaced. Only adapters implementing PinnedSectionListAdapter pin anything.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (the view types the adapter pins) stay at the top while the rows
 * of their section scroll under them; the next section pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinned;
    /**
     * -1 means no header is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the pin is pushed up by the next section row.
     */
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionListAdapter && position >= 0 && position < adapter.getCount()
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned() {
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(adapter, section)) section--;
        // No pin when there is no section yet, no rows, or the section row itself is at the top
        // and fully shown.
        if (section < 0 || getChildCount() == 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            pinned = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinned == null) {
            // This view is separate from the list's recycled rows. It is kept as is while the
            // section stays the same, so changes to that row show only after the section changes
            // or setAdapter runs.
            pinned = adapter.getView(section, null, this);
            pinnedPosition = section;
        }
        // Measured and laid out on every draw, so a width change is picked up.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        pinnedOffset = 0;
        // Only the first section row below the top row matters. For example, with a pin 48 px tall
        // and the next section's top at 30 px, the offset is -18, so the pin slides up by 18 px.
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop();
                if (top < pinned.getMeasuredHeight()) pinnedOffset = top - pinned.getMeasuredHeight();
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the pin covers them.
        super.dispatchDraw(canvas);
        updatePinned();
        if (pinned != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinned.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forces dispatchDraw, which recomputes the pin.
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops the old pin, since its position means nothing in a new adapter.
        pinned = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }
}
