/*
 * Sends a shutdown command for one device on a background thread and shows a toast with the
 * outcome. doInBackground reduces the HTTP reply to a tag ("succ", "nomoney" or null), and
 * onPostExecute picks the toast from that tag on the UI thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/*
 * 远程关机异步Task
 * **/
public class RemoteShutdown extends AsyncTask<Void,Void,String>{
	
	private Context context;
	private String devid;
	
	public RemoteShutdown(Context context,String devid) {
		this.context=context;
		this.devid=devid;
	}

	@Override
	protected String doInBackground(Void... params) {
		CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).shutdownDevice(devid);
		String returnStr = cssResult.getResp();
		LogUtils.e("shutdownDevice status",cssResult.getStatus()+"  resp="+returnStr);
		// Stays null for a non-200 status, unparsable JSON or a missing "na" field, and each of
		// these ends in the failure toast.
		String result=null;
		if (cssResult.getStatus() == 200) {
			try {
				JSONObject jsonObject = new JSONObject(returnStr);
				String na = jsonObject.getString("na");

				// This is checked before "na", so a reply whose "arr" is "1" reports "nomoney"
				// even when "na" is "0".
				if ("1".equals(jsonObject.optString("arr"))) {
					result = "nomoney";
				}else if ("0".equals(na)) {
					result ="succ";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			LogUtils.e("","end ");
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if ("succ".equals(result)) {
			ToastUtil.show(context, "命令下发成功");
		}else if("nomoney".equals(result)){
			ToastUtil.show(context,R.string.nomoney);
		}else {
			ToastUtil.show(context, "关机失败");
		}
	}
}
