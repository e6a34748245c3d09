/*
 * Shows a rotating banner of three images in a pager whose adapter reports 10000 virtual pages,
 * each mapped to an image by position modulo the image count, so the user can swipe far in either
 * direction. onCreateView wires the adapter, the page and touch listeners, the auto-advance loop
 * and a slower fixed-duration scroller. The auto-advance runnable moves one page every four
 * seconds unless a drag is under way, which the scroll-state callback records in isScol. Selecting
 * a page updates three indicator images, and a single tap opens a web page in MoreSetActivity
 * chosen by the current image.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.newbonbonbear.R;

import java.lang.reflect.Field;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.ChildViewPager;
import linktop.bw.uis.ViewPagerTransformer;

import utils.common.FixedSpeedScroller;
import utils.common.LogUtils;

public class AdFragment extends Fragment implements ViewPager.OnPageChangeListener, ChildViewPager.OnSingleTouchListener {

    /**
     * Virtual page count; pages wrap onto the images by modulo, and starting at the middle leaves
     * thousands of pages to swipe in both directions.
     */
    private static final int ImageCount = 10000;
    private View mview;
    private ChildViewPager mViewPager;


    /**
     * imgRes and imgViewIDs are parallel by index: image i is marked as selected by indicator view
     * i, so both arrays must keep the same length and order.
     */
    private int[] imgRes = {R.drawable.img_ad_01, R.drawable.img_ad_02, R.drawable.img_ad_03};
    private int[] imgViewIDs = {R.id.imageView1, R.id.imageView2, R.id.imageView3};

    /**
     * Makes the first run of autoRunnable only reschedule itself, so the first automatic advance
     * comes four seconds after the view is created rather than at once.
     */
    private boolean isFirst;
    /**
     * True while the user drags the pager (scroll state 1); it blocks both auto-advance and tap
     * handling.
     */
    private boolean isScol;
    private Runnable autoRunnable;

    public AdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_ad_fragment, container, false);
        mViewPager = mview.findViewById(R.id.viewpager_banner);
        mViewPager.setPageTransformer(true, new ViewPagerTransformer().getDepthPageTransformer());
        mViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnSingleTouchListener(this);
        // Start mid-range: 10000 / 2 = 5000, and 5000 % 3 = 2, so the first page shown is the
        // third image.
        mViewPager.setCurrentItem(ImageCount / 2);
        imageAuto();
        doFixedSpeedScroller();
        return mview;
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller, so
     * animated page changes, auto-advance included, use an accelerating curve with a 320 ms
     * duration; if the field lookup or assignment throws, the error is logged and the pager keeps
     * its own scroller.
     */
    private void doFixedSpeedScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
            field.set(mViewPager, scroller);
            scroller.setmDuration(320);//时间快慢
        } catch (Exception e) {
            LogUtils.e("AdFragment", e.toString());
        }
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Folds the virtual position onto an image: position 5001 gives 5001 % 3 = 0, the
            // first image.
            int index = position % imgRes.length;
            Fragment f =  AdFragitem.setImageResore(imgRes[index]);
            return f;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Returns the virtual count, not imgRes.length, which is what makes the banner appear
            // endless.
            return ImageCount;
        }
    }

    public void imageAuto() {
        isFirst = true;
        autoRunnable = new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    isFirst = false;
                } else {
                    if (!isScol) {
                        int current = mViewPager.getCurrentItem();
                        mViewPager.setCurrentItem(current + 1, true);
                    }
                }
                // Reposts itself on the root view every 4000 ms, so the loop runs until
                // onDestroyView removes it.
                mview.postDelayed(this, 4000);
            }
        };
        // The first run happens at once through post but only clears isFirst.
        mview.post(autoRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending runnable so the loop stops touching the pager once the view is gone.
        mview.removeCallbacks(autoRunnable);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Lights the indicator for the selected image: page 5001 gives index 0, so imageView1 gets
        // ic_on and the other two get ic_un.
        int index = i % imgRes.length;
        for (int j = 0; j < imgViewIDs.length; j++) {
            ImageView imageView = mview.findViewById(imgViewIDs[j]);
            if (index == j) {
                imageView.setImageResource(R.drawable.ic_on);
            } else {
                imageView.setImageResource(R.drawable.ic_un);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ViewPager reports 0 for idle and 1 for dragging; any other state (settling) leaves
        // isScol as it was.
        switch (state) {
            case 0:
                isScol = false;
                break;
            case 1:
                isScol = true;
                break;
        }
    }

    @Override
    public void onSingleTouch() {
        // Ignores taps that arrive during a drag, so a swipe does not also open the page.
        if (isScol) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The link is chosen by the drawable of the current page, so it follows the same modulo
        // mapping as the adapter.
        int index = mViewPager.getCurrentItem() % imgRes.length;
        String url = "";
        Intent intent = new Intent();
        switch (imgRes[index]) {
            case R.drawable.img_ad_01:
                url = "https://detail.tmall.com/item.htm?spm=a220m.1000858.1000725.1.5t1Ffw&id=520111010141&skuId=3100513326301&areaId=350100&cat_id=2&rn=b3216632b1c74d97ae8fd4aa954e6c68&user_id=1721195903&is_b=1";
                break;
            case R.drawable.img_ad_02:
                url = "https://detail.tmall.com/item.htm?spm=a1z10.5-b.w4011-9835498286.27.x7kLqY&id=521029747293&rn=19e1f0715e86bbe14445c276e1f6d950&abbucket=13";
                break;
            case R.drawable.img_ad_03:
                url = "https://detail.tmall.com/item.htm?spm=a220o.1000855.w5002-9835498260.3.EJjCLe&id=43450568295&scene=taobao_shop&sku_properties=5919063:6536025";
                break;
        }
        // MoreSetActivity is opened with extra -1 plus a page title and the chosen URL.
        intent.setClass(getActivity(), MoreSetActivity.class);
        intent.putExtra("extra", -1);
        intent.putExtra("web_title", "天猫商城");
        intent.putExtra("web_url", url);
        getActivity().startActivity(intent);

    }
}
