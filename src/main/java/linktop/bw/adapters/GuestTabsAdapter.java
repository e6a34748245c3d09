/*
 * Serves a fixed list of fragments to the pager by index. Because the constructor registers it as
 * the pager's page listener, it also forwards each selected page index to
 * GuestActivity.onTabChanged. Scroll and scroll-state events are ignored.
 */
package linktop.bw.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.GuestActivity;
import linktop.bw.uis.CustomViewPager;

/**
 * The pages of GuestActivity's tabs; a page change is told to GuestActivity.onTabChanged.
 */
public class GuestTabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final GuestActivity activity;
    /**
     * Kept by reference, so its size at any moment is the page count.
     */
    private final ArrayList<Fragment> fragments;

    public GuestTabsAdapter(GuestActivity activity, CustomViewPager pager, ArrayList<Fragment> fragments) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.fragments = fragments;
        // Without this registration the pages would still change, but the activity would never
        // learn which tab is showing.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.onTabChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
