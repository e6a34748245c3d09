/*
 * Sends a mode change for a device and handles the reply in one of two ways, chosen by isProb.
 * doInBackground maps the reply to "suc", "no" or null, and onPostExecute acts on that tag on the
 * UI thread. Normally it shows a toast, updates the label, stores the new mode and time in
 * preferences and pushes them to the server through SyncDevice. With isProb true, the request
 * carries flag 1 and only the label text changes.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;
import utils.interfaces.OnSyncResultListener;
import utils.objects.Device;

/**
 * 设置互动模式、省电模式异步Task
 * */

public class SelectNorSModeTask extends AsyncTask<String,Void,String> {
	
	private Context mContext;
	private String devid;
	private int nors_mode;
	private TextView view;
	private boolean isProb;
	private Device devInfo;
	
	public SelectNorSModeTask(Context mContext,String devid, int nors_mode, TextView view,Device dev) {
		this.mContext=mContext;
		this.devid=devid;
		this.nors_mode = nors_mode;
		this.view=view;
		devInfo=dev;
		isProb=false;
	}
	
	public SelectNorSModeTask(Context mContext,String devid, int nors_mode, TextView view,Device dev,boolean isProb) {
		this.mContext=mContext;
		this.devid=devid;
		this.nors_mode = nors_mode;
		this.view=view;
		devInfo=dev;
		this.isProb=isProb;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		CSSResult<Integer, String> cssResult = null;
		if(isProb){
			cssResult = HttpUtils.newInstance(mContext).setNorSMode(devid, nors_mode, 1);
		}
		if(!isProb){
			cssResult = HttpUtils.newInstance(mContext).setNorSMode(devid, nors_mode, 0);
		}

		
		if(cssResult.getStatus() == 200){
			String result = cssResult.getResp();
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "state" is absent, so a JSON body without it counts as
					// success. Any other state value falls through to null.
					int state = jsonObject.optInt("state");
					if(state == 0){
						return "suc";
					} else if(1 == state){
						return "no";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(!isProb){
		if(null == result){
			ToastUtil.show(mContext, "模式设置失败");
		} else if("suc".equals(result)){
			// On success, nors_mode is flipped before it is stored. A request for 0 shows
			// R.string.nors_s and stores 1, and a request for 1 shows R.string.nors_n and stores
			// 0. Any other value shows no toast and is stored unchanged.
			if(nors_mode == 0){
				ToastUtil.show(mContext, "省电模式设置成功");
				view.setText(R.string.nors_s);
				nors_mode = 1;
			}else if(nors_mode ==1){
				ToastUtil.show(mContext, "互动模式设置成功");
				view.setText(R.string.nors_n);
				nors_mode = 0;
			}
			// The same timestamp goes to preferences and to the Device passed to SyncDevice. That
			// Device's non-null cmdmode and cmdtime fields overwrite the server copy.
			SPUtils.storeDevMode(mContext, devid, nors_mode);
			String cmdtime=Long.toString(System.currentTimeMillis());
			SPUtils.storeDevModeTime(mContext, devid, cmdtime);
			Device t=new Device.Builder(mContext, devid).cmdmode(Integer.toString(nors_mode)).cmdtime(cmdtime)
					.build();
			new SyncDevice(mContext, devid, new OnSyncResultListener() {
				@Override
				public void onSyncResultSuc() {
					ToastUtil.show(mContext, "数据同步成功");
				}

				@Override
				public void onSyncResultFail() {
					ToastUtil.show(mContext, "数据同步失败");
				}
			}).setUpdateDevice(t).execute();
		} else if("no".equals(result)){
			ToastUtil.show(mContext, R.string.nors_nono);
		}
		} else{
			if("suc".equals(result)){
				view.setText(R.string.nors_nss);
			} else if("no".equals(result)){
				view.setText(R.string.nors_nono);
			}
		}
	}

}
