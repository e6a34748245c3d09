/*
 * Supplies a transformer lambda that sets each page's alpha, offset and scale from its position:
 * -1 is fully left, 0 is centred and 1 is fully right.
 */
package linktop.bw.uis;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animations for a ViewPager.
 */
public class ViewPagerTransformer {
    private static final float MIN_SCALE = 0.75f;

    /**
     * The leaving page fades and shrinks behind the one coming in.
     */
    public ViewPager.PageTransformer getDepthPageTransformer() {
        return (page, position) -> {
            // Pages more than one page away are hidden.
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else if (position <= 0) {
                page.setAlpha(1f);
                page.setTranslationX(0f);
                page.setScaleX(1f);
                page.setScaleY(1f);
            } else {
                page.setAlpha(1 - position);
                // Translating against the pager's own slide keeps this page in place while it
                // changes. For example, at position 0.5 it has alpha 0.5 and scale 0.75 + 0.25 *
                // 0.5 = 0.875.
                page.setTranslationX(page.getWidth() * -position);
                float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        };
    }
}
