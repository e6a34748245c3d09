/*
 * Screen for resetting a forgotten password by SMS. The phone number arrives as the "number"
 * extra. One button asks the account service for a code, and a second button sends that code with
 * a new password. Both requests share one AccountInlet whose callbacks do not say which request
 * they answer, so accountResultType is set before each call and read in onAccountResultSuccess and
 * onAccountResultFail. After a code request succeeds, thread1 reposts itself to hp every second,
 * which counts down on the button until zero re-enables it; a successful reset hands the new
 * credentials to LoadingActivity.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;

/**
 * 短信忘记密码
 * 
 */
public class SMSFogortActivity extends BaseActivity implements
		View.OnClickListener, OnAccountResultListener {
	/**
	 * Tags stored in accountResultType to tell which request a shared result callback belongs to.
	 */
	private static final int RESULT_TYPE_GET_CODE = 0;
	private static final int RESULT_TYPE_RESET_PWD = 1;
	private AccountInlet accountInlet;
	/**
	 * Holds only the type of the most recent request, set just before each accountInlet call.
	 */
	private int accountResultType;
	/**
	 * Message what sent by thread1 for each one-second countdown tick.
	 */
	private static final int MSG_WHAT_COUNT_TIME = 1;

	private TextView text_nrp;
	private EditText edit_nrp_num;
	private EditText edit_nrp_psw1, edit_nrp_psw2;
	private Button btn_nrp_gn;
	/**
	 * fogetPhone comes from the launching intent; mPwd keeps the validated new password so
	 * onResetPwdSuc can forward it.
	 */
	private String fogetPhone, mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_fogort);

		// Results come back through this activity's OnAccountResultListener methods.
		accountInlet = new AccountInlet(this, false);
		accountInlet.setOnAccountResultListener(this);

		initToolbar();

		fogetPhone = getIntent().getStringExtra("number");

		text_nrp = findViewById(R.id.text_nrp);
		// Appends the phone number to the sent-code notice; a missing extra would appear as the
		// text null, from Java string concatenation.
		text_nrp.setText(getString(R.string.code_has_sent) + fogetPhone);
		btn_nrp_gn = findViewById(R.id.btn_nrp_gn);
		btn_nrp_gn.setOnClickListener(this);
		edit_nrp_num = findViewById(R.id.edit_nrp_num);
		// The code field is capped at 6 characters and the password fields at 20, the same bounds
		// onClick checks.
		CheckUtil.insertLimit(edit_nrp_num, 6);
		edit_nrp_psw1 = findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2 = findViewById(R.id.edit_nrp_psw2);
		CheckUtil.insertLimit(edit_nrp_psw1, 20);
		CheckUtil.insertLimit(edit_nrp_psw2, 20);
		Button btn_nrp_gs = findViewById(R.id.btn_nrp_gs);

		btn_nrp_gs.setOnClickListener(this);
	}

	private void initToolbar() {
		setToolbar(TOOL_CENTER, 0, getString(R.string.change_password), null);
		setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, v -> finish());
	}

	/*
	 * 更新UI
	 */
	private Handler hp = new Handler() {
		// Each tick lowers count by one: from 120 the button shows 119, 118 … 1; the tick that
		// reaches 0 stops the loop, makes the button clickable with its yellow background and
		// resets count to 120 for the next request.
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_COUNT_TIME) {
				count--;
				runOnUiThread(() -> {
					if (count > 0) {
						btn_nrp_gn.setText(String.format(
								getString(R.string.second), count));
					} else if (count == 0) {
						// Needed because thread1 reposts itself every time it runs, so the loop
						// only ends when its pending post is removed.
						hp.removeCallbacks(thread1);
						btn_nrp_gn.setText(R.string.code_get_again);
						btn_nrp_gn.setClickable(true);
						btn_nrp_gn.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
						count = 120;
					}
				});

			}
		}

	};
	private int count = 120;// 发送时间计时

	/**
	 * 获取验证码与重置密码
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nrp_gn:
			// The progress dialog is dismissed in whichever callback answers.
			showProgressDialog(R.string.waiting, false);
			accountResultType = RESULT_TYPE_GET_CODE;
			// Concatenating with "" turns a null number into the text null instead of passing
			// null.
			accountInlet.reqLosePwd("" + fogetPhone);
			break;

		case R.id.btn_nrp_gs:
			KeyBoardUtils.hideKeybord(this);
			String pwd1 = edit_nrp_psw1.getText().toString().trim();
			String pwd2 = edit_nrp_psw2.getText().toString().trim();
			String code = edit_nrp_num.getText().toString().trim();
			// Checks run in order and stop at the first failure, so only one toast appears; for
			// example, an empty code with empty passwords reports only the code.
			if (code == null || "".equals(code)) {
				ToastUtil.show(getBaseContext(), R.string.code_empty);
				return;
			}
			if (pwd1 == null || "".equals(pwd1)) {
				ToastUtil.show(getBaseContext(), R.string.psw_empty);
				return;
			}
			if (pwd2 == null || "".equals(pwd2)) {
				ToastUtil.show(getBaseContext(), R.string.check_psw);
				return;
			}
			if (code.length() != 6) {
				ToastUtil.show(getBaseContext(), R.string.code_must_6);
				return;
			}
			// Accepts 6 to 20 characters, counted after trimming.
			if (pwd1.length() < 6 || pwd1.length() > 20) {
				ToastUtil.show(getBaseContext(), R.string.input_6_20_psw);
				return;
			}
			if (!pwd1.equals(pwd2)) {
				ToastUtil.show(getBaseContext(), R.string.psw_not_match);
				return;
			}

			// pwd2 equals pwd1 here, since the match check has passed.
			mPwd = pwd2;

			showProgressDialog(R.string.waiting, false);
			accountResultType = RESULT_TYPE_RESET_PWD;
			accountInlet.resetPwd("" + fogetPhone, code, mPwd);
			break;

		}

	}

	Runnable thread1 = new Runnable() {
		@Override
		public void run() {
			// Reposts itself a second later before sending the tick, so the loop runs until
			// removeCallbacks or removeCallbacksAndMessages cancels it.
			hp.postDelayed(this, 1000);
			hp.sendEmptyMessage(MSG_WHAT_COUNT_TIME);
		}

	}; // 倒计时类

	/*
	 * 调节短信发送时间
	 */
	private void countTime() {

		// The first tick comes one second after the code is confirmed sent.
		hp.postDelayed(thread1, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending thread1 posts and tick messages so none reach the views after the activity
		// is gone.
		hp.removeCallbacksAndMessages(null);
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
	public void onAccountResultSuccess(int code) {
		// Routes by the last request type, because the listener reports only a numeric code.
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			onGetCodeSuc(code);
			break;

		case RESULT_TYPE_RESET_PWD:
			onResetPwdSuc(code);
			break;
		}

	}

	/*
	 * 重置密码
	 */
	private void onResetPwdSuc(int code) {
		dismissProgressDialog();
		// Code 0 opens LoadingActivity with the phone and new password, then closes the other
		// activities through finishActivities; codes 2 and 4 and any other value each show a toast
		// and stay on this screen.
		switch (code) {
		case 0:
			Intent intent = new Intent(SMSFogortActivity.this,
					LoadingActivity.class);
			intent.putExtra("phone", fogetPhone);
			intent.putExtra("psw", mPwd);
			startActivity(intent);

			BearApplication.getInstance().finishActivities();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case 2:
			ToastUtil.show(this, R.string.code_too_fast);
			break;
		case 4:
			ToastUtil.show(this, R.string.error_verify_code);
			break;
		default:
			ToastUtil.show(this, R.string.reset_pwd_fail);
			break;
		}
	}

	/*
	 * 重置获取验证码
	 */
	private void onGetCodeSuc(int code) {
		dismissProgressDialog();
		// Codes 0 and 2 both start the countdown; code 1 only shows a toast, and other codes do
		// nothing beyond closing the dialog.
		switch (code) {
		case 0:
		case 2:
			ToastUtil.show(getBaseContext(), R.string.code_succ);
			text_nrp.setVisibility(View.VISIBLE);
			btn_nrp_gn.setText(R.string.code_time);

			btn_nrp_gn.setClickable(false);
			btn_nrp_gn.setBackgroundResource(R.drawable.btn_bg_round_corner);

			// count is reset and any running loop is removed first, so a repeated success does not
			// leave two loops both lowering count.
			count = 120;
			hp.removeCallbacks(thread1);
			countTime();

			break;
		case 1:
			ToastUtil.show(this, R.string.code_too_fast);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAccountResultFail(int code) {
		dismissProgressDialog();
		// The failure toast depends on which request was pending.
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			ToastUtil.show(getBaseContext(), R.string.get_code_fail);
			break;

		case RESULT_TYPE_RESET_PWD:
			ToastUtil.show(getBaseContext(), R.string.reset_pwd_fail);
			break;
		}
	}

	@Override
	public void onAccountNetError() {
		// Network errors show the same toast for either request.
		dismissProgressDialog();
		ToastUtil.show(getBaseContext(), R.string.check_network);
	}
}
