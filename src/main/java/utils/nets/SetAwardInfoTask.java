/*
 * Sends heart-count and award-target settings for the current device and reports a combined status
 * code to a callback on the UI thread. The incoming success value chooses the request: 0 or 1
 * sends the heart total, and 2 sends the target. The HTTP statuses are then folded back into
 * success before it is returned.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

/**
 * 设置表白心心数
 * 设置奖励目标
 **/

public class SetAwardInfoTask extends AsyncTask<String, Void, Integer> {
	
	private Context mContext;
	private OnUpdateAwardInfo mAwardInfo;
	private String mPid;
	private String mTarget;
	private float mTotHearts;
	private int addCountOnce;
	private int success = 0; 
	
	public SetAwardInfoTask(Context context, String target, float totHearts,int success) {
		this.mContext = context;
		this.mPid = BearApplication.deviceId;
		this.mTarget = target;
		this.mTotHearts = totHearts;
		this.success=success;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LogUtils.wtf("doInBackground","mTarget:"+mTarget +"mTotHearts:"+mTotHearts);
		int targetStatus=0,boundsStatus=0;
		if(success==0||success==1) {
			// The float total is truncated, so 3.7 is sent as 3. A reply with "arr" equal to 1
			// ends the task early with -88888. Unparsable JSON is only printed, and the task
			// continues.
			CSSResult<Integer, String> cssResultbe = HttpUtils.newInstance(mContext).setBonusTop(mPid, (int) (mTotHearts));
			boundsStatus = cssResultbe.getStatus();
			String resultbe = cssResultbe.getResp();
			try {
				JSONObject jsonObjectbe = new JSONObject(resultbe);
				if (1 == jsonObjectbe.optInt("arr")){
					success=-88888;
					return success;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(success==1)
				targetStatus=200;
		}
		if(success==2) {
			CSSResult<Integer, String> cssResult = HttpUtils.newInstance(mContext).setAwardTarget(mPid, "", mTarget);
			targetStatus=cssResult.getStatus();
			if(success==2)
				boundsStatus=200;
		}
		LogUtils.wtf("doInBackground","targetStatus:boundsStatus = "+targetStatus+":"+boundsStatus);
		// Each later check overwrites the earlier ones. For example, input 1 with a 200 bonus
		// reply becomes 1, then 2, then 3. Input 0 never sets targetStatus, so it returns 2 or 0.
		if(targetStatus==200){
			success=1;
			if(TextUtils.isEmpty(mTarget)&&mTotHearts==0)
				HttpUtils.newInstance(mContext).setAwardInfo(mPid, 0.0F, 0.0F, mTarget);
		}
		if(boundsStatus==200)
			success=2;
		if(targetStatus==200&&boundsStatus==200){
			success=3;
			// addCountOnce stays 0 unless setHeartCount was called before execute.
			if(!TextUtils.isEmpty(mTarget))
				HttpUtils.newInstance(mContext).setAwardInfo(mPid, mTotHearts, addCountOnce, mTarget);
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		mAwardInfo.setAwardInfoResult(result);
	}
	
	public void setOnUpdateAwardInfoCallBack(OnUpdateAwardInfo info){
		this.mAwardInfo=info;
	}
	public void setHeartCount(int heart){
		addCountOnce=heart;
	}
	
	public interface OnUpdateAwardInfo{
		void setAwardInfoResult(int result);
	}
}
