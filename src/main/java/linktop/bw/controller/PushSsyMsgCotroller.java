/*
 * Runs as a Runnable that turns one system push into a stored, shown alert. It maps the push
 * operation to a title and replaces the device id in the description with the kid's name. It then
 * fetches the latest GPS fix over HTTP on the calling thread and builds a PushMessage from it.
 * Only after the insert succeeds does it save the push callback and call the inherited showSysMsg.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.HttpUtils;
import utils.objects.LocBean;
import utils.objects.PushMessage;
import utils.objects.PushMsgContent;

public class PushSsyMsgCotroller extends PushController implements Runnable {

    private final Context context;
    private final PushMsgContent pushMsgContent;

    private String cmd;
    private String cb;

    private String id;
    private String tk;


    /**
     * JSON keys read from the location response. PushULocCotroller reads the same keys.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";

    public PushSsyMsgCotroller(Context context, PushMsgContent pushMsgContent) {
        this.context = context;
        this.pushMsgContent = pushMsgContent;
        this.cmd = pushMsgContent.getOperation();
        this.cb = pushMsgContent.getCb();

        this.id = pushMsgContent.getId();
        this.tk = pushMsgContent.getTk();

    }

    @Override
    public void run() {
        // Title stays null for any operation not listed below, and that null is passed on to the
        // builder and to showSysMsg.
        String title = null;
        // Appending "" turns a null description into the text "null", so the replace call below
        // cannot fail on it.
        String des = pushMsgContent.getDes() + "";
        // The operation must be non-null, because equals is called on it directly.
        if (this.cmd.equals("arrive")) {
            title = "到达提醒";
        } else if (this.cmd.equals("low_bat")) {
            title = "低电量提醒";
        } else if (this.cmd.equals("unk_zone_stay")) {
            title = "陌生区域停留";
        } else if (this.cmd.equals("unk_zone_move")) {
            title = "陌生区域移动";
        } else if (this.cmd.equals("leave")) {
            title = "离开提醒";
        } else if (this.cmd.equals("attend_loc")) {
            title = "考勤提醒";
            // An attendance push replaces the server description entirely.
            des = "考勤成功";
        }
        String myname = BearApplication.getInstance().getNameOfkid(context, id);
        des = des.replace(id, myname);

        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(id, tk, true);
        Integer code = result.getStatus();
        String resp = result.getResp();
        // Comparing with 200 unboxes the status, so a null status would throw. A non-200 status or
        // an empty body stores and shows nothing.
        if (code == 200 && !TextUtils.isEmpty(resp)) {
            try {
                JSONObject object = new JSONObject(resp);
                // A missing key yields 0 from optInt, NaN from optDouble and "" from optString.
                // The timestamp is read as an int and then widened to long.
                long timestamp = object.optInt(time_str);
                int signal = object.optInt(signal_str);
                int range = object.optInt(range_str);
                double jingdu = object.optDouble(jingdu_str);
                double weidu = object.optDouble(weidu_str);
                String addres = object.optString("addr");
                int battery = object.optInt(bat);
                final LocBean locBean = new LocBean(timestamp, jingdu, weidu, battery,
                        addres, signal, range, id);
                PushMessage.Builder builder = new PushMessage.Builder(context, id);
                builder.title(title);
                builder.message(des);
                builder.address(addres);
                // A battery of -1 is stored as no value, but a missing key gives 0, which is
                // stored as "0".
                if (battery == -1) {
                    builder.battery(null);
                } else {
                    builder.battery(battery + "");
                }
                builder.dateTime(timestamp);
                builder.latitude(weidu);
                builder.longitude(jingdu);
                builder.from(signal);
                builder.range(range);
                PushMessage pushMessage = builder.build();
                long insertPush = pushMessage.insert();
                // The callback is saved and the alert shown only when the insert returns a row
                // other than -1. A failed insert leaves the previously saved callback in place.
                if (insertPush != -1) {
                    SPUtils.putPushCB(context, cb);
                    // ------- 定位
                    showSysMsg(id, locBean, title, des, context);
                } else {
                    LogUtils.e("PushSsyMsgCotroller", "fail insert");
                }
            } catch (JSONException e) {
                // A malformed response is only printed; nothing is stored.
                e.printStackTrace();
            }
        }
    }

}
