/*
 * Collects location pushes for one session token and uploads them in a batch. A lazily created
 * singleton starts a main-thread timer, and each insertMsg call spawns a thread. That thread
 * fetches the latest fix, reverse-geocodes it, appends the raw JSON to a shared static array and
 * shows the point. The timer first checks 30 s after creation and then every 20 s. Once 90 s have
 * passed since creation, it notifies both command watchers with false and drops the instance and
 * token, so the next getInstance starts a new session. The token, array and start time are static
 * and shared between the main thread and the worker threads.
 */
package linktop.bw.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.StoreMonitorLog;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

public class PushULocCotroller extends PushController {
    /**
     * Set back to null by the timer, which makes the next getInstance begin a fresh session.
     */
    private static PushULocCotroller pushULocCotroller;
    /**
     * Token of the current session. A push carrying a different token discards the collected
     * points.
     */
    private static String tk;
    private static long oldTime;
    /**
     * Raw location responses gathered for the current token, appended to from worker threads.
     */
    private static JSONArray array;
    private static final int starttimer = 0;

    /**
     * Bound to the main looper, so the timer runnables always run on the main thread, whoever
     * sends the message.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == starttimer) {
                // First check runs 30 s after start.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        LogUtils.wtf("starttimer", "time:" + (time - oldTime));
                        // Example: checks run at about 30, 50 and 70 s, where the elapsed time is
                        // under 90000 ms, so each reschedules. At about 90 s, 90000 < 90000 is
                        // false, so the session ends.
                        if (time - oldTime < 1000 * 90) {
                            handler.postDelayed(this, 1000 * 20);
                        } else {
                            LogUtils.wtf("starttimer", "end  oldTime:" + oldTime);
                            // Both watchers are notified with the session token before it is
                            // cleared below.
                            CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
                            CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
                            pushULocCotroller = null;
                            tk = null;
                        }
                    }
                }, 1000 * 30);
            }
        }
    };

    private PushULocCotroller() {
    }


    /**
     * Only the first call of a session sets the start time, starts the timer and resets the token
     * and array. Later calls return the same instance without extending the 90 s window.
     */
    public static PushULocCotroller getInstance() {
        if (pushULocCotroller == null) {
            pushULocCotroller = new PushULocCotroller();
            oldTime = System.currentTimeMillis();
            handler.sendEmptyMessage(starttimer);
            tk = null;
            array = new JSONArray();
        }
        return pushULocCotroller;
    }

    /**
     * Overwritten on each insertMsg call. Worker threads read it when they reach the geocoding
     * step, so they use whatever value was last set.
     */
    private GeocodeSearch geocodeSearch;

    public void insertMsg(Context context, PushMsgContent pushMsgContent, GeocodeSearch geocodeSearch) {
        this.geocodeSearch = geocodeSearch;
        // Each push gets its own thread, so several fetches can overlap and append to the shared
        // array in any order.
        DataThread data = new DataThread(context, pushMsgContent);
        Thread thread = new Thread(data);
        thread.start();

    }


    class DataThread implements Runnable {

        private final Context context;

        private String id;
        private String token;
        private String operation;

        private String time_str = "timestamp";
        private String jingdu_str = "longitude";
        private String weidu_str = "latitude";
        private String signal_str = "from";
        private String range_str = "range";
        private String bat = "battery";

        public DataThread(Context context, PushMsgContent pushMsgContent) {
            this.context = context;
            this.id = pushMsgContent.getId();
            this.token = pushMsgContent.getTk();
            // Runs on the caller's thread before the worker starts. A new or different token
            // starts an empty array for that token.
            if (tk == null || !tk.equals(token)) {
                array = new JSONArray();
            }
            tk = token;
            this.operation = pushMsgContent.getOperation();
            LogUtils.wtf("--------------PushULocCotroller", "DataThread-----------------");
        }

        @Override
        public void run() {
            CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(id, true);
            Integer code = result.getStatus();
            String resp = result.getResp();
            if (200 == code && !TextUtils.isEmpty(resp)) {
                try {
                    JSONObject object = new JSONObject(resp);
                    long timestamp = object.optInt(time_str);
                    int signal = object.optInt(signal_str);
                    int range = object.optInt(range_str);
                    double jingdu = object.optDouble(jingdu_str);
                    double weidu = object.optDouble(weidu_str);
                    String addres = object.optString("addr");
                    int battery = object.optInt(bat);
                    LatLonPoint latLonPoint = null;
                    // Only points whose source is 1 are passed through GpsCorrect before
                    // geocoding. The LocBean keeps the untransformed values either way.
                    if (signal == 1) {
                        GpsCorrect gpsCorrect = new GpsCorrect();
                        double lonLat[] = gpsCorrect.transform(weidu, jingdu);
                        latLonPoint = new LatLonPoint(lonLat[0], lonLat[1]);
                    } else {
                        latLonPoint = new LatLonPoint(weidu, jingdu);
                    }
                    final LocBean locBean = new LocBean(timestamp, jingdu, weidu, battery,
                            addres, signal, range, id);

                    //search for address
                    String searchAdr = searchAdr(geocodeSearch, latLonPoint);
                    // A null result keeps the address the server sent.
                    if (searchAdr != null) {
                        locBean.setAddress(searchAdr);
                        locBean.setSearch(true);
                    }

                    // The untransformed server JSON is collected, not the corrected point or the
                    // geocoded address.
                    array.put(object);

                    // upload the collected points once there are more than three
                    if (array.length() > 3) {
                        StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(id,
                                token, locBean.getTimestamp(), locBean.getAddress(),
                                "gps_loc", null, null, false, true, array, operation);
                    }
                    //------- 定位
                    showMsg(locBean, context, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
