/*
 * Returns fragments from a list it keeps by reference. Position n gives the n-th fragment and the
 * list size is the page count, so changing the list changes what the pager sees.
 */
package linktop.bw.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class PagersAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public PagersAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
