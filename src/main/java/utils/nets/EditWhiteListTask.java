/*
 * Turns the MemberBean list into a JSON array on a background thread, posts it through
 * HttpUtils.editWhiteList, and passes the status and body to the listener on the main thread.
 * setParams must be called before execute, because the loop reads the list directly.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.MemberBean;

/**
 * Sends the pending changes of a device's phonebook in one request: each entry's account (the
 * number), name (its relation) and action (1 delete, 2 add or replace). The listener gets the
 * status (200 done) and the cloud's answer.
 */
public class EditWhiteListTask extends AsyncTask<Void, Void, CSSResult<Integer, String>> {

	private Context mContext;
	private String devId;
	private ArrayList<MemberBean> params;
	private OnCallBackResult mListener;

	public EditWhiteListTask(Context context, String devId) {
		this.mContext = context;
		this.devId = devId;
	}

	public void setParams(ArrayList<MemberBean> params) {
		this.params = params;
	}

	public void setOnCallBackResult(OnCallBackResult listener) {
		this.mListener = listener;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(Void... voids) {
		JSONArray list = new JSONArray();
		try {
			for (MemberBean bean : params) {
				// The keys match the editWhiteList form: the bean's relation is sent under "name",
				// and its action decides whether the number is removed or added.
				list.put(new JSONObject().put("account", bean.getAccount()).put("name", bean.getRelation())
						.put("action", bean.getAction()));
			}
		} catch (JSONException e) {
			// A failed put is only printed. Entries added before it are still sent in the request.
			e.printStackTrace();
		}
		return HttpUtils.newInstance(mContext).editWhiteList(devId, list.toString());
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		if (mListener != null) {
			mListener.editResult(result.getStatus(), result.getResp());
		}
	}

	public interface OnCallBackResult {
		void editResult(int status, String resp);
	}
}
