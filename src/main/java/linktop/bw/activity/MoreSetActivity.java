/*
 * Shows a single settings or web page in one container and ties the toolbar back arrow and the
 * hardware keys to that page. onCreate reads the EXTRA int, stores the matching fragment in the
 * shared fragment field, commits it with reContent and only then builds the toolbar. initToolBar
 * depends on that order because it picks the back listener by the fragment's type. The back arrow
 * and onKeyDown consult the same fragment: the account page offers to save edits, a web page
 * handles keys itself, and other pages close normally. finishAndUpdateMainAct closes the screen
 * with result code UPDATE_INTERAC_SQUAR.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendatro.newbonbonbear.R;

import linktop.bw.fragment.AboutAppFragment;
import linktop.bw.fragment.AccAndSecFragment;
import linktop.bw.fragment.BuyFastFragment;
import linktop.bw.fragment.FeedBackFragment;
import linktop.bw.fragment.PagerFragment;
import linktop.bw.uis.BaseDialog;

/**
 * Hosts one fragment chosen by the int under EXTRA: 1 shows account and security, 2 shows about,
 * 3 shows feedback,
 * and EXTRA_OTHER_WEB shows a page built from WEB_URL. Any other value leaves the container empty
 * with an empty title.
 */
public class MoreSetActivity extends BaseActivity {
    public static final String WEB_TITLE = "web_title";//传递的标题
    public static final String WEB_URL = "web_url";//传递的网页地址
    /**
     * Callers put the page selector int under this key. When it is missing it reads as 0, which
     * matches no case.
     */
    public static final String EXTRA = "extra";//传递的字段值
    /**
     * The value -1 selects the web page whose title and address come from WEB_TITLE and WEB_URL.
     */
    public static final int EXTRA_OTHER_WEB = -1;//从其它网页进入

    /**
     * Result code set by finishAndUpdateMainAct so the caller can tell that exit from a plain
     * finish.
     */
    public static final int UPDATE_INTERAC_SQUAR = 733;

    /**
     * Assigned only in onCreate and read by every listener and key handler. It stays null when
     * EXTRA matches no page.
     */
    private Fragment fragment;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_more_set);
        String title = "";
        Intent intent = getIntent();
        // With no EXTRA this is 0, which falls through the switch: fragment stays null and the
        // title stays empty.
        int fragId = intent.getIntExtra(EXTRA, 0);
        switch (fragId) {
            case 1://账户与安全
                title = getString(R.string.accAndSecurity);
                fragment = new AccAndSecFragment();
                break;
            case 2://关于我们
                title = getString(R.string.about);
                fragment = new AboutAppFragment();
                break;
            case 3://意见反馈
                title = getString(R.string.feedback);
                fragment = new FeedBackFragment();
                break;
            case EXTRA_OTHER_WEB:
                // Both values come straight from the caller's intent, and an absent extra arrives
                // as null.
                title = intent.getStringExtra(WEB_TITLE);
                String url = intent.getStringExtra(WEB_URL);
                fragment = new PagerFragment(url, true);
                break;

        }
        // Only a matched page is committed; otherwise the container is left as laid out.
        if (fragment != null) {
            reContent(fragment);
        }
        // Must follow fragment creation, because the back listener is chosen from the fragment's
        // type.
        initToolBar(title, fragId);

    }

    private void initToolBar(String title, int extra) {


        View.OnClickListener listener = null;
        // For page 1 the back arrow checks the account page for unsaved edits before closing.
        if (extra == 1) {
            listener = getAccAndSecBackListener();
        } else {
            // Because && binds tighter than ||, this reads as (non-null PagerFragment) or
            // BuyFastFragment. A web page therefore gets a listener that steps back inside the
            // page instead of closing the activity.
            if (fragment != null && fragment instanceof PagerFragment
                    || fragment instanceof BuyFastFragment) {
                listener = getPagerGoBackListener();
            } else {
                // Every other page, including the empty case, uses the base class's default
                // listener.
                listener = getDefaultClickListener(this);
            }
        }
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, listener);
        setToolbar(TOOL_CENTER, 0, title, null);
    }

    private View.OnClickListener getPagerGoBackListener() {
        View.OnClickListener listener;
        listener = (v -> {
            // The type is tested at click time, so the listener acts on whatever fragment holds
            // when it is pressed.
            if (fragment instanceof PagerFragment)
                ((PagerFragment) fragment).goBack();
            if (fragment instanceof BuyFastFragment)
                ((BuyFastFragment) fragment).goBack();
        });
        return listener;
    }

    private View.OnClickListener getAccAndSecBackListener() {
        View.OnClickListener listener;
        listener = (v -> {
            if (fragment instanceof AccAndSecFragment) {
                // getChangeInfo tells whether the account page holds edits. If true the save
                // dialog decides; if false the screen closes at once.
                boolean isChangeInfo = ((AccAndSecFragment) fragment).getChangeInfo();
                if (isChangeInfo) {
                    showExistDilog();
                } else {
                    finish();
                }

            } else {
                finish();
            }
        });
        return listener;
    }

    private void reContent(Fragment frag) {
        // replace removes whatever is already in R.id.container before adding frag.
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, frag);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the account back-arrow logic for every key. When there are edits, false is
        // returned without calling super, so the activity's own key handling does not run.
        if (fragment != null && fragment instanceof AccAndSecFragment) {
            boolean isChangeInfo = ((AccAndSecFragment) fragment).getChangeInfo();
            if (isChangeInfo) {
                showExistDilog();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return false;
        } else if (fragment != null && fragment instanceof PagerFragment) {
            ((PagerFragment) fragment).onKeyDown(keyCode, event);
            return false;
        } else if (fragment != null && fragment instanceof BuyFastFragment) {
            ((BuyFastFragment) fragment).onKeyDown(keyCode, event);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }

    private void showExistDilog() {
        // A new dialog is built on each call.
        BaseDialog mExistDialog = new BaseDialog(this);
        mExistDialog.setTitle(R.string.comment);
        mExistDialog.setMessage("您的帐号信息已改变，是否保存？");
        // The negative choice discards the edits by closing the screen.
        mExistDialog.setNegativeButton(v -> {
            finish();
            mExistDialog.dismiss();
        });
        mExistDialog.setPositiveButton(getString(R.string.save), v -> {
            // The cast holds because this method is reached only while fragment is an
            // AccAndSecFragment. Saving dismisses the dialog but leaves the activity open.
            AccAndSecFragment accSecFragment = (AccAndSecFragment) fragment;
            accSecFragment.saveAccountInfo();
            mExistDialog.dismiss();

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the hosted page so it receives results for activities started
        // through this activity.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void finishActivity() {
        finish();
    }

    public void finishAndUpdateMainAct() {
        // Sets result code 733 before closing.
        setResult(UPDATE_INTERAC_SQUAR);
        finish();
    }
}
