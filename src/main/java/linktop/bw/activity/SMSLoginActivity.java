/*
 * Login screen. On creation it calls finishActivities, adds itself to the application's activities
 * list and blanks the saved password entry for the last stored account. It then prefills the phone
 * field. No login request is made here: a valid number and password are passed as extras to
 * LoadingActivity. The forgot-password link opens SMSFogortActivity with the typed number, the
 * register link opens SMSRegistActivity, and pressing back twice within two seconds ends the
 * process.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.PermissionUtils;
import utils.common.SPUtils;

public class SMSLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private PermissionUtils mPermissionUtils;

	private EditText edit_nr_number;
	private EditText edit_nr_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sms_login);

		BearApplication.getInstance().finishActivities();// 销毁除自身外的所有Activity
		BearApplication.getInstance().activities.add(this);
		// Stores an empty string under the key made from the saved _userI value plus _passW,
		// blanking the remembered password for that account.
		SPUtils.storeAccountString(SMSLoginActivity.this, MiscUtil.getNumber(SPUtils.getAccountString(this, "_userI")) + "_passW", "");
		SPUtils.put(SMSLoginActivity.this, "isNewLogin", false);
		initToolbar();
		initUI();

		mPermissionUtils = new PermissionUtils();
		// Permission results come back through onRequestPermissionsResult, which forwards them to
		// this same helper.
		mPermissionUtils.checkPermissions(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		mPermissionUtils.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	private void initToolbar() {
		setToolbar(TOOL_CENTER, 0, getString(R.string.Login), null);
	}

	private void initUI() {
		edit_nr_number = findViewById(R.id.edit_nr_number);
		edit_nr_psw = findViewById(R.id.edit_nr_psw);
		// The number is capped at 11 characters, the length onClick requires.
		CheckUtil.insertLimit(edit_nr_number, 11);
		CheckUtil.insertLimit(edit_nr_psw, 20);
		Button btn_nr_ms = findViewById(R.id.btn_nr_ms);
		TextView tv_forget_psw = findViewById(R.id.tv_forget_psw);
		TextView tv_regist = findViewById(R.id.tv_regist);
		String reg_phone = getIntent().getStringExtra("number");
		String account = MiscUtil.getNumber(SPUtils.getAccountString(
				SMSLoginActivity.this, "_userI"));
		// A number passed in the intent takes priority over the account saved in preferences.
		if (reg_phone != null && !"".equals(reg_phone)) {
			edit_nr_number.setText(reg_phone);
		} else {
			edit_nr_number.setText(account);
		}
		// 光标移到已填号码的末尾
		edit_nr_number.setSelection(edit_nr_number.getText().length());
		btn_nr_ms.setOnClickListener(this);
		edit_nr_number.setOnClickListener(this);
		tv_forget_psw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 短信登陆
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nr_ms:
			KeyBoardUtils.hideKeybord(this);
			String number2 = edit_nr_number.getText().toString().trim();
			String psw2 = edit_nr_psw.getText().toString().trim();
			// Empty fields are reported first, then the length; for example, a 10-digit number
			// with a password gives the not-11-digits toast.
			if (number2.length() > 0 && psw2.length() > 0) {
				if (number2.length() == 11) {
					Intent intent = new Intent(SMSLoginActivity.this,
							LoadingActivity.class);
					intent.putExtra("phone", number2);
					intent.putExtra("psw", psw2);
					startActivity(intent);
					// Closes the other activities once LoadingActivity has been started.
					BearApplication.getInstance().finishActivities();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					ToastUtil.show(SMSLoginActivity.this,
							R.string.input_not_11phone);
				}

			} else {
				ToastUtil.show(SMSLoginActivity.this, R.string.phone_psw_empty);
			}
			break;
		case R.id.tv_forget_psw:// 忘记密码
			String number3 = edit_nr_number.getText().toString().trim();
			// The forgot screen needs an 11-character number; any other length shows a toast and
			// stays on this screen.
			if (number3.length() == 11) {
				Intent intent = new Intent(this, SMSFogortActivity.class);
				intent.putExtra("number", number3);
				startActivity(intent);
			} else {
				ToastUtil
						.show(SMSLoginActivity.this, R.string.input_regist_phone);
			}
			break;
		case R.id.tv_regist:// 注册

			startActivity(new Intent(this, SMSRegistActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press stores its time and is consumed; a second press within 2000 ms
		// closes the activities and ends the process with System.exit. Because firstTime starts at
		// 0, the first press after launch is always treated as a first press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(SMSLoginActivity.this, "再按一次退出程序");
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				BearApplication.getInstance().finishActivities();
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast.
	 */
	private long firstTime = 0;

}
