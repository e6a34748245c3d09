/*
 * Sends a follow request for a device, identified either by a scanned code or by a pid and key
 * pair, and turns the reply into a toast plus a listener call. The constructor shows a
 * non-cancelable progress dialog at once, and onPostExecute closes it after every outcome. A 200
 * reply goes to parseState, which extracts the state and, on success, the id, account and mobile
 * values that are passed on through onFollowRequestSuccess.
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
 * 请求follow，key，或二维码
 */
public class FollowDeviceRequestAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	private Context context;
	private ProgressDialog progressDialog;
	private String strBarCode;
	private String pid;
	private String akey;
	private OnFollowResultListener resultListener;

	public FollowDeviceRequestAsync(Context context, String strBarCode, String pid, String akey, OnFollowResultListener resultListener) {
		this.context = context;
		this.strBarCode = strBarCode;
		this.pid = pid;
		this.akey = akey;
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
		CSSResult<Integer, String> cssHttpResult = null;
		// A non-null barcode takes precedence; pid and akey are used only when strBarCode is null.
		if (strBarCode != null) {
			cssHttpResult = HttpUtils.newInstance(context.getApplicationContext()).follow_req(strBarCode);
		} else {
			cssHttpResult = HttpUtils.newInstance(context.getApplicationContext()).follow_req(pid, akey);
		}
		return cssHttpResult;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if (result.getStatus() == 200) {
			parseState(result.getResp());
		} else if (result.getStatus() == -1) {
			// Transport failures only show a toast; the listener hears nothing unless a 200 reply
			// reaches parseState.
			ToastUtil.show(context, R.string.check_net);//网络异常，请稍候再试
		} else {
			ToastUtil.show(context, R.string.follow_req_fail);//请求跟随失败，请检查网络
		}

		if (progressDialog != null) {
			progressDialog.cancel();
		}

	}

	/**
	 * 解析数据
	 */
	private void parseState(String json) {
		// These defaults leave the state at -1 and the strings empty when the body is not JSON or
		// a key is missing, so a parse failure ends in the generic request-failure toast.
		int state = -1;
		String id = "";
		String account = "";
		String mobile = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			state = jsonObject.optInt("state", -1);
			id = jsonObject.optString("id", "");
			account = jsonObject.optString("account", "");
			mobile = jsonObject.optString("mobile", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		switch (state) {
		case 0:
			// "请求跟随成功,请输入服务端获得的验证码"
			ToastUtil.show(context, R.string.send_verify_code_suc);
			if (resultListener != null) {
				resultListener.onFollowRequestSuccess(id, account, mobile);
			}
			break;
		case 1:
			ToastUtil.show(context, R.string.error_email);
			break;
		case 2:
			// 二维码无效
			ToastUtil.show(context, R.string.error_qrcode);
			break;
		case 3:
			// "该设备没被主人绑定, 不能提交跟随"
			ToastUtil.show(context, R.string.no_been_bind);
			break;
		case 4:
			// "该设备已被用户绑定"
			ToastUtil.show(context, R.string.hasBind);
			break;
		case 5:
			// "已经到达最大第二跟随人数限制"
			ToastUtil.show(context, R.string.max_second_acc);
			break;
		case 6:
			// "0x00" + 6 concatenates to "0x006", and with 10 below it becomes "0x0010", filled
			// into the failure-code message.
			ToastUtil.show(context, String.format(context.getString(R.string.follow_req_fail_code), "0x00" + 6));
			break;
		case 7:
			ToastUtil.show(context, String.format(context.getString(R.string.follow_req_fail_code), "0x00" + 7));
			break;
		case 8:
			// 用户已经关注该宝贝
			ToastUtil.show(context, R.string.hasFollow);
			break;
		case 9:
			ToastUtil.show(context, String.format(context.getString(R.string.follow_req_fail_code), "0x00" + 9));
			break;
		case 10:
			ToastUtil.show(context, String.format(context.getString(R.string.follow_req_fail_code), "0x00" + 10));
			break;
		case -1:
			ToastUtil.show(context, R.string.follow_req_fail);
			break;
		default:
			break;
		}

		// Every state other than 0, including unknown ones that showed no toast, reports failure
		// to the listener after the toast.
		if (resultListener != null) {
			if (state != 0) {
				resultListener.onFollowRequestFail();
			}
		}
	}
}
