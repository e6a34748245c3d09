/*
 * Fetches two competing award records for one device id on a background thread, picks one, and
 * reports it on the UI thread. doInBackground builds the first record from the award-target and
 * bonus-stat requests, and the second from getAwardInfo using the constructor's values. Each
 * record is a four-slot Object array holding total, count, target string and status as a Float.
 * The pick is stored in the whatever field, which onPostExecute reads. setOnGetAwardInfo must be
 * called before execution, because onPostExecute calls the callback without a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results travel as Object arrays whose slots are always boxed Float, Float, String and Float, so
 * every cast below relies on that layout.
 */
public class GetAwardByAllTask extends AsyncTask<String, Void, Object[]>{

    private Context mContext;
    private String mPid;
    private float heartTotal;
    private float count;
    private String awardStr;
    /**
     * Set only in doInBackground, to 1 when the first record wins and 2 when the second does;
     * onPostExecute runs after it and writes the second record back only for 2.
     */
    private int whatever;
    private OnGetAllAwardInfoCallBack mCallBack;

    public GetAwardByAllTask(Context ctx, String pid, float heartTotal, float count, String award) {
        this.mContext = ctx;
        this.mPid = pid;
        this.heartTotal = heartTotal;
        this.count = count;
        this.awardStr = award;
    }
    @Override
    protected Object[] doInBackground(String... params) {
        Object[] o1 = getNormalAwardInfo();
        Object[] o2 = getSimAwardInfo();


        // TextUtils.isEmpty counts both null and "" as empty, so a failed target lookup counts as
        // no target.
        boolean o1TargetIsEmpty = TextUtils.isEmpty((String) o1[2]);
        boolean o2TargetIsEmpty = TextUtils.isEmpty((String) o2[2]);
        // A value below 1 counts as empty, so a total of 0.5 is treated like a missing total.
        boolean o1boundsEmpty0 = ((float) o1[0] < 1);
        boolean o2boundsEmpty0 = ((float) o2[0] < 1);
        boolean o1boundsEmpty1 = ((float) o1[1] < 1);
        boolean o2boundsEmpty1 = ((float) o2[1] < 1);
        this.whatever = -1;
        // The target decides first: when only one record has a target, that record wins, and when
        // neither does, the first wins.
        if(o1TargetIsEmpty && o2TargetIsEmpty) {
            this.whatever = 1;
            return o1;
        }else if (o1TargetIsEmpty && !o2TargetIsEmpty) {
            this.whatever = 2;
            return o2;
        }else if (!o1TargetIsEmpty && o2TargetIsEmpty) {
            this.whatever = 1;
            return o1;
        }else if (!o1TargetIsEmpty && !o2TargetIsEmpty) {
            // When both records name different targets, the first record wins and the bounds are
            // never compared.
            if(! ((String) o1[2]).equals((String)o2[2])) {
                this.whatever = 1;
                return o1;
            }else {
                if(o1boundsEmpty0 && o2boundsEmpty0) {
                    this.whatever = 1;
                    return o1;
                }else if(o1boundsEmpty0 && !o2boundsEmpty0){
                    this.whatever = 2;
                    return o2;
                }else if(!o1boundsEmpty0 && o2boundsEmpty0) {
                    this.whatever = 1;
                    return o1;
                }else if(!o1boundsEmpty0 && !o2boundsEmpty0) {
                    // With the same target and both totals at least 1, unequal totals keep the
                    // first record; equal totals fall through to the counts. Example: {10, 3, "x"}
                    // against {10, 5, "x"} gives 3 - 5 > 0 false, so the second record wins with
                    // whatever = 2. Equal counts also pick the second.
                    if((float)o1[0] - (float)o2[0] == 0) {
                        if(o1boundsEmpty1 && o2boundsEmpty1) {
                            this.whatever = 1;
                            return o1;
                        }else if (o1boundsEmpty1 && !o2boundsEmpty1) {
                            this.whatever = 2;
                            return o2;
                        }else if (!o1boundsEmpty1 && o2boundsEmpty1) {
                            this.whatever = 1;
                            return o1;
                        }else if (!o1boundsEmpty1 && !o2boundsEmpty1) {
                            if((float)o1[1] - (float)o2[1] > 0) {
                                this.whatever = 1;
                                return o1;
                            } else {
                                this.whatever = 2;
                                return o2;
                            }    
                        }    
                    }else {
                           this.whatever = 1;
                           return o1;
                    }        
                }        
            }            

        }
        this.whatever = 1;
        return o1;
    }

    @Override
    protected void onPostExecute(Object[] objects) {

        // objects[3] holds a boxed Float, so it is unboxed to float before narrowing to int; for
        // example 200.0f becomes 200.
        final int status = (int)((float) objects[3]);
        final float heartTotal = (float) objects[0];
        final float count = (float)objects[1];
        final String target = (String) objects[2];
        if(whatever == 2) {
            // the server-side info was chosen, so store it as the normal target and bounds
            new Thread(){
                @Override
                public void run() {
                    HttpUtils.newInstance(mContext).setBonusTop(mPid, (int)heartTotal);
                    HttpUtils.newInstance(mContext).setAwardTarget(mPid, "", target);
                    HttpUtils.newInstance(mContext).setAwardInfo(mPid, heartTotal, (float) count, target);

                }
            }.start();

        }


        // Reached for either pick, including failed requests, where the callback sees zeros, an
        // empty target and the non-200 status.
        mCallBack.getAwardAllInfo(status, target, heartTotal, count);

    }

    /**
     * Sends the caller's total, count and award, then reads back total, count and target. On a
     * non-200 status or a JSON parse error it returns zeros, an empty target and the status. The
     * status is converted to float through a string, so 200 becomes 200.0f.
     */
    private Object[] getSimAwardInfo() {
        CSSResult<Integer, byte[]> cssResult = HttpUtils.newInstance(mContext).getAwardInfo(mPid, heartTotal, count, awardStr);
        int status = cssResult.getStatus();
        Object[] o = new Object[4];
        float st = Float.valueOf("" + status);
        if(st == 200) {
            byte[] resp = cssResult.getResp();
            String s = new String(resp);
            try {
                JSONObject jobj = new JSONObject(s);
                if(jobj.has("total")) {
                    String total = jobj.optString("total");
                    if(!"".equals(total) && total != null) {
                        o[0] = Float.valueOf(total);
                    }else {
                        o[0] = 0f;
                    }
                }else {
                    o[0] = 0f;
                }
                if(jobj.has("count")) {
                    String count = jobj.optString("count");
                    if(!"".equals(count) && count != null) {
                        o[1] = Float.valueOf(count);
                    }else {
                        o[1] = 0f;
                    }
                }else {
                    o[1] = 0f;
                }
                // Here "award" takes precedence over "tar", the reverse of getNormalTarget's
                // order.
                if(jobj.has("award")) {
                    o[2] = jobj.optString("award");
                }else if(jobj.has("tar")) {
                    o[2] = jobj.optString("tar");
                }else {
                    o[2] = "";
                }
                o[3] = st;
                return o;
            } catch (JSONException e) {
                e.printStackTrace();
                return new Object[] {0f, 0f, "", st};
            }
        }
        return new Object[] {0f, 0f, "", st};
    }

    /**
     * The status slot comes from the bonus-stat request alone, so a failed target request with a
     * successful bonus request still reports 200.
     */
    private Object[] getNormalAwardInfo() {
        Object[] o = new Object[4];
        String target = getNormalTarget();
        float[] bonus = getNormalBounds();
        o[0] = bonus[0];
        o[1] = bonus[1];
        o[2] = target;
        o[3] = bonus[2];
        return o;
    }

    /**
     * Returns "" on any non-200 status or parse error; "tar" is preferred over "award" when both
     * keys exist.
     */
    private String getNormalTarget() {
        String targetStr = "";
        CSSResult<Integer, byte[]> cssResult= HttpUtils.newInstance(mContext).getAwardTarget(mPid, "");
        int status = cssResult.getStatus();
        if(status == 200) {
            byte[] resp = cssResult.getResp();
            String s = new String(resp);
            try {
                JSONObject jobj = new JSONObject(s);
                if(jobj.has("tar")) {
                    targetStr = jobj.getString("tar");
                }else if(jobj.has("award")){
                    targetStr = jobj.getString("award");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return targetStr;
    }
    /**
     * Missing keys or a failed request leave top and cur at 0. The third slot carries the HTTP
     * status as a float so the record matches the shape built by getSimAwardInfo.
     */
    private float[] getNormalBounds() {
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

        float[] bonusInfo = new float[3];
        bonusInfo[0] = topBonus;
        bonusInfo[1] = curBonus;
        bonusInfo[2] = status;
        return bonusInfo;
    }

    public void setOnGetAwardInfo(OnGetAllAwardInfoCallBack callback) {
        this.mCallBack = callback;
    }

    public interface OnGetAllAwardInfoCallBack {
        public void getAwardAllInfo(int status, String target, float total, float count);

    }
}
