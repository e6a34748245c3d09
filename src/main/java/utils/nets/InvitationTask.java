/*
 * Runs one invitation call on a worker thread and turns the reply into callback arguments on the
 * UI thread. The constructor fixes the type and the number. The listener is read only in
 * onPostExecute, so it can be attached any time before the call finishes. doInBackground only
 * makes the request, and all JSON parsing happens in onPostExecute.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.MemberBean;

/**
 * Invites a phone number to follow the current device (type "0") or revokes an invitation (type
 * "1"). The listener gets the status, orderType 0 (done) or 2 (bad number), each number with
 * whether it was invited, and the new invited members.
 */
public class InvitationTask extends AsyncTask<Void, Void, CSSResult<Integer, String>> {

	private Context mContext;
	private String type;
	private String phone;
	private OnInvitationResult mListener;

	public InvitationTask(Context context, String type, String phone) {
		this.mContext = context;
		this.type = type;
		this.phone = phone;
	}

	public void setOnInvitationReuslt(OnInvitationResult listener) {
		this.mListener = listener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(Void... params) {
		// The device id is read when the task runs, not when it is built.
		return HttpUtils.newInstance(mContext).invitation(BearApplication.deviceId, type, phone);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		int code = result.getStatus();
		int orderType = 0;
		HashMap<String, Boolean> map = new HashMap<>();
		ArrayList<MemberBean> invited = new ArrayList<>();
		// Any status other than 200 skips parsing, so the listener gets that status with orderType
		// 0 and empty collections.
		if (code == 200) {
			try {
				JSONObject object = new JSONObject(result.getResp());
				orderType = object.optInt("state");
				JSONObject phones = object.optJSONObject("result");
				if (phones != null) {
					Iterator<String> keys = phones.keys();
					while (keys.hasNext()) {
						String number = keys.next();
						// getBoolean throws on a value that is not a boolean, and the catch then
						// reports 500. Even so, map and invited keep the entries read before that
						// key, and orderType keeps the parsed state.
						boolean ok = phones.getBoolean(number);
						map.put(number, ok);
						// Only an invite (type "0") produces members; a revoke fills map alone.
						// Each new member gets a fixed relation label, flag 3 and editing allowed.
						if (ok && "0".equals(type)) {
							MemberBean bean = new MemberBean();
							bean.setAccount(number);
							bean.setRelation("邀请成员");
							bean.setCanEdit(true);
							bean.setFlag(3);
							invited.add(bean);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				code = 500;
			}
		}
		// With no listener the result is dropped.
		if (mListener != null) {
			mListener.invitationResult(code, orderType, type, map, invited);
		}
	}

	public interface OnInvitationResult {
		void invitationResult(int code, int orderType, String type, HashMap<String, Boolean> map,
							  ArrayList<MemberBean> invitateList);
	}
}
