/*
 * Asks the server, on a Timer thread, for a command token for one watch: a single recording,
 * multi-round emergency location or a single location, chosen by cmdkind. run calls the matching
 * request method, which checks the reply with isSuss and then parses it with paseJson. paseJson
 * stores the token in the caller's tkMap under the returned "op" key. On success the Handler gets
 * an empty message whose what is the command id itself; on failure it gets the code left in
 * reason.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.util.HashMap;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.nets.HttpUtils;

public class CmdTimerTask extends TimerTask {
    private final int      net        = -1;
    /**
     * Failure codes sent as Message.what: -1 for a non-200 status, -11 when the server reports the
     * watch busy, -12 for an empty or unparsable reply, and -88888 (nomoney) when the reply's
     * "arr" is "1".
     */
    public final  int      watchIsBusy       = -11;
    public final  int      otherError = -12;
    private       int      reason;
    private       int      nomoney;
    private       int      cmdkind;
    private       Handler  handler;
    private       Context  cont;
    private       String   deviceId;
    private HashMap<String, String> tkMap;
    
    /**
     * Resource ids serve both as the cmdkind selector and as the what of the success message.
     */
    public static final int cmd_startRecOnce = R.id.view_linsten;
    public static final int cmd_startLocMore = R.id.view_more;
    public static final int cmd_startLocOnce = R.id.view_once;
    
    public CmdTimerTask(int kind, Context context, HashMap<String, String> tkMap, Handler handler) {
        this.nomoney = -88888;
        this.handler = handler;
        this.tkMap = tkMap;
        cmdkind = kind;
        cont = context.getApplicationContext();
        // The device id is read once, when the task is built, not on each run.
        deviceId = BearApplication.deviceId;
        reason = 0;
    }
    
    
    @Override
    public void run() {
        // A cmdkind that matches none of the three ids makes run send nothing.
        if (cmdkind == cmd_startRecOnce) {
            if (cmd_RecOnce()) {
                handler.sendEmptyMessage(cmd_startRecOnce);
            } else {
                handler.sendEmptyMessage(reason);
            }
        } else if (cmdkind == cmd_startLocMore) {
            if (cmd_LocMore()) {
                handler.sendEmptyMessage(cmd_startLocMore);
            } else {
                handler.sendEmptyMessage(reason);
            }
        } else if (cmdkind == cmd_startLocOnce) {
            if (cmd_LocOnce()) handler.sendEmptyMessage(cmd_startLocOnce);
            else handler.sendEmptyMessage(reason);
        }
    
    }
    
    
    /**
     * 申请单次录音令牌
     */
    private boolean cmd_RecOnce() {
        // Asks for a 10-second recording.
        int second = 10;//default
        
        CSSResult<Integer, String> resultRe = HttpUtils.newInstance(cont)
                                                       .startRecord(deviceId,
                                                               second, true);
        Integer rrApps = resultRe.getStatus();
        String rsApps = resultRe.getResp();
        if (!isSuss(rrApps, rsApps)) return false;
        return paseJson(rsApps);
    }
    
    /**
     * 申请多次定位令牌
     */
    private boolean cmd_LocMore() {
        // Passes 60 as the minute count for emergency location.
        int minute = 60;
        
        CSSResult<Integer, String> resultRe = HttpUtils.newInstance(cont)
                                                       .startEmergencyLoc(deviceId, minute, true);
        Integer rrApps = resultRe.getStatus();
        String rsApps = resultRe.getResp();
        if (!isSuss(rrApps, rsApps)) return false;
        return paseJson(rsApps);
    }
    
    
    /**
     * 申请定位令牌
     */
    private boolean cmd_LocOnce() {
        LogUtils.wtf("cmd_LocOnce", "cmd_LocOnce");
        CSSResult<Integer, String> resultRe = HttpUtils.newInstance(cont)
                                                       .startGPSLocOnce(deviceId, true);
        Integer rrApps = resultRe.getStatus();
        String rsApps = resultRe.getResp();
        if (!isSuss(rrApps, rsApps)) return false;
        return paseJson(rsApps);
    }
    
    /**
     * Checks the status first, so a non-200 reply is always reported as net even when its body is
     * also empty.
     */
    private boolean isSuss(int status, String str) {
        if (200 != status) {
            reason = net;
            return false;
        }
        if (TextUtils.isEmpty(str) || TextUtils.equals("{}", str)) {
            reason = otherError;
            return false;
        }
        
        return true;
    }
    
    /**
     * Example: {"na":"0","tk":"abc","op":"x"} stores tkMap["x"]="abc" and returns true, while
     * "na":"1" sets watchIsBusy. "arr" equal to "1" is checked before everything else, so it wins
     * over any na value.
     */
    private boolean paseJson(String rsApps) {
        try {
            JSONObject jsonObject = new JSONObject(rsApps);
            String state = jsonObject.optString("na");
            String token = jsonObject.optString("tk");
            String kind = jsonObject.optString("op");
            
            String requestTimes = jsonObject.optString("arr");
            if (!TextUtils.isEmpty(requestTimes) && requestTimes.equals("1")) {
                reason = nomoney;
                return false;
            }
            LogUtils.wtf("na:" + state, kind + "  ---  tk:" + token);
            // An empty na, empty tk or empty op returns false without touching reason, so run
            // sends the earlier code: 0 on a task that has not failed yet.
            if (!TextUtils.isEmpty(state)) {
                if (TextUtils.equals(state, "0")) {
                    if (!TextUtils.isEmpty(token)) {
                        if (TextUtils.isEmpty(kind)) return false;
                        tkMap.put(kind, token);
                        return true;
                    }
                } else {
                    reason = watchIsBusy;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reason = otherError;
        }
        return false;
    }
}
