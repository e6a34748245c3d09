/*
 * Fetches a device's latest fix on a worker thread after a location push and reports it. The
 * constructor copies the push's operation, tk and id and notifies CmdWatcherSecond at once. run()
 * calls the GPS endpoint, parses the JSON into a LocBean, reverse-geocodes it when setGeo supplied
 * a GeocodeSearch, stores the raw record, and reports success to both first-stage watchers before
 * showing the location through the inherited showMsg. Any failure reports false to the same
 * watchers instead.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

/**
 * @类介绍 定位推送处理：获取最新定位并通知
 */
public class PushLocationController extends PushController implements Runnable {

    private Context context;
    private String operation;
    private String tk;
    private String id;
    /**
     * JSON keys of the GPS response.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";// 定位源
    private String range_str = "range";
    private String bat = "battery";
    private GeocodeSearch geocodeSearch;

    public PushLocationController(Context context, PushMsgContent beanmsg) {
        this.context = context;
        this.operation = beanmsg.getOperation();
        this.tk = beanmsg.getTk();
        this.id = beanmsg.getId();

        LogUtils.wtf("--------------PushLocationController", "getLocation-----------------");
        // The second-stage watcher is told about tk as soon as the push arrives, before any
        // network work.
        CmdWatcherSecond.Instance().notifyWatched(tk);
    }

    @Override
    public void run() {
        HttpUtils mHtp = HttpUtils.newInstance(context);
        // Blocking HTTP call, so run() must execute off the main thread.
        CSSResult<Integer, String> cSSResult = mHtp.getGPSLoc(id, true);
        Integer status = cSSResult.getStatus();
        String resp = cSSResult.getResp();
        LogUtils.wtf("PushLocationController     status:" + status, "**resp:" + resp);
        if (200 == status.intValue()) {
            // A 200 with an empty body or "{}" counts as no fix and takes the failure path.
            if (!TextUtils.isEmpty(resp) && !TextUtils.equals("{}", resp)) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    int timestamp = jsonObject.optInt(time_str);
                    int from = jsonObject.optInt(signal_str);
                    int range = jsonObject.optInt(range_str);
                    double longitude = jsonObject.optDouble(jingdu_str);
                    double latitude = jsonObject.optDouble(weidu_str);
                    String addr = jsonObject.optString("addr");
                    String cmd = jsonObject.optString("cmd");
                    int battery = jsonObject.optInt(bat);

                    LocBean beanloc = new LocBean(timestamp, longitude, latitude, battery, addr, from, range, id, cmd);

                    try {
                        LatLonPoint lpoint = null;
                        // Source 1 coordinates go through GpsCorrect, whose result array supplies
                        // latitude then longitude; every other source is geocoded as received.
                        switch (from) {

                            case 1:
                                double[] gpsCorrect = new GpsCorrect().transform(latitude, longitude);
                                lpoint = new LatLonPoint(gpsCorrect[0], gpsCorrect[1]);
                                break;
                            default:
                                lpoint = new LatLonPoint(latitude, longitude);
                                break;
                        }

                        // setGeo must be called before run for lookup to work; otherwise searchAdr
                        // returns null and the server's "addr" stays in the bean.
                        String adr = searchAdr(geocodeSearch, lpoint);
                        if (adr != null) {
                            beanloc.setAddress(adr);
                            beanloc.setSearch(true);
                        }
                    } catch (Exception e) {
                    }
                    // The raw JSON goes to the store as a one-element array, together with the
                    // possibly geocoded address.
                    JSONArray jsonarray = new JSONArray();
                    jsonarray.put(0, jsonObject);

                    StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(
                            id, tk, beanloc.getTimestamp(), beanloc.getAddress(), "gps_loc", null, null, false, false, jsonarray, operation);

                    // Success is reported to both watchers before the notification or broadcast is
                    // produced.
                    CmdWatcherFirst.Instance().notifyWatched(tk, beanloc, null, true);
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, beanloc, null, true);
                    showMsg(beanloc, context, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON reports failure to the same two watchers as a bad status or
                    // empty body.
                    CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
                    CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
                }
            } else {
                CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
                CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
            }
        } else {
            CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
            CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
        }
    }

    public void setGeo(GeocodeSearch search) {
        geocodeSearch = search;
    }

}
