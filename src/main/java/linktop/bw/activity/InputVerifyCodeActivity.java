/*
 * Lets the user follow a device by entering a verification code sent to a mobile number returned
 * by the server. On creation it sends a follow request built from the qrcode, pid and akey extras.
 * A successful request stores devid, account and mobile, shows the number and starts a countdown
 * that locks the resend button. Submitting sends those stored values with the typed code, and
 * success opens SetRelationActivity for the new device. Both network tasks report back through the
 * one shared resultListener.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnFollowResultListener;
import utils.nets.FollowDeviceAsync;
import utils.nets.FollowDeviceRequestAsync;

/**
 * des：输入手机收到的验证码，进行添加佩戴着
 * ------------------
 */
public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvMsg;
    private TextView mTvGetCode;
    private EditText mEtCode;
    private View mVerify;

    /**
     * Read from the launching intent in initIntent; reGetCode passes all three to each follow
     * request, so they must be set before the first request.
     */
    private String qrCode, pid, akey;
    /**
     * Seconds left before the resend button is re-enabled; setTimer decrements it and sets it back
     * to 120 when it reaches zero.
     */
    private int resetTime = 120;
    protected Timer reGetCodeTimer;
    /**
     * Filled only by onFollowRequestSuccess; verify treats any value that is still empty as a
     * failed request and closes the screen.
     */
    protected String devid = "", account = "", mobile = "";

    /**
     * Shared callback for both FollowDeviceRequestAsync and FollowDeviceAsync; it updates views,
     * so it relies on initView having run.
     */
    private OnFollowResultListener resultListener = new OnFollowResultListener() {

        @Override
        public void onFollowRequestSuccess(String devid, String account, String mobile) {
            InputVerifyCodeActivity.this.devid = devid;
            InputVerifyCodeActivity.this.account = account;
            InputVerifyCodeActivity.this.mobile = mobile;
            // Blocks resending while the countdown runs; the timer makes the button clickable
            // again when the count reaches zero.
            mTvGetCode.setClickable(false);
            mTvGetCode.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
            mTvMsg.setText(String.format(getString(R.string.get_verify_code_from), mobile));
            setTimer();
        }

        @Override
        public void onFollowSuccess(String pid) {
            // Makes the newly followed device current before opening the relation screen, which
            // gets the same pid as devid plus a noback flag; finishing here keeps this screen out
            // of the back stack.
            BearApplication.getInstance().setCurrentDevice(pid);
            Intent intent = new Intent(InputVerifyCodeActivity.this, SetRelationActivity.class);
            intent.putExtra("devid", pid);
            intent.putExtra("typeIntent", "noback");
            startActivity(intent);
            finish();
        }

        @Override
        public void onFollowRequestFail() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_verify_code);
        initIntent();
        initView();
        initToolBar();
        // Requests the code as soon as the screen opens; initIntent must run first because the
        // request uses qrCode, pid and akey.
        reGetCode();
    }

    private void initToolBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.follow), null);
    }

    private void initIntent() {
        Intent intent = getIntent();
        qrCode = intent.getStringExtra("qrcode");
        pid = intent.getStringExtra("pid");
        akey = intent.getStringExtra("akey");
    }

    private void initView() {
        mTvMsg = findViewById(R.id.tv_msg);
        mTvGetCode = findViewById(R.id.tv_get_verify_code);
        mTvGetCode.setOnClickListener(this);
        mEtCode = findViewById(R.id.et_verify_code);
        mVerify = findViewById(R.id.next);
        mVerify.setOnClickListener(this);
        mVerify.setClickable(false);
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the next button only for four or more characters: "123" leaves it
                // unclickable with the pressed background, while "1234" makes it clickable with
                // the yellow background.
                String code = s.toString();
                if (code == null || code.length() < 4) {
                    mVerify.setClickable(false);
                    mVerify.setBackgroundResource(R.drawable.bg_shape_geofence_list_press);
                } else {
                    mVerify.setClickable(true);
                    mVerify.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_verify_code) {
            reGetCode();
        } else if (v.getId() == R.id.next) {
            verify();
        }
    }

    private void reGetCode() {
        FollowDeviceRequestAsync rTask = new FollowDeviceRequestAsync(this, qrCode,
                pid, akey, resultListener);
        rTask.execute();
    }

    private void verify() {
        System.out.println(devid + "  account:" + account + "   mobile:" + mobile + "   code:" + qrCode);
        // Only a prior successful code request fills these three values; without them a toast is
        // shown and the screen closes instead of sending the code.
        if (!"".equals(devid) && !"".equals(account) && !"".equals(mobile)) {
            String code = mEtCode.getText().toString();
            FollowDeviceAsync vTask = new FollowDeviceAsync(this, devid, account, code, resultListener);
            vTask.execute();
        } else {
            ToastUtil.show(this, R.string.verify_fail);
            finish();
        }
    }

    private void setTimer() {
        reGetCodeTimer = new Timer();
        // Fires at once and then every second, posting to the UI thread. Each tick shows the count
        // and then decrements it, so the ticks show 120 down to 1. The tick that sees 0 restores
        // the resend button, cancels this timer and resets the count for the next request.
        reGetCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (resetTime == 0) {
                        mTvGetCode.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
                        mTvGetCode.setClickable(true);
                        mTvGetCode.setText(R.string.reget);
                        reGetCodeTimer.cancel();
                        resetTime = 120;
                    } else {
                        mTvGetCode.setText(String.format(getString(R.string.second), resetTime--));
                    }
                });

            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no later tick posts view updates after the activity is destroyed.
        if (reGetCodeTimer != null) {
            reGetCodeTimer.cancel();
        }
    }
}
