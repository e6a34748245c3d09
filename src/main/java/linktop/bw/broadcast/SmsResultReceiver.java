/*
 * Reports SMS send and delivery results for the current device to one listener. A caller registers
 * the receiver with the two actions from getIntentFilter and sets a listener. onReceive turns the
 * broadcast result code into success or failure and passes it on with the action and the extras.
 */
package linktop.bw.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.objects.ProfileBean;

/** 短信发送结果广播接收器 **/
public class SmsResultReceiver extends BroadcastReceiver {
	private OnSmsResult mOnSmsResult;

	/** 可发送短信和接收短信结果的广播过滤器 **/
	public IntentFilter getIntentFilter(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("action_msm_send");
		intentFilter.addAction("action_msm_delivered");
		return intentFilter; 
	} 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(action.equals("action_msm_send") || action.equals("action_msm_delivered")){
			Bundle bundle=intent.getExtras();
			String deviceId=BearApplication.deviceId;
			ProfileBean profileBean=BearApplication.getInstance().getProfile(deviceId);
			// The track and reward screens' commands go by SMS whatever the profile says.
			boolean track = bundle != null && ("RealTimeTrackFragment".equals(bundle.getString("tag"))
					|| "AwardCodeFragment".equals(bundle.getString("tag")));
			// With no profile for the current device, only the track and reward screens get a
			// result.
			if (profileBean == null && !track)
				return;
			// The track check comes first, so getCmd is never called on a missing profile;
			// otherwise results go on only when the profile's cmd is 0.
			if(track || profileBean.getCmd() == 0){
				boolean rs = true;//短信发送结果
				// The result code is the one set for this broadcast: Activity.RESULT_OK means
				// success and any other code counts as failure.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						LogUtils.wtf(SmsResultReceiver.class.getSimpleName(), "*SmsSuccess*"+action);
						break;
					default:
						rs = false;
						LogUtils.wtf(SmsResultReceiver.class.getSimpleName(), "*SmsFailer*");
						break;
				}
				if(mOnSmsResult != null)mOnSmsResult.sendSmsResult(rs, action, bundle);
			}
		}
	}


	/** 短信发送、接收结果接口 **/
	public interface OnSmsResult{
		public void sendSmsResult(boolean isST,String action, Bundle bundle);//true表示短信发送成功
	}
	
	/** 设置短信结果监听器 **/
	public void setOnSendSmsResultListener(OnSmsResult onSmsResult){
		this.mOnSmsResult=onSmsResult;
	}

}
