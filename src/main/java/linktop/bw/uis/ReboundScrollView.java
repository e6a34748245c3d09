/*
 * The vertical counterpart. During a finger drag the content may pass the top or bottom by 60 dp,
 * and flings keep the framework's limit. Always-on overscroll lets a drag overscroll even when the
 * content fits.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that lets the content be pulled past its top or bottom by up to 60 dp and then
 * springs back.
 */
public class ReboundScrollView extends ScrollView {
    private final int maxOverScroll;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 3 gives 180 px.
        maxOverScroll = (int) (60 * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit changes; the horizontal arguments pass through.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? maxOverScroll : maxOverScrollY, isTouchEvent);
    }
}
