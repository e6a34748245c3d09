/*
 * Submits a verification code to follow a device and reports the outcome as toasts plus, on
 * success, a listener call. The constructor already shows a non-cancelable progress dialog, before
 * execute() is called, and doInBackground ignores its parameters and sends devid, account and
 * verifyCode from the fields. onPostExecute closes the dialog after every outcome and hands a 200
 * reply to parseState for decoding.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.interfaces.OnFollowResultListener;

/**
 * 提交验证码，跟随设备
 */
public class FollowDeviceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private String account;
	private String verifyCode;
	private ProgressDialog progressDialog;
	private String devid;
	private OnFollowResultListener resultListener;

	public FollowDeviceAsync(Context context, String devid, String account, String verifyCode, OnFollowResultListener resultListener) {
		this.context = context;
		this.devid = devid;
		this.account = account;
		this.verifyCode = verifyCode;
		this.resultListener = resultListener;
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		return (HttpUtils.newInstance(context.getApplicationContext()).check_val_code(devid, account, verifyCode));
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		System.out.println("respone:" + result.getResp());
		if (result.getStatus() == 200) {
			parseState(result.getResp());
		} else if (result.getStatus() == -1) {
			// -1 is treated as the network-error status, and any other non-200 status gets the
			// generic follow failure; the listener is not called in either case.
			ToastUtil.show(context, R.string.check_net);//网络异常
		} else {
			ToastUtil.show(context, R.string.follow_fail);//跟随失败
		}

		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 解析数据
	 */
	private void parseState(String json) {
		// Stays -1 when the body is not JSON or lacks "state", which ends in the generic failure
		// toast.
		int state = -1;

		try {
			JSONObject jsonObject = new JSONObject(json);
			state = jsonObject.optInt("state", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (state) {
		// Only state 0 reaches the listener, passing back the device id that was submitted.
		case 0:
			ToastUtil.show(context, R.string.follow_suc);
			if (resultListener != null) {
				resultListener.onFollowSuccess(devid);
			}
			break;
		case 1:
			// "0x00" + 1 concatenates to "0x001", which is formatted into the failure-code
			// message.
			ToastUtil.show(context, String.format(context.getString(R.string.follow_fail_code), "0x00" + 1));
			break;
		case 2:
			ToastUtil.show(context, String.format(context.getString(R.string.follow_fail_code), "0x00" + 2));
			break;
		case 3:
			// 验证码错误
			ToastUtil.show(context, R.string.error_verify_code);
			break;
		case 4:
			ToastUtil.show(context, String.format(context.getString(R.string.follow_fail_code), "0x00" + 4));
			break;
		case 5:
			ToastUtil.show(context, R.string.error_verify_code);
			break;
		case -1:
			ToastUtil.show(context, R.string.follow_fail);
			break;
		// An unknown state shows no toast and calls nothing.
		default:
			break;
		}
	}

}
