/*
 * Saves a pushed location or voice-recording event as a row of remote_monitor_msg_table.
 * storeLocationDataToRemoteMonitor picks a title by command type and drops record events it does
 * not want. storeToDB builds a RemoteMonitorMessage, and checkLocalData, working through the
 * SQLiteDBHelper singleton, decides whether that message is inserted or instead updates the stored
 * row with the same token. The shared instance keeps the context it was first given, which
 * supplies the title strings.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.controller.PushCb;

import org.json.JSONArray;

import utils.common.LogUtils;
import utils.objects.RemoteMonitorMessage;

/*** 接收到新消息的设备的远程监听，保存指定的log信息*/
public class StoreMonitorLog {
    private Context context;
    private static StoreMonitorLog storeMonitorLog;

    public StoreMonitorLog(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized, and only the first context is kept: later calls get the same instance
     * whatever context they pass.
     */
    public static StoreMonitorLog getInstance(Context context) {
        if (storeMonitorLog == null) {
            storeMonitorLog = new StoreMonitorLog(context);
        }
        return storeMonitorLog;
    }


    /**
     * @param did          数据库中的设备表的 id
     * @param token        存储唯一的标识符
     * @param dateTime     发生的时间 时间类型
     * @param address      地址
     * @param logCmd       日志指令，record 类型时需为 record_manifest
     * @param audioFile    录音文件数据
     * @param path_receipt 回执
     * @param isSuccess    未使用
     * @param regsuccess   未使用
     * @param gpsJsonArray gps数据
     * @param cmd_type     指令类型标识 normal_loc、urgent_loc、record 等
     */
    public void storeLocationDataToRemoteMonitor(String did, String token,
                                                 long dateTime, String address,
                                                 String logCmd, String audioFile,
                                                 String path_receipt,
                                                 boolean isSuccess,
                                                 boolean regsuccess,
                                                 JSONArray gpsJsonArray,
                                                 String cmd_type) {
        LogUtils.e("StoreMonitorl", "start");

        String curr_did = did;
        // A null did falls back to the application's current deviceId.
        if (did == null) {
            curr_did = BearApplication.deviceId;//获取这个ID
        }

        LogUtils.e("StoreMonitorl", "cmd_type=" + cmd_type);

        try {
            // valueOf throws for a null or unknown command name. The catch below swallows that and
            // any error raised while storing, so such events are dropped without a log line.
            switch (PushCb.valueOf(cmd_type)) {
                case normal_loc://存储到数据库
                    LogUtils.e("StoreMonitorl", "normal_loc");
                    storeToDB(curr_did, token, null, dateTime, address,
                            gpsJsonArray, null,
                            context.getString(R.string.loc_normal));
                    break;
                case urgent_loc:
                    storeToDB(curr_did, token, null, dateTime, address,
                            gpsJsonArray, null,
                            context.getString(R.string.loc_urgent));
                    break;
                case record:
                    // A record event is stored only when its log command equals record_manifest;
                    // any other record log returns without writing. Only record rows carry the
                    // audio file and the receipt.
                    if (!"record_manifest".equals(logCmd)) {
                        return;
                    }
                    storeToDB(curr_did, token, audioFile, dateTime, address,
                            gpsJsonArray, path_receipt,
                            context.getString(R.string.record));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * @param did        设备表的id
     * @param token      安全标识符
     * @param audioFile  录音文件
     * @param dateTime   发生的时间
     * @param address    地址
     * @param gpsJson    gps信息
     * @param path_receipt 回执
     * @param title      消息标题
     */
    private void storeToDB(String did, String token, String audioFile, long dateTime, String address, JSONArray gpsJson, String path_receipt, String title) {
        // A zero timestamp means the event is not stored at all.
        if (dateTime == 0)
            return;

        String jsonStr = "";
        // A null gpsJson throws here, which leaves jsonStr at its initial empty value for the
        // stored GPS text.
        try {
            jsonStr = gpsJson.toString();
        } catch (Exception e) {
            if (gpsJson != null)
                jsonStr += gpsJson;
        }

        RemoteMonitorMessage listenVoiceMessage = new RemoteMonitorMessage.Builder(context, did)
                .token(token)
                .logid(0)
                .audioFile(audioFile)
                .dateTime(dateTime).address(address).gpsArray(jsonStr)
                .receipt(path_receipt).title(title).build();

        // The update matches on token alone, whereas the existence check also used did, so an
        // update rewrites every row with this token whichever device it belongs to.
        String selection = "tk=?";
        String[] args = {token + ""};

        // Example: the first push with token t and device d inserts a row, and a second push with
        // the same d and t finds that row and updates it instead.
        if (checkLocalData(context, token, did)) {
            listenVoiceMessage.insert();//存储到数据库
        } else {
            listenVoiceMessage.update(selection, args);
        }
    }

    /**
     * 检查本地是否已存在对应设备和标识符的记录
     *
     * @param context
     * @param token
     * @param did
     * @return 本地不存在对应记录时返回true，需要插入
     */
    private boolean checkLocalData(Context context, String token, String did) {
        SQLiteDBHelper entityDB = SQLiteDBHelper.getInstance(context);//获取到单例的一个数据库帮助类
        boolean isInsert = true;
        String sql = "select * from remote_monitor_msg_table where did = ? and tk=?";
        Cursor cursor = entityDB.rawQuery(sql, new String[]{did, token});
        // Any row matching both device and token counts as already stored; only a count of 0
        // leaves isInsert true.
        if ((cursor.getCount() > 0)) {
            isInsert = false;
        }
        cursor.close();

        LogUtils.wtf("getDataRemote  ", " insert " + isInsert);

        return isInsert;
    }
}
