/*
 * Fetches a device portrait on a worker thread through HttpUtils.downloadFile and decodes it with
 * EventHandlingPoolUtils.parseByteArray. It then always posts exactly one message, so the receiver
 * hears back whether or not an image came.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * Downloads the portrait of a device by its receipt. The handler gets what=6 with "deviceId" and
 * "image" (null when there is no portrait) in the data bundle.
 */
public class DownloadImageRunnable implements Runnable {
	private Context context;
	private Handler handler;
	private String deviceId;
	private String receipt;

	public DownloadImageRunnable(Context context, Handler handler, String deviceId) {
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		// With no receipt set, no request is made and the message carries a null image.
		if (!TextUtils.isEmpty(receipt)) {
			byte[] data = HttpUtils.newInstance(context).downloadFile(deviceId, receipt);
			if (data != null) {
				bitmap = EventHandlingPoolUtils.newInstance().parseByteArray(data);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("deviceId", deviceId);
		bundle.putParcelable("image", bitmap);
		Message msg = handler.obtainMessage(6);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
