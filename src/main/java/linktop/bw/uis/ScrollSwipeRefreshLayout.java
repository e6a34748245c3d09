/*
 * Overrides the child-scroll check that the swipe-refresh base consults before it starts a pull,
 * asking the given view instead of the layout's own child.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around a list or page given by setViewGroup: the pull is allowed only while
 * that view is scrolled to its top.
 */
public class ScrollSwipeRefreshLayout extends MySwipeRefreshLayout {

    private ViewGroup viewGroup;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            // Direction -1 asks whether the view can still scroll up toward its top, and true
            // blocks the refresh gesture. When no view is set, the base class decides.
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
