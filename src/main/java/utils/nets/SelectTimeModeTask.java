/*
 * Sends a 12- or 24-hour time format for a device. On success it updates the label, stores the
 * format in preferences and queues an upload of the changed Device on a shared pool.
 * doInBackground reduces the reply to "succ", "nomoney" or null, and onPostExecute turns that into
 * a toast.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.objects.Device;

/*
 * 
 * 设置时间格式异步Task
 * **/

public class SelectTimeModeTask extends AsyncTask<String,Void,String> {
	
	private Context mContext;
	private String devid;
	private int time_mode;
	private TextView view;
	private Device devInfo;
	
	public static final int SET_FAIL_12 = -120;
	public static final int SET_FAIL_24 = -240;
	public static final int SET_SUCC_12 = 121;
	public static final int SET_SUCC_24 = 241;
	
	public SelectTimeModeTask(Context mContext, int time_mode, TextView view,Device dev) {
		this.mContext=mContext;
		this.devid=dev.getDevice_id();
		this.time_mode = time_mode;
		this.view=view;
		devInfo=dev;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).setTimeFormat(devid, String.valueOf(time_mode));
		if(cssResult.getStatus() == 200){
			String result = cssResult.getResp();
			LogUtils.e("setTimeFormat="+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String na = jsonObject.getString("na");
				// The "arr" check takes precedence over "na". A body without "na" throws at
				// getString, and the task yields null.
				if ("1".equals(jsonObject.optString("arr"))){
					return "nomoney";
				}else if("0".equals(na)){
					return "succ";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if("succ".equals(result)){
			ToastUtil.show(mContext, "时间格式设置成功");
			String timeformat;
			// Any value other than 12 is treated as 24 here. For example, a time_mode of 0 stores
			// 24 and shows the 24-hour label.
			if(time_mode == 12){
				view.setText("12小时");
				SPUtils.storeTimeFormat(mContext, devid, 12);
				timeformat="12";
			} else { 
				view.setText("24小时");
				SPUtils.storeTimeFormat(mContext, devid, 24);
				timeformat="24";
			}
			// devInfo is the object the caller passed in, so the caller's Device also sees the new
			// format before the upload is queued.
			devInfo.setTimeFormat(timeformat);
			EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext,devInfo,null));
		}else if("nomoney".equals(result)){
			ToastUtil.show(mContext,R.string.nomoney);
		}else {
			ToastUtil.show(mContext, "时间格式设置失败");
		}
	}

}
