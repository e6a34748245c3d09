/*
 * Makes a getDevVersion request off the main thread and reads "hw" and "sw" from the answer. No
 * onPostExecute is defined, so the array reaches callers through AsyncTask.get or a subclass.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the versions a device reported: {hardware, software}, or null when the cloud has none.
 */
public class GetDeviceVersionTask extends AsyncTask<Void, Void, String[]> {
	private Context context;
	private String pid;

	public GetDeviceVersionTask(Context context, String pid) {
		this.context = context.getApplicationContext();
		this.pid = pid;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).getDevVersion(pid);
		if (result.getStatus() != 200) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(result.getResp());
			// Both keys are required. If either is missing, the result is null, the same as for a
			// non-200 status.
			return new String[]{object.getString("hw"), object.getString("sw")};
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
