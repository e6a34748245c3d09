/*
 * Lets the user pick their relation to a device, either from six preset checkboxes or as typed
 * text, and sends it to the server. The checkboxes act like a radio group: onClick checks the
 * tapped one, unchecks the rest, colours the labels, copies the relation into tvRelation, and
 * switches btnOther's text. btnOther opens a custom-text dialog when tvRelation is empty,
 * otherwise it uploads through UpdateRelationAsync. On success the relation is stored locally.
 * Then either the result returns to the caller or, when back navigation is not allowed, all
 * registered activities close and MainActivity opens. The typeIntent extra chooses between those
 * two flows.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.UpdateRelationAsync;

public class SetRelationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values for the "typeIntent" extra. Only TYPE_BACK is compared, so any other value, including
	 * null, behaves as the no-back flow.
	 */
	public static final String TYPE_BACK = "back";
	public static final String TYPE_NO_BACK = "noback";

	/**
	 * Colour for unselected labels, resolved once in onCreate and reused in every deselect branch.
	 */
	private int textColorDefault;
	private CheckBox mCbDad;
	private CheckBox mCbMom;
	private CheckBox mCbGrandfather;
	private CheckBox mCbGrandmother;
	private CheckBox mCbGrandpa;
	private CheckBox mCbGrandma;
	/**
	 * Device whose relation is being set, taken from the "devid" extra. If it is empty or null,
	 * updateToSrv aborts before any request.
	 */
	private String devid = "";
	private String typeIntent;
	/**
	 * Taken from the "relation" extra and set to "" in initView when absent.
	 */
	private String mRelation;
	/**
	 * True only when typeIntent equals TYPE_BACK. It decides whether the toolbar back button
	 * appears, whether the back key works, and which branch setSuccess takes.
	 */
	private boolean canGoBack;
	private Button btnOther;

	private TextView tvDad;
	private TextView tvMom;
	private TextView tvGrandfather;
	private TextView tvGrandmother;
	private TextView tvGrandpa;
	private TextView tvGrandma;

	/**
	 * Holds the currently chosen relation; a btn_other tap reads it to decide between the custom
	 * dialog and the upload.
	 */
	private TextView tvRelation;
	private EditText mEtText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_set_relation);
		// Registering here lets setSuccess close this screen together with the others through
		// finishActivities.
		BearApplication.getInstance().activities.add(this);
		// initIntent must run before initToolBar, because canGoBack decides whether the back
		// button is added.
		initIntent();
		initToolBar();
		// API 23 and later use the theme-aware getColor; older versions fall back to the overload
		// without a theme.
		if (Build.VERSION.SDK_INT >= 23) {
			textColorDefault = getResources().getColor(R.color.color_unchecked, getTheme());
		} else {
			textColorDefault = getResources().getColor(R.color.color_unchecked);
		}
		initView();
	}

	private void initToolBar() {
		if (canGoBack) {
			setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
		}
		setToolbar(TOOL_CENTER, 0, getString(R.string.set_relation), null);
	}

	private void initView() {
		mCbDad = findViewById(R.id.cb_dad);
		mCbMom = findViewById(R.id.cb_mom);
		mCbGrandfather = findViewById(R.id.cb_grandfather);
		mCbGrandmother = findViewById(R.id.cb_grandmother);
		mCbGrandpa = findViewById(R.id.cb_grandpa);
		mCbGrandma = findViewById(R.id.cb_grandma);

		tvRelation = findViewById(R.id.tv_relation);
		tvDad = findViewById(R.id.tv_dad);
		tvMom = findViewById(R.id.tv_mom);
		tvGrandfather = findViewById(R.id.tv_grandfather);
		tvGrandmother = findViewById(R.id.tv_grandmother);
		tvGrandpa = findViewById(R.id.tv_grandpa);
		tvGrandma = findViewById(R.id.tv_grandma);
		
		btnOther = findViewById(R.id.btn_other);

		btnOther.setOnClickListener(this);

		if (mRelation == null) {
			mRelation = "";
		}
		mCbDad.setOnClickListener(this);
		mCbMom.setOnClickListener(this);
		mCbGrandfather.setOnClickListener(this);
		mCbGrandmother.setOnClickListener(this);
		mCbGrandpa.setOnClickListener(this);
		mCbGrandma.setOnClickListener(this);
		
	}
	
	/**
	 * When typed text exactly matches a preset string, the matching checkbox is ticked and its
	 * label coloured; for example, typing the dad string checks mCbDad. Other text leaves every
	 * box as it is, and the "" guard means empty text never matches. It only sets a box and never
	 * clears the others.
	 */
	private void checkRelation(String text) {
		if (!"".equals(text) && text.equals(getString(R.string.dad))) {
			mCbDad.setChecked(true);
			tvDad.setTextColor(getResources().getColor(R.color.color_dad));
		}
		if (!"".equals(text) && text.equals(getString(R.string.mom))) {
			mCbMom.setChecked(true);
			tvMom.setTextColor(getResources().getColor(R.color.color_mom));
		}
		if (!"".equals(text) && text.equals(getString(R.string.grandfather))) {
			mCbGrandfather.setChecked(true);
			tvGrandfather.setTextColor(getResources().getColor(R.color.color_grandfather));
		}
		if (!"".equals(text) && text.equals(getString(R.string.grandmother))) {
			mCbGrandmother.setChecked(true);
			tvGrandmother.setTextColor(getResources().getColor(R.color.color_grandmother));
		}
		if (!"".equals(text) && text.equals(getString(R.string.grandpa))) {
			mCbGrandpa.setChecked(true);
			tvGrandpa.setTextColor(getResources().getColor(R.color.color_grandpa));
		}
		if (!"".equals(text) && text.equals(getString(R.string.grandma))) {
			mCbGrandma.setChecked(true);
			tvGrandma.setTextColor(getResources().getColor(R.color.color_grandma));
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		devid = intent.getStringExtra("devid");
		typeIntent = intent.getStringExtra("typeIntent");
		mRelation = intent.getStringExtra("relation");
		// For any other typeIntent, canGoBack keeps its default of false.
		if (TYPE_BACK.equals(typeIntent)) {
			canGoBack = true;
		}
	}

	@Override
	public void onClick(View v) {
		// By the time onClick runs the CheckBox has already toggled itself, so isChecked reports
		// the new state. Checked means the box was just selected; unchecked means it was tapped
		// again to deselect it.
		if (v.getId() == R.id.cb_dad) {
			if (mCbDad.isChecked()) {
				// Selecting one box clears the other five, so at most one preset is active after
				// any tap.
				mCbDad.setChecked(true);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);
				
				// The text shown here is exactly what a later btn_other tap uploads.
				tvRelation.setText(R.string.dad);
				
				tvDad.setTextColor(getResources().getColor(R.color.color_dad));
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				
				// With a relation chosen, the button now confirms instead of opening custom input.
				btnOther.setText(R.string.ok);
			} else {
				// Deselecting clears tvRelation, so the next btn_other tap opens the
				// custom-relation dialog again.
				mCbDad.setChecked(false);
				tvDad.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.cb_mom) {
			if (mCbMom.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(true);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);
				
				tvRelation.setText(R.string.mom);
				
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(getResources().getColor(R.color.color_mom));
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				
				btnOther.setText(R.string.ok);
			} else {
				mCbMom.setChecked(false);
				tvMom.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.cb_grandfather) {
			if (mCbGrandfather.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(true);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);
				
				tvRelation.setText(R.string.grandfather);
				
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(getResources().getColor(R.color.color_grandfather));
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandfather.setChecked(false);
				tvGrandfather.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.cb_grandmother) {
			if (mCbGrandmother.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(true);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(false);
				
				tvRelation.setText(R.string.grandmother);
				
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(getResources().getColor(R.color.color_grandmother));
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(textColorDefault);
				
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandmother.setChecked(false);
				tvGrandmother.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.cb_grandpa) {
			if (mCbGrandpa.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(true);
				mCbGrandma.setChecked(false);
				
				tvRelation.setText(R.string.grandpa);
				
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(getResources().getColor(R.color.color_grandpa));
				tvGrandma.setTextColor(textColorDefault);
				
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandpa.setChecked(false);
				tvGrandpa.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.cb_grandma) {
			if (mCbGrandma.isChecked()) {
				mCbDad.setChecked(false);
				mCbMom.setChecked(false);
				mCbGrandfather.setChecked(false);
				mCbGrandmother.setChecked(false);
				mCbGrandpa.setChecked(false);
				mCbGrandma.setChecked(true);
				
				tvRelation.setText(R.string.grandma);
				
				tvDad.setTextColor(textColorDefault);
				tvMom.setTextColor(textColorDefault);
				tvGrandfather.setTextColor(textColorDefault);
				tvGrandmother.setTextColor(textColorDefault);
				tvGrandpa.setTextColor(textColorDefault);
				tvGrandma.setTextColor(getResources().getColor(R.color.color_grandma));
				
				btnOther.setText(R.string.ok);
			} else {
				mCbGrandma.setChecked(false);
				tvGrandma.setTextColor(textColorDefault);
				tvRelation.setText("");
				btnOther.setText(R.string.relation_other);
			}
		} else if (v.getId() == R.id.btn_other) {
			// The text is trimmed, so whitespace-only content counts as empty and opens the
			// dialog.
			String text = tvRelation.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				showInsertRelationDlg();
			} else {
				updateToSrv(text);
			}
		}
	}

	private void showInsertRelationDlg() {
		BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(getString(R.string.relation_other));
		dialog.setCustomView(initCustomView());
		dialog.setNegativeButton(null);
		dialog.setPositiveButton(view -> {
            String text = mEtText.getText().toString();

            // Illegal characters are rejected before the length check, and the dialog stays open
            // for correction.
            if (CheckUtil.isCharIllegal(text)) {
                ToastUtil.show(getBaseContext(), R.string.charIll);
                return;
            }

            // Up to 7 characters are accepted; an 8-character entry shows a toast and keeps the
            // dialog open.
            if (text.length() > 7) {
                ToastUtil.show(getBaseContext(), R.string.max_length_relation);
            } else {
                // Typed text equal to a preset also ticks that preset's checkbox.
                checkRelation(text);
                // Empty input resets the button to the custom-relation label; non-empty input
                // makes the next tap upload.
                if (!"".equals(text)) {
                    btnOther.setText(R.string.ok);
                } else {
                    btnOther.setText(R.string.relation_other);
                }
                tvRelation.setText(text);

                dialog.dismiss();
            }
        });
	}

	/**
	 * 初始化布局
	 */
	private View initCustomView() {
		// The layout is inflated with no parent for use as the dialog's custom view. mEtText is
		// kept so the positive button handler can read it.
		View viewLogin = getLayoutInflater().inflate(R.layout.layout_edittext, null);
		mEtText = viewLogin.findViewById(R.id.editText1);
		mEtText.setHint(R.string.insert_other_relation);
		return viewLogin;
	}

	private void updateToSrv(String text) {
		// Without a device id nothing is uploaded. setSuccess(null) still runs its navigation step
		// but skips the local storage.
		if (TextUtils.isEmpty(devid)) {
			ToastUtil.show(getBaseContext(), "抱歉！APP遇到点问题, 需要重启APP后再设置");
			setSuccess(null);
			return;
		}
		
		// The progress dialog shown here is dismissed in the callback whatever the outcome.
		showProgressDialog(getString(R.string.waiting), false);

		new UpdateRelationAsync(this, devid, text, (code, result) -> {
			boolean b = false;
			// Outcome mapping: code 200 with body "success" is the only success. 200 with
			// "nomoney" shows its own toast, and 200 with any other body shows the generic
			// failure. -1 shows the network toast, and any other code shows the generic failure.
			if (code == 200) {
				if ("success".equals(result)) {
					b = true;
					ToastUtil.show(this, R.string.set_relation_suc);
				} else {
					if ("nomoney".equals(result)) {
						ToastUtil.show(this, R.string.nomoney);
					} else {
						ToastUtil.show(this, R.string.set_relation_fail);
					}
				}
			} else {
				if (code == -1) {
					ToastUtil.show(this, R.string.check_net);
				} else {
					ToastUtil.show(this, R.string.set_relation_fail);
				}
			}
			// The dialog is dismissed before setSuccess, which may finish this activity or start
			// another.
			dismissProgressDialog();
			if (b) {
				setSuccess(text);
			}
		}).execute();
	}

	private void setSuccess(String text) {
		// Local storage runs only for non-empty text, so the null passed from the missing-devid
		// branch skips it.
		if (!TextUtils.isEmpty(text)) {
			// 刷新设备列表
			DevListUtil.getInstance().refresh(getApplicationContext(), false);
			String username = SPUtils.getAccountString(this, "_userI");
			LogUtils.e("+++++++++++", "username: " + username + ",devid: " + devid + ",relation: " + text);
			// The relation is saved keyed by both the account name and the device id.
			SPUtils.storeUserNDevRelation(this, username, devid, text);
		}
		
		if (canGoBack) {
			if(!TextUtils.isEmpty(text)){
				BearApplication.getInstance().setRelation(devid, text, 0);
			}
			// In the back flow the caller gets result 0x522, even when text was null and nothing
			// was stored.
			setResult(0x522);
			finish();
		} else {
			// In the no-back flow, every activity registered with the application, this one
			// included, is closed before MainActivity opens.
			BearApplication.getInstance().finishActivities();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is blocked only when canGoBack is false. Skipping super keeps the default back
		// handling from running, and a toast asks the user to set the relation first.
		if (keyCode == KeyEvent.KEYCODE_BACK && !canGoBack) {
			ToastUtil.show(getBaseContext(), R.string.set_up_relationship_please);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
