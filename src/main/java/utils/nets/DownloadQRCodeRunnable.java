/*
 * Makes a single getQRCode request and passes its status and the "qr" field to the listener. The
 * status is passed on unchanged except in the JSON case handled below.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the text of a device's QR code. The listener is called on the worker thread with 200
 * and the text, -1 without a network, or the cloud's code.
 */
public class DownloadQRCodeRunnable implements Runnable {
	private Context context;
	private String devId;
	private onGetDownLoadQRCode listener;

	public DownloadQRCodeRunnable(Context context, String devId) {
		this.context = context;
		this.devId = devId;
	}

	public void setOnGetDownLoadQRCode(onGetDownLoadQRCode listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).getQRCode(devId);
		int code = result.getStatus();
		String content = null;
		if (code == 200) {
			try {
				content = new JSONObject(result.getResp()).getString("qr");
			} catch (JSONException e) {
				// A 200 whose body is not JSON or has no "qr" is reported as 500 with null
				// content, so only a 200 ever comes with text.
				code = 500;
			}
		}
		if (listener != null) {
			listener.getDownLoadQRCode(code, content);
		}
	}

	public interface onGetDownLoadQRCode {
		void getDownLoadQRCode(int code, String content);
	}
}
