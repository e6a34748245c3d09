/*
 * Shows the guest-mode screen: a pager of four fragments driven by four bottom tab buttons, with a
 * fixed toolbar. onCreate lays out the view, registers the activity with the application's list
 * and builds the tabs. setTabsVPager must look up the tab views and icon drawables before initTabs
 * binds listeners and calls changeTabIcon, which reads them. A tab tap moves the pager without
 * animation, and onTabChanged moves the highlight from currentTab to the new index. The back key
 * exits only on a second press within two seconds.
 */
package linktop.bw.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.adapters.GuestTabsAdapter;
import linktop.bw.fragment.GuestFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;

public class GuestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pager pages in tab order; index i here must match TabsListener(i) and the TAB_ constants.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final MoreFragment moreFragment = new MoreFragment();

    /**
     * Highlighted icons, indexed by the TAB_ constants; must stay the same length as
     * mTabIconNorArray, whose length sizes both drawable arrays.
     */
    private final int[] mTabIconPreArray = {
            R.drawable.ic_main_tab_loc_pre,
            R.drawable.ic_main_tab_chat_pre,
            R.drawable.ic_main_tab_set_pre,
            R.drawable.ic_main_tab_more_pre,
    };

    private final int[] mTabIconNorArray = {
            R.drawable.ic_main_tab_loc_nor,
            R.drawable.ic_main_tab_chat_nor,
            R.drawable.ic_main_tab_set_nor,
            R.drawable.ic_main_tab_more_nor,
    };

    private CustomViewPager mTabs_viewPager;
    private VectorDrawableCompat[] mTabVectorDrawableNorArray;
    private VectorDrawableCompat[] mTabVectorDrawablePreArray;
    /**
     * Views are numbered 0, 1, 3, 4 but serve tab indices 0 to 3, so iv_tab3 and tv_tab3 belong to
     * TAB_SETTING (2) and iv_tab4 and tv_tab4 to TAB_MORE (3).
     */
    private ImageView iv_tab0, iv_tab1, iv_tab3, iv_tab4;
    private TextView tv_tab0, tv_tab1, tv_tab3, tv_tab4;
    public static final int TAB_TRACK = 0;
    public static final int TAB_INTERAC = 1;
    public static final int TAB_SETTING = 2;
    public static final int TAB_MORE = 3;
    /**
     * Tab whose icon is currently highlighted; changeTabIcon reads it to know which tab to reset,
     * so it is updated only after that call.
     */
    public int currentTab = 0;
    public String currentTitle = "";
    /**
     * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
     * always prompts.
     */
    private long firstTime;

    private View tab0, tab1, tab3, tab4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_guest);
        // The activity joins the application's list so that finishActivities can close it together
        // with the others on exit.
        BearApplication.getInstance().activities.add(this);
        setTabsVPager();
        BearApplication.getInstance().initUmengUpdate();

    }

    @Override
    protected void setContentLayout(int layoutResID) {
        super.setContentLayout(layoutResID);
    }



    private void setTabsVPager() {
        getIntent();
        initTabsView();
        addFragments();
        mTabs_viewPager = findViewById(R.id.tabs_viewPager);
        initTabs();
    }

    /**
     * The first three tabs each get their own GuestFragment instance; only the last tab holds
     * moreFragment.
     */
    private void addFragments() {
        fragments.add(new GuestFragment());
        fragments.add(new GuestFragment());
        fragments.add(new GuestFragment());
        fragments.add(moreFragment);
    }

    private void initTabs() {
        // 绑定Tab按钮和viewPage
        tab0.setOnClickListener(new TabsListener(0));
        tab1.setOnClickListener(new TabsListener(1));
        tab3.setOnClickListener(new TabsListener(2));
        tab4.setOnClickListener(new TabsListener(3));
        GuestTabsAdapter mTabsPagerAdapter = new GuestTabsAdapter(this,
                mTabs_viewPager, fragments);
        // 设置ViewPage
        mTabs_viewPager.setAdapter(mTabsPagerAdapter);

        // 设置初始默认的界面是第一个Tab
        currentTitle = "";
        currentTab = 0;
        // Setting currentTab to 0 before changeTabIcon(0) makes the reset and the highlight hit
        // the same tab, leaving tab 0 highlighted.
        mTabs_viewPager.setCurrentItem(0);
        initToobar();
        changeTabIcon(currentTab);

    }



    private void initTabsView() {
        iv_tab0 = findViewById(R.id.iv_tab0_icon);
        iv_tab1 = findViewById(R.id.iv_tab1_icon);
        iv_tab3 = findViewById(R.id.iv_tab3_icon);
        iv_tab4 = findViewById(R.id.iv_tab4_icon);
        tv_tab0 = findViewById(R.id.tv_tab0_name);
        tv_tab1 = findViewById(R.id.tv_tab1_name);
        tv_tab3 = findViewById(R.id.tv_tab3_name);
        tv_tab4 = findViewById(R.id.tv_tab4_name);

        tab0 = findViewById(R.id.tab0);
        tab1 = findViewById(R.id.tab1);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);

        mTabVectorDrawableNorArray = new VectorDrawableCompat[mTabIconNorArray.length];
        mTabVectorDrawablePreArray = new VectorDrawableCompat[mTabIconNorArray.length];

        // Drawables are inflated once here with the activity theme, so changeTabIcon only swaps
        // references.
        for (int i = 0; i < mTabIconNorArray.length; i++) {
            mTabVectorDrawableNorArray[i] = VectorDrawableCompat.create(getResources(),
                    mTabIconNorArray[i], getTheme());
            mTabVectorDrawablePreArray[i] = VectorDrawableCompat.create(getResources(),
                    mTabIconPreArray[i], getTheme());
        }

    }

    private class TabsListener implements View.OnClickListener {
        private int index = 0;

        public TabsListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // false switches pages without the scroll animation.
            mTabs_viewPager.setCurrentItem(index, false);
        }

    }

    /**
     * Order matters: changeTabIcon must run while currentTab still names the old tab, e.g. moving
     * from 1 to 3 resets tab 1 to normal and then highlights tab 3. It also hides the soft
     * keyboard, re-enables swiping and rebuilds the toolbar.
     */
    public void onTabChanged(int index) {
        changeTabIcon(index);
        currentTab = index;
        KeyBoardUtils.hideKeybord(this);
        mTabs_viewPager.setCanScroll(true);
        initToobar();

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Clears the left slot, shows the app name in the centre and puts currentTitle on the right,
     * where a tap finishes this activity.
     */
    public void initToobar() {
        setToolbar(TOOL_LEFT, 0, "", null);
        setToolbar(TOOL_CENTER, 0, getString(R.string.app_name), null);
        setToolbar(TOOL_RIGHT, 0, currentTitle, view -> finish());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Double-press exit: with firstTime at 10000, a press at 11500 is within 2000 ms
                // and exits, while one at 12500 only shows the prompt again and restarts the
                // window from 12500.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    ToastUtil.show(this, "再按一次退出应用");
                    firstTime = secondTime;
                    // Consuming the event keeps the default back handling from closing the
                    // activity on the first press.
                    return true;
                } else {
                    try {
                        // Notifications are cleared before exit; any exception here is only
                        // logged, so the exit still proceeds.
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        mNotificationManager.cancelAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BearApplication.getInstance().finishActivities();


                }
                break;
        }
        // Reached on the exiting press and for all other keys, so the default handling still runs
        // after finishActivities.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two passes: the first switch paints the tab in currentTab with the normal icon and text
     * colour, the second paints index with the highlighted ones. An index outside 0 to 3 leaves
     * the old tab reset and nothing highlighted.
     */
    private void changeTabIcon(int index) {
        switch (currentTab) {
            case TAB_TRACK:
                iv_tab0.setImageDrawable(mTabVectorDrawableNorArray[TAB_TRACK]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case TAB_INTERAC:
                iv_tab1.setImageDrawable(mTabVectorDrawableNorArray[TAB_INTERAC]);
                tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case TAB_SETTING:
                iv_tab3.setImageDrawable(mTabVectorDrawableNorArray[TAB_SETTING]);
                tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case TAB_MORE:
                iv_tab4.setImageDrawable(mTabVectorDrawableNorArray[TAB_MORE]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
        }

        switch (index) {
            case TAB_TRACK:
                iv_tab0.setImageDrawable(mTabVectorDrawablePreArray[TAB_TRACK]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case TAB_INTERAC:
                iv_tab1.setImageDrawable(mTabVectorDrawablePreArray[TAB_INTERAC]);
                tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case TAB_SETTING:
                iv_tab3.setImageDrawable(mTabVectorDrawablePreArray[TAB_SETTING]);
                tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case TAB_MORE:
                iv_tab4.setImageDrawable(mTabVectorDrawablePreArray[TAB_MORE]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
        }
    }
}
