/*
 * Tracks each touch from down to up. On down it stores the point and tells the parent not to
 * intercept; on up, a move within the touch slop on both axes counts as a tap. Every event then
 * goes on to ViewPager's own handling, so swiping still works.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager placed inside another pager: it keeps its drags from the parent, and reports a tap
 * (a touch that did not move) through OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

    private float downX, downY;
    private final int touchSlop;
    private OnSingleTouchListener onSingleTouchListener;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // This holds for the whole gesture, so an outer pager cannot take over a
                // horizontal drag that began here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // For example, with a slop of 24 px, a lift 10 px right and 5 px down is a tap,
                // while a lift 30 px right is not.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && onSingleTouchListener != null) {
                    // Called before ViewPager handles the up event.
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
