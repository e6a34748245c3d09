/*
 * Urgent-location timer task that builds up a sequence of raw server fixes in ulocJsonArray and
 * changes behaviour once it holds four. While the array has fewer than four entries, dealtheLoc
 * fetches a fix, appends it and posts the bean as what 2. From four onward, run appends each new
 * fix, posts it as what 4 and sends the whole array to StoreMonitorLog under "urgent_loc". A -1
 * status triggers one tryAgain, whose flag picks which of these two paths the retried fix follows;
 * other failures send -1, -12 or -13.
 */
package utils.objects.loc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.API.CSSResult;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/**
 * The array is held by reference, so a caller that passes the same array to later tasks carries
 * the entry count forward between them.
 */
public class LocUrgent extends TimerTask implements LocInterface {

    private final String Tag = "LocUrgent";
    private String deviceId, token;
    private Handler handler;
    private Context context;
    /**
     * Grows by one entry for each accepted fix; its length decides which phase run takes.
     */
    private JSONArray ulocJsonArray;//当前紧急定位序列...
    private GeocodeSearch geocodeSearch;
    public LocUrgent(Context context, String token, Handler handler, String deviceId, JSONArray ulocJsonArray, GeocodeSearch geocodeSearch) {
        this.context = context;
        this.token = token;
        this.handler = handler;
        this.deviceId = deviceId;
        // A null array is replaced by an empty one, so a fresh task starts in the under-four
        // phase.
        this.ulocJsonArray = ulocJsonArray == null ? new JSONArray() : ulocJsonArray;
        this.geocodeSearch = geocodeSearch;
    }

    @Override
    public void run() {
        // Example: with 3 entries, dealtheLoc appends a fourth, and the next run sees 4 and takes
        // the second branch.
        if (ulocJsonArray == null || ulocJsonArray.length() < 4) {
            LogUtils.wtf("LocUrgent-------------1---------------", "-----:" + ulocJsonArray.length());
            dealtheLoc();
        } else if (ulocJsonArray.length() >= 4) {
            LogUtils.wtf("LocUrgent-------------2---------------", "-----:" + ulocJsonArray.length());
            CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
            Integer httpCode = result.getStatus();
            String jsonObject = result.getResp();
            // Unlike the other branch's retry, a 200 with an empty body lands in the else branch
            // and, because the status is not -1, sends -1.
            if (200 == httpCode && !TextUtils.isEmpty(jsonObject) && !jsonObject.equals("{}")) {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    // The fix is appended before parsing, so the array logged below already
                    // includes it.
                    ulocJsonArray.put(obj);
                    final LocBean bean = parseJson2Loc(obj);
                    if (bean != null) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = bean;
                        handler.sendMessage(message);
                        // Logs the current bean's timestamp and address together with every fix
                        // collected so far.
                        StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceId, token, bean.timestamp, bean.address, "urgent_loc", null, null, false, false, ulocJsonArray, "urgent_loc");
                    }
                } catch (JSONException e) {
                    LogUtils.wtf("LocUrgent----ulocJsonArray size = " + ulocJsonArray.length(), "------------------------ e:" + e);
                    e.printStackTrace();
                }
            } else {
                LogUtils.wtf("LocUrgent----------------------------status:" + httpCode, "jsonObject:" + jsonObject);
                // Only status -1 is retried; any other status, including 200 with an empty body,
                // sends -1.
                if (httpCode == -1) {
                    // With false, the retried fix is posted as what 4 and the array is logged.
                    tryAgain(false);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * Phase for fewer than four entries: appends the fix only after parsing and posts it as what
     * 2, without writing the monitor log.
     */
    private void dealtheLoc() {
        LogUtils.wtf(Tag, "dealtheLoc :" + ulocJsonArray.length());
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        Integer httpCode = result.getStatus();
        String jsonObject = result.getResp();
        if (200 == httpCode && !TextUtils.isEmpty(jsonObject) && !jsonObject.equals("{}")) {
            try {
                JSONObject obj = new JSONObject(jsonObject);
                final LocBean bean = parseJson2Loc(obj);
                if (bean != null) {
                    ulocJsonArray.put(obj);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (httpCode == -1) {
            tryAgain(true);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Same mapping as the other location tasks: absent keys give 0, NaN or "", and from == 1
     * coordinates go through GpsCorrect.transform before geocoding. Unlike LocNormal, no monitor
     * log is written here; that happens in the callers' four-or-more phase.
     */
    public LocBean parseJson2Loc(JSONObject object) {
        int timestamp = object.optInt("timestamp");
        int from = object.optInt("from");
        int radius = object.optInt("range");
        double longitude = object.optDouble("longitude");
        double latitude = object.optDouble("latitude");
        String addr = object.optString("addr");
        int battery = object.optInt("battery");
        LocBean bean = new LocBean(timestamp, longitude, latitude, battery, addr, from, radius, deviceId);
        try {
            LatLonPoint point;
            if (from != 1) {
                point = new LatLonPoint(latitude, longitude);
            } else {
                double[] WGSLatLng = new GpsCorrect().transform(latitude, longitude);
                point = new LatLonPoint(WGSLatLng[0], WGSLatLng[1]);
            }
            String address = searchAdr(geocodeSearch, point);
            // A null lookup or a swallowed exception leaves the server's address and the search
            // flag untouched.
            if (address != null) {
                addr = address;
                bean.setAddress(addr);
                bean.setSearch(true);
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * One retry: an empty or three-character body sends -12, another -1 status sends -13, any
     * other non-200 status sends -1.
     */
    private void tryAgain(boolean isfromQueue) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        String jsonObject = result.getResp();
        int httpCode = result.getStatus();
        if (httpCode == 200) {
            if (TextUtils.isEmpty(jsonObject) || TextUtils.equals("{}", jsonObject) || jsonObject.length() <= 3) {
                handler.sendEmptyMessage(-12);
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    final LocBean bean = parseJson2Loc(obj);
                    // true reproduces dealtheLoc's result by appending the fix and posting what 2;
                    // the append happens before the bean check.
                    if (isfromQueue) {
                        ulocJsonArray.put(obj);
                        if (bean != null) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = parseJson2Loc(obj);
                            handler.sendMessage(message);
                        }
                    } else {
                        if (bean != null) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = bean;
                            handler.sendMessage(message);
                            StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceId, token, bean.timestamp, bean.address, "urgent_loc", null, null, false, false, ulocJsonArray, "urgent_loc");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (httpCode == -1) {
            handler.sendEmptyMessage(-13);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * 地址解析
     */
    public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint loc) {
        // 50-metre AMap query in the "autonavi" coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(loc, 50, "autonavi");
        try {
            String addressName = null;
            RegeocodeAddress address = geocodeSearch.getFromLocation(query);
            addressName = address.getFormatAddress();
            return addressName;
        } catch (AMapException e) {
            // Logs the AMap error code before null is returned and the server address is kept.
            LogUtils.wtf("urgent searchAdr ", "AMapException " + e.getErrorCode());
            e.printStackTrace();
        }
        return null;
    }
}
