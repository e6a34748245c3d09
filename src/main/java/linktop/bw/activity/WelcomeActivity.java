/*
 * Shows the splash screen, reads saved first-run and login state, checks host ports on a
 * background thread, and then opens the next screen. onCreate starts the host port check and calls
 * into() on the UI thread; the check's result is posted back to the UI thread, so it runs after
 * onCreate has returned and into() has set first, logoin and value. Either outcome then calls
 * leaveWelcomeAct, which waits TIME milliseconds and opens the guide, main or SMS login screen,
 * unless the activity has been destroyed.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.jpush.android.api.InstrumentedActivity;

import com.zendatro.API.CSSApi;
import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;

public class WelcomeActivity extends InstrumentedActivity {
    /**
     * Delay in milliseconds between leaveWelcomeAct being called and the next screen opening.
     */
    private static int TIME = 2100;

    private Handler handler;
    private boolean isDestory;
    private String value;
    private boolean logoin = false;// 是否登录
    private boolean first;// 是否第一次进应用
    boolean stopThere = false;
    private boolean checkExpireTime;

    /**
     * Static flag set once this activity is destroyed.
     */
    public static boolean isWelcomAtyFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 only sets stopThere, and message 2 leaves the welcome screen; nothing
                // in this class sends either message.
                if (msg.what == 0) {
                    stopThere = true;
                } else if (msg.what == 2) { /* 离开欢迎页 */
                    leaveWelcomeAct();
                }
            }
        };

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* 检查并更新GATEWAY、PORT信息 */
        getHostPorts();
        into();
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
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            /* 移除所有可移除的消息 */
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        isWelcomAtyFinished = true;
        isDestory = true;
    }

    /**
     * @description 读取是否第一次进应用及登录状态
     */
    private void into() {
        /* isNewFirst_1 判断是否为第一次进应用标志 */
        first = (boolean) SPUtils.get(this, "isNewFirst_1", true);
        // The saved account string is cut at the first "@" and only the part before it is kept, so
        // "name@host" gives "name"; an empty result means no saved account.
        value = SPUtils.getAccountString(WelcomeActivity.this, "_userI").split("@")[0];
        LogUtils.e("WelcomeActivity", "value:" + value);
        if (!"".equals(value)) {
            // The saved login flag is read only when an account name exists, so with no account
            // logoin is always false.
            logoin = (boolean) SPUtils.get(WelcomeActivity.this, "isNewLogin", false);
        } else {
            logoin = false;
        }
        LogUtils.e("WelcomeActivity", "logoin:" + logoin);
    }

    /**
     * @description 离开本界面跳到相应的界面，第一次进应用跳到引导页，进过登陆跳到主页面，其他情况跳到登陆页面
     */
    private void leaveWelcomeAct() {
        new Handler().postDelayed(new Runnable() {
            private Intent intent;

            @Override
            public void run() {
                // The runnable fires TIME ms later, by which point the activity may have been
                // destroyed; then it starts nothing.
                if (isDestory) {
                    return;
                }
                // Priority is first run, then logged in, then login; a first run goes to the guide
                // screen even when a login is saved.
                if (first) { /*** 第一次进应用 跳转引导页 */
                    intent = new Intent(WelcomeActivity.this, SpanlishActivity.class);
                } else if (logoin) {
                    UserHeadIconUtils.newInstance(WelcomeActivity.this).doRandom();
                    if (!"".equals(value)) { /*** 登陆后进入MainActivity */
                        intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        intent.putExtra("user", value);
                    } else {
                        intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        String username = SPUtils.getAccountString(WelcomeActivity.this, "_userI");
                        String number = MiscUtil.getNumber(username);
                        String password = SPUtils.getAccountString(WelcomeActivity.this, number + "_passW");
                        intent.putExtra("username", username);
                        intent.putExtra("psw", password);
                    }

                } else {/*** 登录类 */
                    intent = new Intent(WelcomeActivity.this, SMSLoginActivity.class);
                }
                startActivity(intent);
                // The slide animation is applied right after startActivity, and finish closes the
                // splash so back does not return to it.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        }, TIME);
    }

    /**
     * 在后台检查HostPorts，完成后离开欢迎页
     */
    private void getHostPorts() {
        /* 启动线程检查HostPorts */
        new Thread(() -> {
            stopThere = true;
            // The check runs off the UI thread; its boolean only chooses between the two branches
            // below.
            checkExpireTime = CSSApi.checkHostports(getBaseContext(), false);
            runOnUiThread(() -> {
                // Both branches call leaveWelcomeAct; only the false branch skips it when the
                // activity is already destroyed, and the runnable's own isDestory check covers the
                // true branch.
                if (checkExpireTime) {
                    leaveWelcomeAct();
                    stopThere = false;
                } else {
                    if (isDestory) {
                        return;
                    }
                    leaveWelcomeAct();
                }
            });
        }).start();
    }


}
