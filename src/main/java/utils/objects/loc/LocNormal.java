/*
 * Fetches a device's position from the server on each timer run, builds a LocBean with a
 * reverse-geocoded address, and reports it to a Handler. run makes one request; on a near-empty
 * body or a status of -1, tryAgain makes exactly one more. The outcome reaches the handler as what
 * 1 carrying the bean, or as an empty message -1, -12 or -13. parseJson2Loc also sends every
 * parsed fix to StoreMonitorLog under "normal_loc".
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
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/**
 * As a TimerTask, run does the HTTP request and the AMap geocoding synchronously, so both block
 * the thread that executes it.
 */
public class LocNormal extends TimerTask implements LocInterface {

    /**
     * token is needed both by getGPSLoc and by the remote monitor log written in parseJson2Loc.
     */
    private String deviceId, token;
    private Handler handler;
    private Context context;
    private GeocodeSearch geocodeSearch;

    public LocNormal(Context context, String token, Handler handler, String deviceId, GeocodeSearch geocodeSearch) {
        this.context = context;
        this.token = token;
        this.handler = handler;
        this.deviceId = deviceId;
        this.geocodeSearch = geocodeSearch;
    }

    @Override
    public void run() {
        //利用服务器api接口获取位置...
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, token, true);
        int httpCode = result.getStatus();
        String jsonObject = result.getResp();
        // A 200 whose body is too short to hold a fix gets a retry, not an error message.
        if (httpCode == 200) {
            // Any body of three characters or fewer counts as empty, so "{}" and "{ }" both lead
            // to tryAgain.
            if (TextUtils.isEmpty(jsonObject) || TextUtils.equals("{}", jsonObject) || jsonObject.length() <= 3) {
                tryAgain();
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    final LocBean bean = parseJson2Loc(obj);
                    if (bean != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = bean;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (httpCode == -1) {
            tryAgain();
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Single retry with no further attempts: an empty body sends -12, a second -1 status sends
     * -13, any other non-200 status sends -1.
     */
    private void tryAgain() {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, token, true);
        String jsonObject = result.getResp();
        int httpCode = result.getStatus();
        if (httpCode == 200) {
            if (TextUtils.isEmpty(jsonObject) || TextUtils.equals("{}", jsonObject) || jsonObject.length() <= 3) {
                handler.sendEmptyMessage(-12);
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    final LocBean bean = parseJson2Loc(obj);
                    if (bean != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = bean;
                        handler.sendMessage(message);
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
     * Missing keys fall back to optInt 0, optDouble NaN and optString "", so a body without "from"
     * is treated as from 0 and its coordinates are geocoded unchanged.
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
            // Only from == 1 coordinates go through GpsCorrect.transform before lookup; the bean
            // keeps the raw coordinates either way.
            if (from != 1) {
                point = new LatLonPoint(latitude, longitude);
            } else {
                double[] WGSLatLng = new GpsCorrect().transform(latitude, longitude);
                point = new LatLonPoint(WGSLatLng[0], WGSLatLng[1]);
            }
            // Any exception here falls into the empty catch below, leaving the server's addr in
            // place and the search flag unset.
            String address = searchAdr(geocodeSearch, point);
            if (address != null) {
                addr = address;
                bean.setAddress(addr);
                bean.setSearch(true);
            }
        } catch (Exception e) {

        }
        // The raw server object is wrapped as a one-element array for the log; if put fails, null
        // is passed instead.
        JSONArray array = null;
        try {
            array = new JSONArray().put(0, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addr is the geocoded address when the lookup succeeded, otherwise the server's "addr"
        // value.
        StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceId, token, timestamp, addr, "normal_loc", null, null, false, false, array, "normal_loc");
        return bean;
    }

    /**
     * 地址解析
     */
    public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint loc) {

        // AMap query with a 50-metre search radius in its own "autonavi" coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(loc, 50, "autonavi");
        try {
            String addressName = null;
            // A blocking network call; on AMapException the method returns null and the caller
            // keeps the server address.
            RegeocodeAddress address = geocodeSearch.getFromLocation(query);
            addressName = address.getFormatAddress();
            return addressName;
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return null;
    }
}
