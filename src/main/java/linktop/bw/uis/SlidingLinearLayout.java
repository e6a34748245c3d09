/*
 * Interception watches each gesture from its down point and takes it over once the finger moves
 * far enough to the right. onTouchEvent then moves the layout with the finger and, on release,
 * either finishes the hosting activity or animates back. downX, downY and sliding are shared
 * between the two callbacks.
 */
package linktop.bw.uis;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can be slid away to the right: a swipe over a third of its width closes
 * its activity, a shorter one slides it back.
 */
public class SlidingLinearLayout extends LinearLayout {
    private final int touchSlop;
    private float downX, downY;
    private boolean sliding;

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Takes the gesture only when the rightward move passes the touch slop and is
                // larger than the vertical move. For example, dx 30 against dy 10 with a slop of
                // 16 starts a slide, while leftward or mostly vertical moves stay with the
                // children.
                sliding = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped at 0 so the layout never moves left of its resting place.
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past a third of the width, for example 121 px on a 360 px wide layout, the
                // activity is finished. This only happens when the context is an Activity;
                // otherwise the layout slides back.
                if (dx > getWidth() / 3f && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    animate().translationX(0).start();
                }
                return true;
        }
        return sliding || super.onTouchEvent(event);
    }
}
