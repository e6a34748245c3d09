/*
 * Sends a device's new name to the server on the calling thread and logs the outcome. Nothing is
 * returned to the caller; a null result, a non-200 status or an empty body is only logged.
 */
package utils.nets;

import android.content.Context;
import android.util.Log;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传设备名称
 */
public class UploadDeviceNameRunn implements Runnable {
	private Context context;
	private String name, devid;

	public UploadDeviceNameRunn(Context context, String devId, String newName) {
		this.context = context;
		this.name = newName;
		this.devid = devId;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).setDevName(devid, name);
		if (null == result || result.getStatus() != 200 || null == result.getResp()) {
			Log.e("", "setDevName false");
		} else {
			try {
				JSONObject object = new JSONObject(result.getResp());
				// state defaults to "-1" when the reply has no state field.
				String state = object.optString("state", "-1");
				Log.e("", "setDevName=" + state);
				if ("0".equals(state)) {
				} else if ("3".equals(state)) {
				} else {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
