/*
 * Gates both touch entry points on one flag. With canSwipe false, the layout neither intercepts a
 * pull from its child nor handles one, so no refresh gesture can start. A refresh started from
 * code is not touched.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout whose pull gesture can be switched off with setCanSwipe(false).
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean canSwipe = true;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false hands every touch to the child, so the child's own scrolling keeps
        // working.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSwipe && super.onTouchEvent(ev);
    }
}
