/*
 * Syncs one Device to the server and, on success, mirrors it into the local device table. run
 * loads the device into DeviceDBManager and checks whether a row with its id exists, to choose
 * between insert and update. It then uploads the packed device data as UTF-8, with the device id
 * in three argument slots. Only a status of 200 saves locally and posts what 1; any other status
 * posts what 2.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

/**
 * 上传设备信息到服务器
 *
 */
public class UploadDevInfoRunnable implements Runnable {

	private Device device;
	private Context context;
	private Handler handler;
	/**
	 * Set by getDataAccordingToDeviceid before the upload; true when device_table has no row with
	 * this devID.
	 */
	private boolean insert;

	public UploadDevInfoRunnable(Context context, Device device,
			Handler handler) {
		this.device = device;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		DeviceDBManager deviceManager = DeviceDBManager.getInstance(context);
		// The manager is given the device before the data is packed and saved below.
		deviceManager.setDev(device);

		LogUtils.e("", "device " + device.getTimeFormat());
		getDataAccordingToDeviceid();
		try {
			CSSResult<Integer, String> result = HttpUtils.newInstance(context).syncToServer(
					device.getDevice_id(),
					device.getDevice_id(),
					device.getDevice_id(),
					deviceManager.packDeviceFile().getBytes("UTF-8"), 1);
			Message msg = new Message();

			LogUtils.e("UploadDevInfoRunnable", "insert: "+insert+"*******************"+result.getStatus() + " "
					+ deviceManager.packDeviceFile());

			// The local table only changes after the server accepts the sync, so a rejected upload
			// leaves the stored row as it was.
			if (result.getStatus() == 200) {
				if (insert) {
					deviceManager.insert();
				} else {
					deviceManager.update("devID=?",
							new String[] { device.getDevice_id() });

				}
				msg.what = 1;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			} else {
				msg.what = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	// 根据设备号获取该设备在设备表里的记录
	private Cursor getDataAccordingToDeviceid() {
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from device_table where devID = ?",
				new String[] { device.getDevice_id() });
		// An existing row leads to update by devID; otherwise the device is inserted.
		if (cursor.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		LogUtils.e(cursor.getCount() + "", " 312321");
		cursor.close();
		return cursor;
	}

}
