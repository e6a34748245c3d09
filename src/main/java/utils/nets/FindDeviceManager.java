/*
 * Asks the server, on a background thread, to locate one device, then turns the reply into a
 * success or failure callback on the main thread. getInstance creates one shared manager on first
 * use and returns it after that; the manager keeps no per-call state, and each findDevice call
 * starts its own AsyncTask that reports only to its own listener.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.newbonbonbear.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDeviceManager {

	private static FindDeviceManager instance;

	public static FindDeviceManager getInstance() {
		if (instance == null) {
			instance = new FindDeviceManager();
		}
		return instance;
	}

	/**
	 * The listener may be null; each callback site checks it before calling.
	 */
	public void findDevice(Context context, String devid, OnFindDeviceResultListener listener) {
		new AsyncTask<Object, Object, CSSResult<Integer, String>>() {

			@Override
			protected CSSResult<Integer, String> doInBackground(Object... params) {
				return CssHttpUtils.getInstance(context).findDev(devid);
			}

			@Override
			protected void onPostExecute(CSSResult<Integer, String> result) {
				super.onPostExecute(result);
				String resp = result.getResp();
				Integer status = result.getStatus();
				// Status 200 with a non-empty body is decoded as JSON, status 200 with an empty
				// body counts as success, and any other status is reported as a communication
				// failure.
				if (status == 200 && !(TextUtils.isEmpty(resp))) {
					try {
						JSONObject respJson = new JSONObject(resp);
						String arr = respJson.optString("arr");
						// An "arr" value of "1" is checked first and reports the no-money message;
						// otherwise only an "na" value of "0" means success, and anything else,
						// including a missing key, is a communication failure.
						if(!TextUtils.isEmpty(arr) && arr.equals("1")){
							if (listener != null) {
								listener.onFindDeviceResultFailed(context.getString(R.string.nomoney));
							}
						}else {
							String na = respJson.optString("na");
							if (!TextUtils.isEmpty(na) && na.equals("0")) {
								if (listener != null) {
									listener.onFindDeviceResultSuccess();
								}
							} else {
								if (listener != null) {
									listener.onFindDeviceResultFailed(context.getString(R.string.find_dev_comm_failed));
								}
							}
						}

					} catch (JSONException e) {
						// A malformed body is only logged, so the listener gets no callback at all
						// in this case.
						e.printStackTrace();
					}
				} else if (status == 200 && TextUtils.isEmpty(resp)) {
					if (listener != null) {
						listener.onFindDeviceResultSuccess();
					}
				} else {
					if (listener != null) {
						listener.onFindDeviceResultFailed(context.getString(R.string.find_dev_comm_failed));
					}
				}
			}
		}.execute();
	}

	public interface OnFindDeviceResultListener {
		void onFindDeviceResultSuccess();

		void onFindDeviceResultFailed(String reason);
	}

}
