/*
 * Shows two swipeable pages, package buying at index 0 and package query at index 1, with two tabs
 * above whose backgrounds follow the selected page. onCreate must call initView before initIntent,
 * because the intent check moves the pager and the pager needs its adapter first. A "type" extra
 * of "Query" opens the query page, both at creation and when the running activity receives a new
 * intent. The toolbar's right button opens PackBillActivity.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.adapters.PagersAdapter;
import linktop.bw.fragment.PackBuyFragment;
import linktop.bw.fragment.PackQueryFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.MySwipeRefreshLayout;

import utils.common.LogUtils;

/**
 * 套餐购买与查询界面.
 */
public class PackActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager mViewPager;
    private PagersAdapter pagesAdapter;
    private MySwipeRefreshLayout myrefresh;

    private TextView tv_left;
    private TextView tv_right;

    /**
     * The order sets the page index, PackBuyFragment at 0 and PackQueryFragment at 1. Both the tab
     * clicks and the "Query" check rely on it.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pack);
        initView();
        initToolbar();
        initIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT,
                view -> finish());
        setToolbar(TOOL_CENTER, 0, getString(R.string.business), null);
        setToolbar(TOOL_RIGHT, 0, "账单", view -> {
            //打开账单界面
            startActivity(new Intent(this, PackBillActivity.class));
        });
    }

    private void initIntent() {
        String intentString = getIntent().getStringExtra("type");
        LogUtils.e("---PackActivity", "initIntent(): " + intentString);
        // Any other value, or a missing extra (null), leaves the pager on page 0. Calling equals
        // on the literal needs no null check.
        if ("Query".equals(intentString)) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the intent passed in rather than getIntent(), which still returns the one that
        // started the activity.
        String intentString = intent.getStringExtra("type");
        LogUtils.e("---PackActivity", "initIntent(): " + intentString);
        if ("Query".equals(intentString)) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void initView() {
        findViewById(R.id.pack_rb_left).setOnClickListener(this);
        findViewById(R.id.pack_rb_right).setOnClickListener(this);
        myrefresh = findViewById(R.id.myrefresh);
        tv_left = findViewById(R.id.textView1);
        tv_right = findViewById(R.id.textView2);
        mViewPager = findViewById(R.id.ViewPager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCanScroll(true);
        fragmentList.add(new PackBuyFragment());
        fragmentList.add(new PackQueryFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagesAdapter = new PagersAdapter(fragmentList, fragmentManager);
        mViewPager.setAdapter(pagesAdapter);
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // Index 0 colours the left tab yellow and the right one white, and any other index does
        // the reverse. Swipe-to-refresh is switched off in both cases.
        if (index == 0) {
            tv_left.setBackgroundResource(R.color.radio_yellow);
            tv_right.setBackgroundResource(R.color.radio_white);
            myrefresh.setCanSwipe(false);


        } else {
            tv_left.setBackgroundResource(R.color.radio_white);
            tv_right.setBackgroundResource(R.color.radio_yellow);
            myrefresh.setCanSwipe(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
        // Tab presses only move the pager; the highlight changes through onPageSelected when the
        // page actually changes.
        if (v.getId() == R.id.pack_rb_left) {
            mViewPager.setCurrentItem(0);
        }
        if (v.getId() == R.id.pack_rb_right) {
            mViewPager.setCurrentItem(1);
        }
    }
}
