/*
 * Builds the message-centre list for the current device in the background and hands it to a
 * Handler. doInBackground first pulls event records from the server and enriches each new one with
 * a GPS lookup. It stores each of them through PushMessage.insert and marks its cb key in
 * SharedPreferences, then reads every stored row for the device back out of pushmsg_table.
 * onPostExecute sends DATA_EMPTY or DATA_FINISH_LOAD with that list. The network step has to
 * finish before the database read, because the list handed on comes only from the database.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.PushMessage;

public class LogsSysMesTask extends AsyncTask<String, Void, ArrayList<PushMessage>> {

    /**
     * Message.what codes for the Handler: DATA_FINISH_LOAD carries the list in obj, while
     * DATA_EMPTY carries nothing.
     */
    public static final int DATA_EMPTY = 12;
    public static final int DATA_FINISH_LOAD = 13;
    /**
     * Copied from BearApplication.deviceId at the start of doInBackground, then used for both
     * server calls and for every PushMessage built.
     */
    private String currentDeviceId;

    private Context mContext;
    /**
     * JSON field names read from the GPS lookup response in getDataFromInternet.
     */
    private String time_str = "timestamp";
    private String jingdu_str = "longitude";
    private String weidu_str = "latitude";
    private String signal_str = "from";
    private String range_str = "range";
    private String bat = "battery";
    private Handler mHandler;

    public LogsSysMesTask(Context context, Handler mHandler) {
        this.mContext = context;
        this.mHandler = mHandler;


    }

    @Override
    protected ArrayList<PushMessage> doInBackground(String... strings) {
        // Must be set before getDataFromInternet runs, since that method passes it to both server
        // requests.
        currentDeviceId = BearApplication.deviceId;
        // 网络数据先写入本地数据库，再统一从数据库读取
        getDataFromInternet();
        return getFromDatabase();
    }

    @Override
    protected void onPostExecute(ArrayList<PushMessage> result) {
        super.onPostExecute(result);
        // result is not null here, because getFromDatabase returns an empty list rather than null
        // when no rows match.
        LogUtils.e("", "LSMT结果: " + result.size());
        Message message = new Message();
        // Runs on the main thread. An empty list is reported only as a what code, so receivers
        // should not read obj for DATA_EMPTY.
        if (result.size() == 0) {
            message.what = DATA_EMPTY;
        } else {
            message.what = DATA_FINISH_LOAD;
            message.obj = result;
        }
        mHandler.sendMessage(message);
    }

    /**
     * 获取本地数据
     */
    private ArrayList<PushMessage> getFromDatabase() {
        // Rows come newest first, and a "date" entry is added before the first row of each new
        // date. Example: rows dated day 2, day 2, day 1 give date(day 2), content, content,
        // date(day 1), content.
        final ArrayList<PushMessage> data = new ArrayList<>();

        SQLiteDBHelper sqLiteDBHelper = SQLiteDBHelper.getInstance(mContext);
        Cursor sqLiteDatabase = sqLiteDBHelper.rawQuery("select * from pushmsg_table where did = ? order by dateTime desc", new String[]{BearApplication.deviceId});
        // An empty cursor must return early, because the do-while below reads the current row
        // before it checks moveToNext.
        if (sqLiteDatabase.getCount() == 0) {
            sqLiteDatabase.close();
            return data;
        }
        LogUtils.e("消息中心长度", sqLiteDatabase.getCount() + " ");
        sqLiteDatabase.moveToFirst();
        // Starts empty so that the first row's date always differs and gets a header.
        String lastMeeeageDateMark = "";
        do {
            // Column names must match pushmsg_table; the lookups repeat for each row but give the
            // same indexes.
            int titleIndex = sqLiteDatabase.getColumnIndex("title");
            int messageIndex = sqLiteDatabase.getColumnIndex("message");
            int dateTimeIndex = sqLiteDatabase.getColumnIndex("dateTime");
            int latitudeIndex = sqLiteDatabase.getColumnIndex("latitude");
            int longitudeIndex = sqLiteDatabase.getColumnIndex("longitude");
            int rangeIndex = sqLiteDatabase.getColumnIndex("range");
            int signalIndex = sqLiteDatabase.getColumnIndex("signal");
            String title = sqLiteDatabase.getString(titleIndex);
            String message = sqLiteDatabase.getString(messageIndex);
            long dateTime = sqLiteDatabase.getLong(dateTimeIndex);
            double latitude = sqLiteDatabase.getDouble(latitudeIndex);
            double longitude = sqLiteDatabase.getDouble(longitudeIndex);
            int range = sqLiteDatabase.getInt(rangeIndex);
            int signal = sqLiteDatabase.getInt(signalIndex);
            String dateMark = ConvertUtil.convertToDate(dateTime);
            if (!dateMark.equals(lastMeeeageDateMark)) {
                //日期改变
                PushMessage.Builder messageDateT = new PushMessage.Builder(mContext, currentDeviceId);
                messageDateT.type("date");
                messageDateT.dateTime(dateTime);
                data.add(messageDateT.build());
            }
            PushMessage.Builder messageContent = new PushMessage.Builder(mContext, currentDeviceId);
            messageContent.type("content");
            messageContent.title(title);
            messageContent.message(message);
            messageContent.latitude(latitude);
            messageContent.longitude(longitude);
            messageContent.range(range);
            messageContent.from(signal);
            messageContent.dateTime(dateTime);
            data.add(messageContent.build());
            // Remembers this row's date, so the next row gets a header only when its date differs.
            lastMeeeageDateMark = ConvertUtil.convertToDate(dateTime);

        } while (sqLiteDatabase.moveToNext());
        sqLiteDatabase.close();
        return data;
    }


    /**
     * 获取网络上的数据
     */
    private ArrayList<PushMessage> getDataFromInternet() {
        ArrayList<PushMessage> crtDataList = new ArrayList<>();
        CSSResult szEvents = HttpUtils.newInstance(mContext).getSZEvents(currentDeviceId, true);
        // Any status other than 200 skips the whole fetch, and the task then shows only what is
        // already stored.
        if ((Integer) szEvents.getStatus() == 200) {
            LogUtils.e("szEvents", szEvents.getResp() + " ");
            try {
                JSONArray responseJson = new JSONArray((String) szEvents.getResp());
                LogUtils.e("szEvents", responseJson.length() + " ");
                // Walks the response array from its last element to its first.
                for (int i = responseJson.length() - 1; i >= 0; i--) {
                    JSONObject itemJson = responseJson.getJSONObject(i);
                    String cb = itemJson.optString("cb");
                    String desc = itemJson.optString("desc");
                    // cb is split on ':'. For a cb of the form a:b:c, the event type is b and the
                    // key sent to the GPS lookup is c, while the full cb string is the
                    // de-duplication key.
                    String cb_event = cb.split(":")[1];
                    String oldCb = cb.split(":")[2];

                    // 已保存过的推送跳过
                    if (isPushMsgExist(cb)) {
                        continue;
                    }


                    //获取Gps地址
                    CSSResult seer = HttpUtils.newInstance(mContext).getGPSLoc(currentDeviceId, oldCb, true);
                    // If the GPS lookup does not return 200, the event is not marked and is tried
                    // again on the next run.
                    if (((Integer) seer.getStatus()).intValue() == 200) {
                        JSONObject ObjectSeer = new JSONObject((String) seer.getResp());
                        int from = ObjectSeer.getInt(signal_str);
                        int timestamp = ObjectSeer.getInt(time_str);
                        int range = ObjectSeer.getInt(range_str);
                        double longitude1 = ObjectSeer.getDouble(jingdu_str);
                        double latitude = ObjectSeer.getDouble(weidu_str);
                        // A missing field throws JSONException, which ends the loop for all
                        // remaining items; items inserted earlier stay stored.
                        int battery = ObjectSeer.getInt(bat);
                        String addr = ObjectSeer.getString("addr");

                        // Known event types get a fixed title. Any other type leaves the title
                        // unset, but the rest of the record is still built and stored.
                        PushMessage.Builder pushMessage = new PushMessage.Builder(mContext, currentDeviceId);
                        pushMessage.type("content");
                        // 根据事件类型设置标题
                        if (cb_event.equals("arrive")) {
                            pushMessage.title("到达提醒");
                        } else if (cb_event.equals("low_bat")) {
                            pushMessage.title("低电量提醒");

                        } else if (cb_event.equals("unk_zone_stay")) {
                            pushMessage.title("陌生区域停留");

                        } else if (cb_event.equals("unk_zone_move")) {
                            pushMessage.title("陌生区域移动");

                        } else if (cb_event.equals("leave")) {
                            pushMessage.title("离开提醒");

                        } else if (cb_event.equals("attend_loc")) {
                            pushMessage.title("考勤提醒");
                        }
                        pushMessage.message(desc);
                        pushMessage.address(addr);
                        // A battery value of -1 is stored as null instead of as a number.
                        if (battery == -1) {

                            pushMessage.battery(null);
                        } else {
                            pushMessage.battery("" + battery);
                        }
                        pushMessage.dateTime(timestamp);
                        pushMessage.latitude(latitude);
                        pushMessage.longitude(longitude1);
                        pushMessage.from(from);
                        pushMessage.range(range);
                        PushMessage pushMsg = pushMessage.build();
                        // The cb is marked only when insert returns an id other than -1, so a
                        // failed insert is retried on a later run.
                        long id = pushMsg.insert();
                        if (id != -1) {
                            storePushMsgCB(cb);
                        }
                        LogUtils.e("dataContainer  ", pushMsg.toString() + "    " + ((String) seer.getResp()));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return crtDataList;
    }

    // 该推送是否已保存过
    private boolean isPushMsgExist(String cb) {
        // Marks live in the "PUSH_TOKEN" preferences file as one boolean per cb string; an absent
        // key reads as false.
        SharedPreferences sp = mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
        return sp.getBoolean(cb, false);
    }

    //将cb用于存储
    private void storePushMsgCB(String cb) {
        SharedPreferences sp = mContext.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE);
        // commit writes synchronously, which is acceptable here because it is only reached from
        // doInBackground.
        sp.edit().putBoolean(cb, true).commit();
    }
}
