/*
 * Fetches the award target for the current device and, only when a target exists, its top and
 * current bonus values. doInBackground returns a three-slot array of target, total and current.
 * onPostExecute normalises these so the callback sees either a target with a nonzero total, or an
 * empty target with both numbers zero. setOnGetAwardInfo must be called before execution, since
 * the callback is invoked without a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class GetAwardInfoTask extends AsyncTask<String, Void, Object[]>{

    private Context mContext;
    private String mPid;
    private OnGetAwardInfoCallBack mCallBack;

    public GetAwardInfoTask(Context ctx) {
        this.mContext = ctx;
        // The device id is captured once at construction, so later changes to
        // BearApplication.deviceId do not affect a task already created.
        this.mPid = BearApplication.deviceId;
    }
    @Override
    protected Object[] doInBackground(String... params) {
        float heartBouns = 0;
        float curBouns = 0;
        Object[] o = new Object[3];
        String targetStr = getTarget();
        // Without a target the bonus request is skipped entirely and both numbers stay 0.
        if(!"".equals(targetStr)) {
            float[] bounds = getBounds();
            heartBouns = bounds[0];
            curBouns = bounds[1];
        }

        o[0] = targetStr;
        o[1] = heartBouns;
        o[2] = curBouns;

        return o;
    }

    @Override
    protected void onPostExecute(Object[] objects) {

        String  target = (String) objects[0];
        float heartTotal = (float) objects[1];
        float heartCur = (float) objects[2];
        LogUtils.wtf("onPostExecute", "target:" + target +
        " total:" + heartTotal + " current:" + heartCur);
        // Example: target "x" with total 0 is cleared to "", and the next check then zeroes both
        // numbers. Target "x" with total 5 passes through unchanged.
        if(!"".equals(target) && heartTotal == 0) {
            target = "";
        }
        if("".equals(target)){
            heartTotal = 0;
            heartCur = 0;
        }
        mCallBack.getAwardInfo(target, heartTotal, heartCur);
    }

    /**
     * Reads only the "tar" key; a non-200 status, a missing key or an unparsable body all yield
     * "".
     */
    private String getTarget() {
        String targetStr = "";
        CSSResult<Integer, byte[]> cssResult = HttpUtils.newInstance( mContext).getAwardTarget(mPid, "");
        int status = cssResult.getStatus();
        if(status == 200) {
            byte[] resp = cssResult.getResp();
            String s = new String(resp);
            try {
                JSONObject jobj = new JSONObject(s);
                if(jobj.has("tar")) {
                    targetStr = jobj.getString("tar");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return targetStr;
    }

    /**
     * Each value stays 0 when its key is absent, when the status is not 200, or when parsing fails
     * part-way.
     */
    private float[] getBounds() {
        float topBonus = 0;
        float curBonus = 0;
        CSSResult<Integer, String> integerStringCSSResult = HttpUtils.newInstance(mContext).getBonusStat(mPid);
        int status = integerStringCSSResult.getStatus();
        if(status == 200) {

            String s = integerStringCSSResult.getResp();
            try {
                JSONObject jobj = new JSONObject(s);
                if(jobj.has("top")) {
                    topBonus = (float) jobj.getDouble("top");
                }
                if(jobj.has("cur")) {
                    curBonus = (float) jobj.getDouble("cur");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        
        float[] bonusInfo = new float[2];
        bonusInfo[0] = topBonus;
        bonusInfo[1] = curBonus;
        return bonusInfo;
    }

    public void setOnGetAwardInfo(OnGetAwardInfoCallBack callback) {
        this.mCallBack = callback;
    }

    public interface OnGetAwardInfoCallBack {
        public void getAwardInfo(String target, float total, float count);

    }
}
