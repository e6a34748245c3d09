/*
 * Picks which award fragment fills the screen from the connection state that IsCMDLondConn reports
 * once, after being started in onCreate. State "1" shows AwardNormalFragment, "0" shows
 * AwardCodeFragment, and "-1" or "-2" fall back to the cached profile's cmd value, with "-2" also
 * showing a network error. Back, from both the toolbar and the hardware key, goes through
 * doFinishActivity, which hands finishing to an AwardCodeFragment when one is shown.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendatro.newbonbonbear.R;

import linktop.bw.fragment.AwardCodeFragment;
import linktop.bw.fragment.AwardNormalFragment;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.LogUtils;
import utils.objects.ProfileBean;

public class AwardActivity extends BaseActivity implements IsCMDLondConn.onTcpState {


    /**
     * Holds the last fragment put in the container and is read by doFinishActivity; while it is
     * still null, back simply finishes the activity.
     */
    private Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_award);
        // The result arrives in getState, which is the only code that puts a fragment in the
        // container.
        new IsCMDLondConn(this,BearApplication.deviceId,this).execute(-10000);
        initToolbar();
    }



    private void initToolbar() {
        //返回键
        setToolbar(TOOL_LEFT,
                ICON_DEFAULT,
                TEXT_DEFAULT,
                view -> doFinishActivity());
        //设置标题
        setToolbar(TOOL_CENTER, 0,
                getString(R.string.award), null);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doFinishActivity();
                // Returning false after handling back means super.onKeyDown never runs for this
                // key.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void doFinishActivity() {
        if (fragment instanceof AwardCodeFragment){
            ((AwardCodeFragment) fragment).finish();
        }else {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getState(Integer requestCode, String state) {
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        // Any state other than "1", "0", "-1" or "-2" matches no case, so nothing is committed and
        // the container stays empty.
        switch (state) {
            case "1":
                tcpLongc(mFragTransaction);
                break;
            case "0":
                tcpnolongc(mFragTransaction);
                break;
            case "-1":
            case "-2":
                noState(mFragTransaction);
                if(state.equals("-2")){
                    ToastUtil.show(mContext,R.string.netError1);
                }
                break;
        }
    }

    private void tcpLongc(FragmentTransaction mFragTransaction) {
        LogUtils.e("tcpLongc", "tcpLongc");
        fragment = new AwardNormalFragment();
        mFragTransaction.replace(R.id.layout_fragment, fragment);
        // commitAllowingStateLoss lets the commit go through even if the async result arrives
        // after the activity's state was saved, where a plain commit would throw.
        mFragTransaction.commitAllowingStateLoss();
    }

    private void tcpnolongc(FragmentTransaction mFragTransaction) {
        LogUtils.e("tcpnolongc", "tcpnolongc");
        fragment = new AwardCodeFragment();
        mFragTransaction.replace(R.id.layout_fragment, fragment);
        mFragTransaction.commitAllowingStateLoss();
    }

    private void noState(FragmentTransaction mFragTransaction) {
        ProfileBean bean = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        // A missing profile counts as cmd 1, so it gets AwardNormalFragment; only cmd 0 selects
        // AwardCodeFragment.
        int cmd = null == bean ? 1 : bean.getCmd();
        if (cmd == 0) fragment = new AwardCodeFragment();
        else fragment = new AwardNormalFragment();
        // Unlike the other two branches, this uses add rather than replace, so the fragment goes
        // on top of anything already in the container.
        mFragTransaction.add(R.id.layout_fragment, fragment);
        mFragTransaction.commitAllowingStateLoss();
    }

}
