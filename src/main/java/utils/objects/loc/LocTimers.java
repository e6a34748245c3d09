/*
 * Timer task that fetches a device's position without a token, builds a LocBean that also carries
 * the server's "cmd" value, and posts it to a Handler as what -77. run makes one request and falls
 * back to one tryAgain on a near-empty body or a -1 status; failures map to empty messages -1, -12
 * or -13. Addresses come from AMap reverse geocoding via searchAdr, and nothing is written to the
 * remote monitor log.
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

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.GpsCorrect;
import utils.nets.HttpUtils;
import utils.objects.LocBean;

/**
 * run performs the HTTP request and geocoding synchronously on the thread executing this task.
 */
public class LocTimers extends TimerTask implements LocInterface {

    private String deviceId;
    private Handler handler;
    private Context context;
    private GeocodeSearch geocodeSearch;

    public LocTimers(Context context, Handler handler, String deviceId, GeocodeSearch geocodeSearch) {
        this.context = context;
        this.handler = handler;
        this.deviceId = deviceId;
        this.geocodeSearch = geocodeSearch;
    }

    @Override
    public void run() {
        //利用服务器api接口获取位置...
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        int httpCode = result.getStatus();
        String jsonObject = result.getResp();
        // A 200 with three or fewer characters, such as "{}", is retried once instead of reported.
        if (httpCode == 200) {
            if (TextUtils.isEmpty(jsonObject) || TextUtils.equals("{}", jsonObject) || jsonObject.length() <= 3) {
                tryAgain();
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    if (parseJson2Loc(obj) != null) {
                        Message message = new Message();
                        message.what = -77;
                        message.obj = parseJson2Loc(obj);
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
     * Absent keys become 0, NaN or "", and a missing "cmd" becomes "" through the explicit
     * default.
     */
    public LocBean parseJson2Loc(JSONObject object) {
        int timestamp = object.optInt("timestamp");
        int from = object.optInt("from");
        int radius = object.optInt("range");
        double longitude = object.optDouble("longitude");
        double latitude = object.optDouble("latitude");
        String addr = object.optString("addr");
        int battery = object.optInt("battery");
        String cmd = object.optString("cmd", "");
        LocBean bean = new LocBean(timestamp, longitude, latitude, battery, addr, from, radius, deviceId, cmd);
        try {
            LatLonPoint point;
            // Coordinates with from == 1 go through GpsCorrect.transform before lookup; the bean
            // stores the raw values.
            if (from != 1) {
                point = new LatLonPoint(latitude, longitude);
            } else {
                double[] WGSLatLng = new GpsCorrect().transform(latitude, longitude);
                point = new LatLonPoint(WGSLatLng[0], WGSLatLng[1]);
            }
            String address = searchAdr(geocodeSearch, point);
            // A null lookup keeps the server address and leaves the search flag unset; exceptions
            // are swallowed by the empty catch.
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
     * One retry only: an empty body sends -12, another -1 status sends -13, any other failure
     * sends -1.
     */
    private void tryAgain() {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(deviceId, true);
        String jsonObject = result.getResp();
        int httpCode = result.getStatus();
        if (httpCode == 200) {
            if (TextUtils.isEmpty(jsonObject) || TextUtils.equals("{}", jsonObject) || jsonObject.length() <= 3) {
                handler.sendEmptyMessage(-12);
            } else {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    if (parseJson2Loc(obj) != null) {
                        Message message = new Message();
                        message.what = -77;
                        message.obj = parseJson2Loc(obj);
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
     * 地址解析
     */
    public String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint loc) {

        // 50-metre AMap query in the "autonavi" coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(loc, 50, "autonavi");
        try {
            String addressName = null;
            // Blocks on the network; an AMapException yields null so the server address stands.
            RegeocodeAddress address = geocodeSearch.getFromLocation(query);
            addressName = address.getFormatAddress();
            return addressName;
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return null;
    }
}
