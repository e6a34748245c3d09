/*
 * Registration screen. The user enters an 11-character phone number, asks for an SMS code, then
 * enters the code and a password twice and submits. Code requests and registration share one
 * AccountInlet, and accountResultType, set before each request, tells the result callbacks which
 * one is answering. A confirmed code request starts a 120-second countdown on the code button,
 * driven by thread reposting itself to handler each second, and fades in the password rows.
 * Successful registration hands the phone, the password and a next-step flag to LoadingActivity;
 * leaving by back or the toolbar opens SMSLoginActivity.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.newbonbonbear.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;

/**
 * 短信注册
 * 
 */
public class SMSRegistActivity extends BaseActivity implements
		View.OnClickListener, OnAccountResultListener {

	/**
	 * Tags for accountResultType; onClick sets GET_CODE for code requests and REGIST for
	 * registration.
	 */
	private static final int RESULT_TYPE_CHECK_REG = 0;
	private static final int RESULT_TYPE_GET_CODE = 1;
	private static final int RESULT_TYPE_REGIST = 2;
	private AccountInlet accountInlet;
	private int accountResultType;

	private static final int MSG_WHAT_COUNT_TIME = 1;

	private TextView tv_aty_phone, tv_aty_phone_answer;
	private EditText edit_nr_number;
	private EditText edit_nr_code;
	private Button btn_nr_ms;
	private Button bt_regist_ok;
	private EditText ed_psw_1, ed_psw_2; // 密码框
	private View Layout_psw_1, Layout_psw_2;// 密码布局
	private Button bt_regist_next; // 下一步

	private String regPhone, regPwd;
	private String regCode;// 验证码
	private boolean toUserName;// 下一步: 注册后设置昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_regist);

		accountInlet = new AccountInlet(this, false);
		accountInlet.setOnAccountResultListener(this);

		initUI();
		initToolbar();
		// Runs after initUI because initIntent writes to views that initUI looks up.
		initIntent(getIntent());
	}

	/**
	 * 传入手机号时直接进入验证码倒计时状态
	 * 
	 * @param intent
	 */
	private void initIntent(Intent intent) {
		// A non-empty reg_phone extra fills the number field and puts the screen straight into the
		// code-sent state, with the countdown running and the password rows shown.
		String reg_phone = intent.getStringExtra("reg_phone");
		if (!TextUtils.isEmpty(reg_phone)) {
			// 设置手机号
			edit_nr_number.setText(reg_phone);
			// 显示验证码已发送的状态
			onGetCodeSuc(5);
		}
	}

	private void initToolbar() {
		setToolbar(TOOL_CENTER, 0, getString(R.string.Regist), null);
		// The toolbar back action closes this screen and opens the login screen.
		setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, v -> {
			finish();
			startLogin();
		});

	}

	@Override
	public void onBackPressed() {
		// Back opens SMSLoginActivity after the default handling, instead of only closing this
		// screen.
		super.onBackPressed();
		finish();
		startLogin();
	}

	private void startLogin() {
		Intent intent = new Intent(SMSRegistActivity.this, SMSLoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void initUI() {
		// The two password rows are revealed by showPwdView only after a code is sent.
		Layout_psw_1 = findViewById(R.id.LinearLayout02);
		Layout_psw_2 = findViewById(R.id.LinearLayout03);
		btn_nr_ms = findViewById(R.id.btn_nr_ms);
		bt_regist_ok = findViewById(R.id.bt_regist_ok);
		bt_regist_next = findViewById(R.id.bt_regist_next);
		edit_nr_number = findViewById(R.id.edit_nr_number);
		edit_nr_code = findViewById(R.id.edit_nr_code);
		CheckUtil.insertLimit(edit_nr_number, 11);
		CheckUtil.insertLimit(edit_nr_code, 6);
		ed_psw_1 = findViewById(R.id.ed_psw_1);
		ed_psw_2 = findViewById(R.id.ed_psw_2);
		CheckUtil.insertLimit(ed_psw_1, 20);
		CheckUtil.insertLimit(ed_psw_2, 20);
		tv_aty_phone = findViewById(R.id.tv_aty_phone);
		tv_aty_phone_answer = findViewById(R.id.tv_aty_phone_answer);

		tv_aty_phone.setOnClickListener(this);

		btn_nr_ms.setOnClickListener(this);
		bt_regist_ok.setOnClickListener(this);
		bt_regist_next.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(thread);
	}

	@Override
	public void onClick(View v) {
		String phone;
		switch (v.getId()) {
		case R.id.bt_regist_next:
		case R.id.bt_regist_ok:
			// Both buttons submit the registration; only the next button sets toUserName, which is
			// passed to LoadingActivity as the regist extra.
			toUserName = v.getId() == R.id.bt_regist_next;
			KeyBoardUtils.hideKeybord(this);

			String psw1 = ed_psw_1.getText().toString().trim();
			String psw2 = ed_psw_2.getText().toString().trim();
			String code = edit_nr_code.getText().toString().trim();
			phone = edit_nr_number.getText().toString().trim();
			// Validation order is phone length, both passwords present, code present, code length
			// 6, password 6 to 20 characters, then passwords equal; the first failure shows its
			// toast and stops.
			if (phone.length() != 11) {
				ToastUtil.show(getBaseContext(), R.string.input_11phone);
				return;
			}
			if (TextUtils.isEmpty(psw1)) {
				ToastUtil.show(this, R.string.input_psw);
				return;
			}
			if (TextUtils.isEmpty(psw2)) {
				ToastUtil.show(this, R.string.check_psw);
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.show(this, R.string.input_code);
				return;
			}
			if (code.length() != 6) {
				ToastUtil.show(getBaseContext(), R.string.code_must_6);
				return;
			}
			if (psw1.length() < 6 || psw1.length() > 20) {
				ToastUtil.show(this, R.string.input_6_20_psw);
				return;
			}
			if (!psw1.equals(psw2)) {
				ToastUtil.show(this, R.string.psw_not_match);
				return;
			}
			LogUtils.e("---注册----", "regPhone:" + phone);// 打印测试
			regPhone = phone;
			regPwd = psw1;
			regCode = code;

			showProgressDialog(R.string.data_updata, false);
			accountResultType = RESULT_TYPE_REGIST;
			accountInlet.register("" + regPhone, regCode, regPwd);
			break;
		case R.id.btn_nr_ms:
			String phone2 = edit_nr_number.getText().toString().trim();
			if (phone2.length() != 11) {
				ToastUtil.show(getBaseContext(), R.string.input_11phone);
				return;
			}

			showProgressDialog(R.string.data_updata, false);
			accountResultType = RESULT_TYPE_GET_CODE;
			// A success result reaches onCheckRegSuc through onAccountResultSuccess.
			accountInlet.requestRegisterCode("" + phone2, phone2, "");
			break;

		case R.id.tv_aty_phone:
			// Each tap toggles the answer text: if it is shown, it fades out and becomes
			// invisible; otherwise it is made visible and fades in over a second.
			if (tv_aty_phone_answer.isShown()) {
				animateTvAnswer(tv_aty_phone_answer, true, 1000);
			} else {
				animateTvAnswer(tv_aty_phone_answer, false, 1000);
				tv_aty_phone_answer.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	private void animateTvAnswer(final View view, boolean fadeout, int time) {

		// Fade-in uses the given time; fade-out always takes 500 ms whatever time is passed, then
		// sets the view INVISIBLE, so it keeps its layout space.
		if (!fadeout) {
			ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(time)
					.start();
		} else {
			ObjectAnimator an = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
			an.setDuration(500);
			an.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.INVISIBLE);
				}
			});
			an.start();
		}

	}

	private int count = 120;// 发送时间计时

	Runnable thread = new Runnable() {
		@Override
		public void run() {
			// Reposts itself before sending the tick, so the loop continues until
			// handler.removeCallbacks(thread) runs.
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(MSG_WHAT_COUNT_TIME);
		}
	}; // 倒计时类

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_COUNT_TIME) {
				// From 120, ticks show 119 down to 1 on the button; the tick that reaches 0 calls
				// reGetRegCode, which stops the loop and resets count.
				count--;
				runOnUiThread(() -> {
					if (count > 0) {
						btn_nr_ms.setText(String.format(
								getString(R.string.second), count));
					} else if (count == 0) {
						reGetRegCode();
					}
				});

			}
		}

	};

	/*
	 * 调节短信发送时间
	 */
	private void countTime() {
		handler.postDelayed(thread, 1000);
	}

	/*
	 * 验证码申请成功
	 */
	private void onGetCodeSuc(int code) {
		// count is reset and the old loop removed before a new one starts, so a repeated call does
		// not leave a second loop lowering count.
		count = 120;
		handler.removeCallbacks(thread);
		ToastUtil.show(getBaseContext(), R.string.code_has_send);
		// The button stays unclickable until reGetRegCode enables it again.
		btn_nr_ms.setClickable(false);
		btn_nr_ms.setBackgroundResource(R.drawable.btn_bg_round_corner);
		btn_nr_ms.setText(R.string.code_time);
		countTime();
		// 验证码发送成功才显示
		showPwdView();
	}

	private void reGetRegCode() {
		handler.removeCallbacks(thread);
		btn_nr_ms.setText(R.string.code_get_again);
		btn_nr_ms.setClickable(true);
		btn_nr_ms.setBackgroundResource(R.drawable.bg_btn_yellow_corn);
		count = 120;
	}

	private void showPwdView() {
		// The second row fades in over 1.5 s, more slowly than the first.
		animateTvAnswer(Layout_psw_1, false, 1000);
		Layout_psw_1.setVisibility(View.VISIBLE);
		animateTvAnswer(Layout_psw_2, false, 1500);
		Layout_psw_2.setVisibility(View.VISIBLE);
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
		// Code-request results go to onCheckRegSuc and registration results to onRegistSuc; these
		// are the only two types onClick sets.
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			onCheckRegSuc(code);
			break;

		case RESULT_TYPE_REGIST:
			onRegistSuc(code);
			break;

		}
	}

	/*
	 * 验证码申请结果返回
	 */
	private void onCheckRegSuc(int code) {
		dismissProgressDialog();
		// Only code 0 starts the countdown; 2 shows the already-registered toast, and any other
		// value shows the code-failure toast.
		switch (code) {
		case 0:
			onGetCodeSuc(code);
			break;
		case 2:
			ToastUtil.show(getBaseContext(), R.string.phone_has_registered);
			break;
		default:
			ToastUtil.show(getBaseContext(), R.string.get_code_fail);
			break;
		}
	}

	/**
	 * 注册结果返回
	 * 
	 */
	public void onRegistSuc(int code) {
		dismissProgressDialog();
		// Code 0 opens LoadingActivity and closes the other activities; codes 1 to 5 each show a
		// toast, with 2 and 4 sharing one; any other value does nothing beyond closing the dialog.
		switch (code) {
		case 0:
			Intent intent = new Intent(SMSRegistActivity.this,
					LoadingActivity.class);
			intent.putExtra("phone", regPhone);
			intent.putExtra("psw", regPwd);
			intent.putExtra("regist", toUserName);
			startActivity(intent);

			BearApplication.getInstance().finishActivities();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case 1:
			ToastUtil.show(this, R.string.regist_state1);
			break;
		case 2:
		case 4:
			ToastUtil.show(this, R.string.confirm_code);
			break;
		case 3:
			ToastUtil.show(this, R.string.phone_num_check);
			break;
		case 5:
			ToastUtil.show(this, R.string.regist_state5);
			break;

		}

	}

	/*
	 * 验证码申请或注册失败
	 */
	@Override
	public void onAccountResultFail(int code) {
		dismissProgressDialog();
		// The failure toast follows the type of the pending request.
		switch (accountResultType) {
		case RESULT_TYPE_GET_CODE:
			ToastUtil.show(getBaseContext(), R.string.get_code_fail);
			break;

		case RESULT_TYPE_REGIST:
			ToastUtil.show(getBaseContext(), R.string.regist_fail);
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
