/*
 * Lets a user who arrived with a phone number set a nickname and upload it. The phone number comes
 * from the launching intent and is kept in a field. btn combines it with the typed nickname into
 * an upload payload and runs an AccountInfoTask, whose upResult callback either moves on to
 * LoadingActivity or reports failure. Skipping, through the right toolbar action or the back key,
 * goes through a confirmation dialog that also leads to LoadingActivity.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;

public class SMSUserNameActivity extends BaseActivity {
	
	private EditText edit_name;
	private String phone;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_user_name);
		
		// initIntent runs before any click can reach btn, so the phone field is filled before btn
		// uses it to build the account name.
		initIntent();
		
		initUI();
		
		initToolbar();
	}

    private void initToolbar() {
        setToolbar(TOOL_CENTER, 0, getString(R.string.Regist), null);

        // The right toolbar text opens the same confirmation dialog as the back key.
        setToolbar(TOOL_RIGHT, 0, "跳过", view -> showExistDilog());
    }

    protected void showExistDilog(){

        final BaseDialog builder = new BaseDialog(this);
        builder.setTitle(R.string.comment);
		builder.setMessage("确定不设置用户昵称么(>_<)？");
        builder.setNegativeButton(view -> {
            builder.dismiss();
        });
        // Confirming skips the nickname step: LoadingActivity starts and this screen finishes so
        // it is not on the back stack.
        builder.setPositiveButton("确定", view -> {
            Intent intent = new Intent(SMSUserNameActivity.this, LoadingActivity.class);
            startActivity(intent);
            builder.dismiss();
            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExistDilog();
            // Returning true consumes the back press, so the screen can only be left through the
            // confirmation dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initIntent(){
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
	}
	
	private void initUI(){
		View LinearLayout = findViewById(R.id.LinearLayout1);
		View view = findViewById(R.id.view);
		edit_name = findViewById(R.id.edit_name);
		
		CheckUtil.insertLimit(edit_name, 16);
		KeyBoardUtils.changeInputViewPosition(LinearLayout, view, null, null, 0);
	}

	public void btn(View v){
		if (edit_name.getText().length() == 0) {
			ToastUtil.show(SMSUserNameActivity.this,"输入信息不能为空");
		} else {
			// A progress dialog left over from an earlier tap is cancelled before it is replaced,
			// so only one is ever referenced.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setCancelable(false);
			progressDialog.show();
			final String name = phone+"@mail.example";
			String nickname = edit_name.getText().toString();
			
			UserInfo info = new UserInfo();
			info.setPhone(phone);
			info.setName(nickname);
			// Only the first two of the eleven slots carry data (account name and nickname); the
			// other nine stay null before the array is encoded by getBytearray.
			String tag[] = {name,nickname,null,null,null,null,null,null,null,null,null};
			byte[] abc = CssDocumentObject.newInstance().getBytearray(true, tag);

			new AccountInfoTask(true,true,phone,abc,SMSUserNameActivity.this,null, info, new onGetInfoWithCssResultListenner() {

				@Override
				public void upResult(boolean flag) {
					// Checking isShowing keeps cancel from running on a dialog that is no longer
					// visible.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}

					// On failure the screen stays open with the typed nickname, so the user can
					// tap again to retry.
					if (flag) {
						Intent intent = new Intent(SMSUserNameActivity.this, LoadingActivity.class);
						startActivity(intent);

						finish();
					} else {
						ToastUtil.show(SMSUserNameActivity.this,"上传失败,请检查您的网络");
					}
				}
				
				@Override
				public void downResult(Context x, byte[] abc, UserInfo info) {
				}
			}).execute();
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
