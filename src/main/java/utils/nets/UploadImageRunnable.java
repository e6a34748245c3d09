/*
 * Uploads a bitmap as the image for BearApplication.deviceId and reports to the handler. Success
 * posts what 3 with the receipt r as obj; failure posts what 4. On status 200 the receipt is
 * stored through SPUtils and the encoded bytes are cached under the device id.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;

public class UploadImageRunnable implements Runnable {
	private Context context;
	private Bitmap rcbBitmap;
	private Handler handler;

	public UploadImageRunnable(Context context, Bitmap rcbBitmap,
			Handler handler) {
		this.rcbBitmap = rcbBitmap;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		EventHandlingPoolUtils tools = EventHandlingPoolUtils.newInstance();
		byte[] bmpBuffer = tools.decodeImage(rcbBitmap, 100);
		Log.e("bmpBuffer ", bmpBuffer.length + "");

		// The name is "img_" plus the device id, so every upload for a device uses the same name.
		String imgName = "img_" + BearApplication.deviceId;
		String[] resp = HttpUtils.newInstance(context).uploadFile(
				BearApplication.deviceId, imgName, "1", bmpBuffer);
		Message msg = new Message();
		// A null response or status posts 4 before any parsing.
		if (resp == null || resp[0] == null) {
			msg.what = 4;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			return;
		}

		int responseCode = Integer.valueOf(resp[0]);
		if (responseCode == 200) {
			String r = null;
			try {
				JSONObject object = new JSONObject(resp[1]);
				r = object.getString("r");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When r is missing, the image is still cached and what 3 is sent with a null obj.
			if (r != null)
				SPUtils.storeReceipt(context, BearApplication.deviceId, r);
			EventHandlingPoolUtils.newInstance().cacheImage(BearApplication.deviceId, bmpBuffer);
			msg.what = 3;
			msg.obj = r;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			msg.what = 4;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

}
