/*
 * Serves prebuilt views to a ViewPager. instantiateItem adds the view at that index to the
 * container and returns the view itself as the page key, which isViewFromObject compares by
 * identity. destroyItem removes the view again, and the list keeps it, so a page that comes back
 * is the same view.
 */
package linktop.bw.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the first-run guide, one view each.
 */
public class SpanlishPagerAdapter extends PagerAdapter {
    private final ArrayList<View> mViews;

    public SpanlishPagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
