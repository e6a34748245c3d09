/*
 * Polls the server for a watch's latest location on a Timer thread and reports the outcome to a
 * Handler. run picks a path from cmd and from whether a token was given: a token lookup that falls
 * back to the tokenless lookup, up to four rounds of tokenless polling for urgent requests, or one
 * tokenless lookup for "10loc". Both lookups turn the reply into a LocBean through parseJson2Loc,
 * which also stores it to the monitor log except for "10loc". They send the bean as a message
 * whose what is locKind; on failure they leave a code in the shared reason field, which run then
 * sends as an empty message.
 */
package utils.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import java.util.TimerTask;

import linktop.bw.controller.PushCb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;

public class CmdGetLocTimer extends TimerTask {
    /**
     * Failure code for a non-200 status, or for a body that is empty, "{}" or no longer than three
     * characters.
     */
    private final int                                                   net  = -1;
    /**
     * Failure code (-12, set in the constructor) for a body that parses as neither array nor
     * object, or for a cmd that run does not serve.
     */
    private final int                                                   otherError;
    /**
     * Rounds of urgent polling that found no data; only the urgent_loc path reads or advances it.
     */
    private       int                                                   mCount;
    /**
     * Last failure code, written by nullTokenLoc and takeTokenLoc and read by run; it is never
     * reset, so it keeps its value across runs of a repeating task.
     */
    private       int                                                   reason;
    /**
     * Sent as Message.what with each LocBean, so the receiving Handler can recognise location
     * results.
     */
    private       int                                                   locKind;
    private       String                                                token;
    private       Handler                                               handler;
    private       String                                                cmd;
    private       Context                                               cont;
    private       String                                                deviceId;
    
    public CmdGetLocTimer(int kind, Context context, String tk, Handler handler, String cmd,
                          String deviceId) {
        this.locKind = kind;
        this.otherError = -12;
        this.reason = 0;
        this.mCount = 0;
        this.token = tk;
        this.handler = handler;
        this.cmd = cmd;
        // Keeps the application context rather than the caller's; it is what the HTTP client and
        // the monitor-log store are built from.
        cont = context.getApplicationContext();
        this.deviceId = deviceId;
        reason = 0;
        mCount = 0;
    }
    
    /**
     * json转位置对象
     */
    public LocBean parseJson2Loc(JSONObject jsonObject) {
        // The timestamp is read as an int and later widened to the LocBean id; optInt yields 0
        // when the key is absent.
        int latType = jsonObject.optInt("timestamp");
        int gpsType = jsonObject.optInt("from");
        int range = jsonObject.optInt("range");
        double lon = jsonObject.optDouble("longitude");
        double lat = jsonObject.optDouble("latitude");
        String ad = jsonObject.optString("addr");
        int battery = jsonObject.optInt("battery");
        
        long id = latType;
        LocBean loc = new LocBean(id, lon, lat, battery, ad, gpsType, range, deviceId);
        // Labels the stored record "urgent_loc" only when cmd equals the urgent push callback's
        // name, otherwise "normal_loc".
        String pushMsg =
                PushCb.urgent_loc.getName()
                        .equals(cmd) ? "urgent_loc" : "normal_loc";
        JSONArray jsonArray = null;
        try {
            // Wraps the single record in a one-element array, the form handed to
            // storeLocationDataToRemoteMonitor; if put throws, the array stays null.
            jsonArray = new JSONArray().put(0, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The tokenless 10-second lookup only returns the bean; every other cmd also writes the
        // record and its label to the remote monitor log.
        if (cmd.equals("10loc")) return loc;
        StoreMonitorLog.getInstance(cont)
                       .storeLocationDataToRemoteMonitor(deviceId, token, id, ad, pushMsg, null, null,
                                                         false, false, jsonArray, pushMsg);
        LogUtils.wtf("pushcb:" + pushMsg, "CmdGetLocTimer");
        return loc;
    }
    
    @Override
    public void run() {
        // With a token, "normal_loc" and "urgent_loc" are served; without one, only "10loc" is.
        // Any other cmd reports otherError.
        if (token != null) {
            if (cmd.equals("normal_loc")) {
                //有令牌下的单次 普通定位
                if (takeTokenLoc()) {
                } else {
                    // Falls back to the tokenless lookup when the token lookup fails; if both
                    // fail, the reason left by the second one is the one sent.
                    if (nullTokenLoc()) {
                    } else {
                        //没取到数据
                        handler.sendEmptyMessage(reason);
                    }
                }
            } else if (cmd.equals("urgent_loc")) {
                //紧急多次定位
                if (mCount < 4) {
                    // Short-circuit: a second tokenless request is made only if the first found
                    // nothing, so each round costs one or two requests. Any success sends the
                    // location message first and then cancels the repeating task.
                    if (nullTokenLoc() || nullTokenLoc()) {
                        cancel();
                        return;
                    }
                    if (mCount >= 4) {
                        handler.sendEmptyMessage(reason);
                        cancel();
                        return;
                    }
                    // The count grows on every run that got no data; a run that gets data cancels.
                    // Runs 1 to 4 poll, and the fifth run reports 4 and cancels.
                    mCount++;
                } else {
                    //多次查询后依然没数据 手表忙
                    LogUtils.e(CmdGetLocTimer.class.getSimpleName(),
                               "token != null handler_getMoreLoc6");
                    // Sends the literal code 4 rather than reason, so the Handler sees the same
                    // value whatever the last lookup reported.
                    handler.sendEmptyMessage(4);
                    cancel();
                }
            } else {
                // An unsupported cmd reports otherError once; unlike the urgent path, this does
                // not cancel the task.
                reason = otherError;
                handler.sendEmptyMessage(reason);
            }
        } else {
            if (cmd.equals("10loc")) {
                //无令牌10秒定位
                if (nullTokenLoc()) {
                } else {
                    //没取到数据
                    handler.sendEmptyMessage(reason);
                }
            } else {
                reason = otherError;
                handler.sendEmptyMessage(reason);
            }
        }
        LogUtils.wtf(CmdGetLocTimer.class.getSimpleName(), "mCount：" + mCount);
    }
    
    /**
     * 取无令牌的loc
     */
    private boolean nullTokenLoc() {
        // Requests the latest location without a token. A 200 reply is parsed first as a JSON
        // array, using element 0, and, if that throws, as a single JSON object. Either way
        // parseJson2Loc builds the bean, which is sent with what = locKind, and true is returned.
        CSSResult<Integer, String> resultGps = HttpUtils.newInstance(cont)
                                                        .getGPSLoc(deviceId,
                                                                   true);
        Integer rgApps = resultGps.getStatus();
        String rsApps = resultGps.getResp();
        LogUtils.wtf(CmdGetLocTimer.class.getSimpleName() + "     status:" + rgApps,
                     "**resp:" + rsApps);
        if (200 == rgApps) {
            // Example: "[]" passes the empty and "{}" checks but has length 2, so it is treated
            // like a network failure and reason becomes net.
            if (!TextUtils.isEmpty(rsApps) && !TextUtils.equals("{}",
                                                                rsApps) && rsApps.length() > 3) {
                try {
                    JSONArray array = new JSONArray(rsApps);
                    // An empty array leaves the try without an exception and ends at otherError
                    // below.
                    if (array.length() >= 1) {
                        
                        JSONObject jsonObject = array.getJSONObject(0);
                        Message message = new Message();
                        message.what = locKind;
                        LocBean loc = parseJson2Loc(jsonObject);
                        
                        message.obj = loc;
                        handler.sendMessage(message);
                        return true;
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject j = new JSONObject(rsApps);
                        Message message = new Message();
                        message.what = locKind;
                        LocBean loc = parseJson2Loc(j);
                        
                        message.obj = loc;
                        handler.sendMessage(message);
                        
                        return true;
                    } catch (JSONException e2) {
                        
                        e2.printStackTrace();
                    }
                }
                // Reached when the array was empty or the body parsed as neither array nor object.
                reason = otherError;
            } else {
                reason = net;
            }
        } else {
            reason = net;
        }
        return false;
    }
    
    /**
     * 带令牌定位
     */
    private boolean takeTokenLoc() {
        // Same flow as nullTokenLoc, but the request carries the token. An empty array here
        // returns false without writing reason; on the normal_loc path, the fallback to
        // nullTokenLoc then sets the code that is finally sent, because every false return of
        // nullTokenLoc writes reason.
        CSSResult<Integer, String> resultGps = HttpUtils.newInstance(cont)
                                                        .getGPSLoc(deviceId,
                                                                   token,
                                                                   true);
        Integer rgApps = resultGps.getStatus();
        String rsApps = resultGps.getResp();
        LogUtils.wtf(CmdGetLocTimer.class.getSimpleName() + "  takeTokenLoc   status:" + rgApps,
                     "**resp:" + rsApps);
        
        if (200 == rgApps) {
            if (!TextUtils.isEmpty(rsApps) && !TextUtils.equals("{}",
                                                                rsApps) && rsApps.length() > 3) {
                try {
                    JSONArray array = new JSONArray(rsApps);
                    if (array.length() >= 1) {
                        JSONObject jsonObject = array.getJSONObject(0);
                        Message message = new Message();
                        message.what = locKind;
                        LocBean loc = parseJson2Loc(jsonObject);
                        
                        message.obj = loc;
                        handler.sendMessage(message);
                        
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //解析错误 ，
                    JSONObject j = null;
                    try {
                        
                        j = new JSONObject(rsApps);
                        Message message = new Message();
                        message.what = locKind;
                        LocBean loc = parseJson2Loc(j);
                        
                        message.obj = loc;
                        handler.sendMessage(message);
                        
                        return true;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        reason = otherError;
                    }
                }
            } else {
                //没取到数据
                reason = net;
            }
        } else {
            reason = net;
        }
        return false;
    }
    
    @Override
    public boolean cancel() {
        // Logs which cmd is being cancelled before stopping any further scheduled runs.
        LogUtils.wtf("cmd:" + cmd, "cancel");
        return super.cancel();
    }
}
