/*
 * Hosts two log pages in a swipeable pager, location records at index 0 and system messages at
 * index 1, and drives their edit mode from the toolbar. The right toolbar button is bound to one
 * of two listeners depending on the page. Each listener first checks that no real-time command is
 * running, then either enters edit mode on its fragment when it has data, or leaves it and clears
 * all checks. Entering edit mode shows the select-all checkbox, switches the button text to cancel
 * and locks paging; leaving restores the edit text and unlocks paging. toolLocate holds the
 * current button text, and the listeners test it to decide which way to switch.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.adapters.PagersAdapter;
import linktop.bw.fragment.LogsLocateFragment;
import linktop.bw.fragment.LogsSysMessFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.ToastUtil;

/**
 * 定位列表
 */
public class LogsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * Order matters: the listeners cast get(0) to LogsLocateFragment and get(1) to
     * LogsSysMessFragment, which matches the add order in initViewPager.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private CustomViewPager mViewPager;

    /**
     * Toolbar菜单栏状态
     */
    private String toolLocate = "编辑";

    /**
     * 编辑区域监听
     */
    private View.OnClickListener Locatelistener = getLocateFraListener();
    /**
     * 系统消息编辑监听
     */
    private View.OnClickListener SysMesslistener = getSysMessFraListener();


   /**
     * Fragment 选中全选监听器
     */
    private View.OnClickListener syslistener = v -> {
        // Reads the inherited toolbar checkbox after the click has toggled it and passes that
        // state to the system-message fragment's select-all.
        boolean t = mCheckbox.isChecked();
        LogsSysMessFragment fragment = (LogsSysMessFragment) fragmentList.get(1);
        fragment.setAllcheck(t);
    };

    /**
     * Fragment 选中全选监听器
     */
    private View.OnClickListener loclistener = v -> {
        // Same as syslistener, but the checkbox state goes to the location fragment at index 0.
        boolean t = mCheckbox.isChecked();
        LogsLocateFragment fragment = (LogsLocateFragment) fragmentList.get(0);
        fragment.setAllcheck(t);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before initToolbar and initViewPager look up views;
        // mViewPager is only read by the radio lambdas later, on click.
        this.setContentLayout(R.layout.activity_logs);
        initToolbar();
        initViewPager();
    }

    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, v -> finish());
        // The left radio shows page 0 and the right shows page 1; each rebinds the right button to
        // that page's listener and keeps the current toolLocate text.
        setToolbarRadioGroup(getString(R.string.locate_infos), getString(R.string.system_infos), v -> {
            mViewPager.setCurrentItem(0, true);
            setToolbar(TOOL_RIGHT, 0, toolLocate, Locatelistener);
        }, v -> {
            mViewPager.setCurrentItem(1, true);
            setToolbar(TOOL_RIGHT, 0, toolLocate, SysMesslistener);
        });
        // The pager starts on page 0, so the right button starts bound to the location listener.
        setToolbar(TOOL_RIGHT, 0, getString(R.string.edit), Locatelistener);
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        // Paging starts enabled; the editor methods turn it off while editing so the other page
        // can't be reached mid-edit.
        mViewPager.setCanScroll(true);
        fragmentList.add(new LogsLocateFragment());
        fragmentList.add(new LogsSysMessFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        PagersAdapter adapter = new PagersAdapter(fragmentList, fragmentManager);
        mViewPager.setAdapter(adapter);

    }

    /**
     * Fragment消息编辑监听器
     * @return 监听器
     */
    protected View.OnClickListener getSysMessFraListener() {
        return v -> {
            LogsSysMessFragment fragment = (LogsSysMessFragment) fragmentList.get(1);
            // Editing is refused while RealTimeTrackFragment reports a running command, whatever
            // the current mode.
            if (RealTimeTrackFragment.isStartCmd()) {
                ToastUtil.show(LogsActivity.this, "命令正在执行，请稍后编辑");
                return;
            }
            // toolLocate equal to the edit string means not editing, so the click enters edit
            // mode; any other value, such as cancel, means the click leaves it.
            if (toolLocate.equals(getString(R.string.edit))) {
                if (fragment.isEmpty()) {
                    ToastUtil.show(LogsActivity.this, "没有可编辑的数据");
                } else {
                    fragment.showEditor(true);
                    SysMessEditor(true);
                }
            } else {
                fragment.showEditor(false);
                // Unchecks everything on exit so the next edit session starts with no selection.
                fragment.setAllcheck(false);
                SysMessEditor(false);
            }
        };
    }

    /**
     * Fragment定位编辑监听器
     * @return 监听器
     */
    protected View.OnClickListener getLocateFraListener() {
        return v -> {
            LogsLocateFragment fragment = (LogsLocateFragment) fragmentList.get(0);
            if (RealTimeTrackFragment.isStartCmd()) {
                ToastUtil.show(LogsActivity.this, "命令正在执行，请稍后编辑");
                return;
            }
            // Same branching as the system-message listener: the edit text means enter edit mode
            // if there is data, anything else means exit.
            if (toolLocate.equals(getString(R.string.edit))) {
                if (!fragment.isEmpty()) {
                    fragment.showEditor(true);
                    LocateEditor(true);
                } else {
                    ToastUtil.show(LogsActivity.this, "没有可编辑的数据");
                }
            } else {
                fragment.showEditor(false);
                fragment.setAllcheck(false);
                LocateEditor(false);
            }
        };
    }

    public void SysMessEditor(boolean state){
        if (state) {
            // Resets the toolbar checkbox to unchecked and binds it to syslistener before the
            // editor bar is shown.
            setToolbarCheckBox(false, syslistener);
            toolLocate = getString(R.string.cancel);
            setToolbar(TOOL_RIGHT, 0, toolLocate, SysMesslistener);
            setToolbarEditor(true, "全选");
            // Locks swiping so the page being edited stays in view until cancel.
            mViewPager.setCanScroll(false);
        } else {
            setToolbarEditor(false, "");
            toolLocate = getString(R.string.edit);
            setToolbar(TOOL_RIGHT, 0, toolLocate, SysMesslistener);
            mViewPager.setCanScroll(true);
        }
    }

    /**
     * Same steps as SysMessEditor, but bound to loclistener and Locatelistener for the location
     * page.
     */
    public void LocateEditor(boolean state){
        if (state) {
            setToolbarCheckBox(false, loclistener);
            toolLocate = getString(R.string.cancel);
            setToolbar(TOOL_RIGHT, 0, toolLocate, Locatelistener);
            setToolbarEditor(true, "全选");
            mViewPager.setCanScroll(false);
        } else {
            setToolbarEditor(false, "");
            toolLocate = getString(R.string.edit);
            setToolbar(TOOL_RIGHT, 0, toolLocate, Locatelistener);
            mViewPager.setCanScroll(true);
        }
    }

    /**
     * Sets the toolbar checkbox to b and keeps it bound to the system-message select-all listener.
     */
    public void setNoAll(boolean b) {
        setToolbarCheckBox(b, syslistener);
    }

    /**
     * Sets the toolbar checkbox to b and keeps it bound to the location select-all listener.
     */
    public void setLocNoAll(boolean b) {
        setToolbarCheckBox(b, loclistener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any page change checks the matching radio button, resets toolLocate to the edit text and
        // rebinds the right button, so the toolbar always matches the visible page.
        if (position == 0) {
            radioLeft.setChecked(true);
            toolLocate = getString(R.string.edit);
            setToolbar(TOOL_RIGHT, 0, toolLocate, Locatelistener);
        } else {
            radioRight.setChecked(true);
            toolLocate =getString(R.string.edit);
            setToolbar(TOOL_RIGHT, 0, toolLocate, SysMesslistener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
