/*
 * Runs one unbind or unfollow request for a device on the calling thread and reports the result to
 * a Handler. isBind chooses between unbindDevice and unbindNunfollowDevice. Both paths post what
 * 7, with arg1 set to 0 or 1 to tell them apart. The Bundle carries the result code under
 * unbindDevice and the id under unbindDevId.
 */
package utils.nets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;

public class UnBindDeviceRunnable implements Runnable {

    private Context context;
    private String devID;
    private boolean isBind;
    private Handler mHandler;

    public UnBindDeviceRunnable(Context context, boolean isBind, String devID, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        this.devID = devID;
        this.isBind = isBind;
    }


    @Override
    public void run() {
        if (isBind) {
            // When devID is null or empty, 402 is reported and no request is made.
            int result = 402;
            if (null != devID && !"".equals(devID))
                result = HttpUtils.newInstance(context).unbindDevice(devID);
            LogUtils.e("--解除绑定-- ", result + "，当前ID " + BearApplication.deviceId + ", device_id: " + devID);
            if (mHandler != null) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 0;
                Bundle b = new Bundle();
                b.putInt("unbindDevice", result);
                b.putString("unbindDevId", devID);
                message.setData(b);
                mHandler.sendMessage(message);
            }

        } else {
            // Same default and message layout as the branch above, with arg1 1 marking the
            // unfollow path.
            int result = 402;
            if (null != devID && !"".equals(devID))
                result = HttpUtils.newInstance(context).unbindNunfollowDevice(devID);
            LogUtils.e("--取消关注-- ", result + "，当前ID " + BearApplication.deviceId + ", device_id: " + devID);
            if (mHandler != null) {
                Message message = new Message();
                message.what = 7;
                message.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("unbindDevice", result);
                b.putString("unbindDevId", devID);
                message.setData(b);
                mHandler.sendMessage(message);
            }
        }
    }

}
