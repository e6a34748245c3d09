/*
 * Welcome pager that shows three full-screen images in a ViewPager, with a BannerIndicator that
 * tracks scrolling. A start button scales in on the last page and scales out on the others.
 * Pressing it clears the "isNewFirst_1" flag, opens MainActivity if "isNewLogin" is set and
 * SMSLoginActivity otherwise, then closes this screen.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.newbonbonbear.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import linktop.bw.adapters.SpanlishPagerAdapter;
import linktop.bw.uis.BannerIndicator;

import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;

public class SpanlishActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private PagerAdapter mPagerAdapter;
    private Button btnStartExper;
    private BannerIndicator indicator;
    /**
     * Last scroll state from onPageScrollStateChanged; onPageSelected acts only while the pager is
     * settling.
     */
    private int mState;

    /**
     * True while a hide animation is running, so repeated hides do not overlap.
     */
    private boolean isStart;
    private ArrayList<View> mViews;
    private int[] images;
    private static final int ANIM_DURATION = 320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_spanlish);
        ViewPager viewPager = findViewById(R.id.viewPager);

        btnStartExper = findViewById(R.id.btn_start_exper);
        indicator = findViewById(R.id.banner);

        btnStartExper.setOnClickListener(this);
        images = new int[]{R.drawable.welcome_01, R.drawable.welcome_02,
                R.drawable.welcome_03};

        // One indicator page per image keeps the dots in step with the three pages.
        indicator.setPages(images.length);

        mViews = new ArrayList<>();
        for (int image : images) {
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setBackgroundResource(image);
            mViews.add(imageView);
        }
        mPagerAdapter = new SpanlishPagerAdapter(mViews);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The position plus its fractional offset lets the indicator move between dots during a
        // drag.
        indicator.setPageScrollOffset(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // State 2 is ViewPager.SCROLL_STATE_SETTLING, so the button changes only after a swipe
        // settles on a page. Index images.length - 1 (2 here) is the last page.
        if (mState == 2) {
            if (position == images.length - 1) {
                if (btnStartExper.getVisibility() != View.VISIBLE) {
                    showButton(btnStartExper);
                }
            } else {
                if (btnStartExper.getVisibility() == View.VISIBLE)
                    hideButton(btnStartExper);
            }
        }
    }

    @Override
    public void onClick(View v) {

        SPUtils.put(this, "isNewFirst_1", false);

        Intent intent = new Intent();
        Class c = SMSLoginActivity.class;

        // A true "isNewLogin" also triggers doRandom before MainActivity is chosen.
        boolean isNewLogin = (boolean) SPUtils.get(this,
                "isNewLogin", false);
        if (isNewLogin) {
            UserHeadIconUtils.newInstance(this).doRandom();
            c = MainActivity.class;
        }
        intent.setClass(this, c);
        startActivity(intent);
        finish();
    }

    /**
     * The view becomes visible at once, then both axes scale 0 to 1.1 to 1 over 320 ms, giving a
     * small overshoot.
     */
    private void showButton(View v) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(v, "scaleX", 0f, 1.1f, 1f)
                .setDuration(ANIM_DURATION).start();
        ObjectAnimator.ofFloat(v, "scaleY", 0f, 1.1f, 1f)
                .setDuration(ANIM_DURATION).start();
    }

    /**
     * Both axes shrink from 1 through 1.1 to 0, and the view becomes INVISIBLE after 200 ms (320 -
     * 120), before the animation ends. Until then the guard ignores further calls.
     */
    private void hideButton(final View v) {
        if (!isStart) {
            isStart = true;
            ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.1f, 0f)
                    .setDuration(ANIM_DURATION).start();
            ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.1f, 0f)
                    .setDuration(ANIM_DURATION).start();

            v.postDelayed(() -> {
                v.setVisibility(View.INVISIBLE);
                isStart = false;
            }, ANIM_DURATION - 120);
        }
    }

}
