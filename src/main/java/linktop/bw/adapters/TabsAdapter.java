/*
 * Serves the main screen's fragments by index. Registered as the pager's page listener in the
 * constructor, it passes every selected page to MainActivity.onTabChanged together with the
 * current ontabNeedChangeIterFrag. Scroll events are ignored.
 */
package linktop.bw.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.MainActivity;
import linktop.bw.uis.CustomViewPager;

/**
 * The pages of MainActivity's tabs; a page change is told to MainActivity.onTabChanged with the
 * flag set by setOntabNeedChangeIterFrag.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final MainActivity activity;
    private final ArrayList<Fragment> fragments;
    /**
     * Starts true and is read at every page change. A value set before a page switch applies to
     * that switch and to every later one until it is set again.
     */
    private boolean ontabNeedChangeIterFrag = true;

    public TabsAdapter(MainActivity activity, CustomViewPager pager, ArrayList<Fragment> fragments) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.fragments = fragments;
        // Without this the activity would not hear swipes or programmatic page changes.
        pager.addOnPageChangeListener(this);
    }

    public void setOntabNeedChangeIterFrag(boolean ontabNeedChangeIterFrag) {
        this.ontabNeedChangeIterFrag = ontabNeedChangeIterFrag;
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
        activity.onTabChanged(position, ontabNeedChangeIterFrag);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
