/*
 * Syncs one device's profile between the local device_table and the server, then saves the result
 * and hands a Device to a callback. run first packs the local row into a string and records
 * whether the row exists, then decides whether to contact the server. If it does, it uploads the
 * local data and uses the server reply in its place. Either way the resulting JSON fills the
 * fields, a Device is built, and the row is inserted or updated only when the server was
 * contacted. The process-wide infoDownloadFlag map, keyed by device id, makes later runs with
 * setDataLocal(true) skip the server once a download has succeeded.
 */
package utils.nets;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.SQLiteDBHelper;
import utils.objects.Device;

/**
 * 从服务器获取手表信息
 */
public class DownloadDevRunnable implements Runnable {
    public static final int DOWNLOAD_DEV_INFO = 5;

    private String deviceid;

    private String httpbirthday;
    private String httpdevicename;
    private String grade;
    private String sex;
    private String sleepTime;
    private String timeFormat;
    private String receipt;
    private String qr_code;
    private String admin;
    private Context context;
    private boolean isEmptySim;
    private String cmdmode;
    private String cmdtime;

    public DownloadDevRunnable(Context context, Handler handler, String devid) {
        this.context = context;
        this.deviceid = devid;
        LogUtils.e("deviceid ", devid);
    }

    public DownloadDevRunnable(Context context
            , String devid) {
        this.context = context;
        this.deviceid = devid;
    }

    /**
     * 下载手表信息，并将它更新到本地数据库，
     * 之后通知重设并调用显示到ui接口。
     */
    public void run() {
        // Must run before insert is read below, because the query it makes is what sets insert.
        String sqljson = selectDataFromDevTable();
        LogUtils.e("dev sql select ", sqljson);
        // Evaluated once, before the sync; the same value decides both the upload and the later
        // database write.
        boolean doneServer = isDoneServer();
        if (doneServer) {
            try {
                // The local data is sent as UTF-8 bytes; the reply bytes, if any, replace sqljson.
                CSSResult result = HttpUtils.newInstance(context).
                        syncFromServer(deviceid, deviceid,
                                sqljson.getBytes("UTF-8"), 1);

                byte[] tempbyte = null;
                if (result != null) {
                    tempbyte = (byte[]) result.getResp();
                }

                if (tempbyte != null) {
                    // The map is shared across threads, so the write is synchronized on the map
                    // itself.
                    synchronized (BearApplication.getInstance().
                            infoDownloadFlag) {
                        BearApplication.getInstance().infoDownloadFlag.put(deviceid, true);
                    }
                    // The reply is decoded with the platform default charset. If the reply is
                    // null, sqljson keeps the locally packed data, which is then parsed back into
                    // the fields.
                    sqljson = new String(tempbyte);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Fields absent from the JSON stay null and are passed to the builder as null.
        parseDevInfoJson(sqljson);
        Device dev = new Device.Builder(context, deviceid)
                .birthday(httpbirthday)
                .admin(admin)
                .grade(grade)
                .nameOfKid(httpdevicename)
                .qrCode(qr_code)
                .receipt(receipt)
                .sex(sex)
                .timeFormat(timeFormat)
                .sleepTime(sleepTime)
                .cmdmode(cmdmode)
                .cmdtime(cmdtime)
                .build();
        if (isEmptySim) {
            isEmptySim = false;
        }
        // The receipt is stored only when the JSON supplied img_r.
        if(receipt!=null) SPUtils.storeReceipt(context, deviceid, receipt);
        LogUtils.e("DownloadDevRunnable ", insert + "   " + httpdevicename + " Dev " + dev.toString());
        // This uses the value read before the sync, so a flag set above in this same run does not
        // keep the downloaded data from being saved.
        if (doneServer) {
            // insert is true when device_table had no row for this id, so the first sync inserts
            // and later syncs update by devID.
            if (insert) {
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).insert();
            } else {
                DeviceDBManager.getInstance(context).setDev(dev);
                DeviceDBManager.getInstance(context).
                        update("devID = ?", new String[]{deviceid});
            }
        }

        // info must be set through setOnGetDownLoadDevInfo before run; the callback runs on the
        // thread that executes this Runnable, with or without a server reply.
        info.getDownLoadDevInfo(deviceid, dev);
    }

    /**
     * Receives the built Device after every run.
     */
    private onGetDownLoadDevInfo info;

    public interface onGetDownLoadDevInfo {
        void getDownLoadDevInfo(String iid, Device dev);
    }

    public void setOnGetDownLoadDevInfo(onGetDownLoadDevInfo info) {
        this.info = info;
    }

    /**
     * Set by getDataAccordingToDeviceid: true when no local row exists.
     */
    private boolean insert;

    /**
     * Returns false only when the device's flag is true and setDataLocal(true) was called. A
     * missing flag, a false flag, or dataLocal false all send the request.
     */
    private boolean isDoneServer() {
        Boolean downFlag = BearApplication.getInstance().infoDownloadFlag.get(deviceid);
        if (downFlag == null || downFlag != true || !dataLocal) {
            return true;
        }
        return false;
    }

    /**
     * 解析下载来的 json 数据
     *
     * @param jsonstr 服务的数据内容
     */
    private void parseDevInfoJson(String jsonstr) {
        // Null or empty input leaves every field unchanged.
        if (jsonstr != null && !jsonstr.equals("")) {
            //主要是取出来信息的每个字段，然后做对应的操作
            try {
                JSONObject devinfojson = new JSONObject(jsonstr);
                //生日
                if (devinfojson.has("birthday")) {
                    httpbirthday = devinfojson.getString("birthday");
                }
                if (devinfojson.has("devName")) {
                    httpdevicename = devinfojson.getString("devName");
                }
                if (devinfojson.has("grade")) {
                    grade = devinfojson.getString("grade");
                }
                if (devinfojson.has("sex")) {
                    sex = devinfojson.getString("sex");
                }
                if (devinfojson.has("img_r")) {
                    receipt = devinfojson.getString("img_r");
                }
                if (devinfojson.has("qr_code")) {
                    qr_code = devinfojson.getString("qr_code");
                }
                if (devinfojson.has("timeFormat")) {
                    timeFormat = devinfojson.getString("timeFormat");
                }
                if (devinfojson.has("sleepTime")) {
                    sleepTime = devinfojson.getString("sleepTime");
                }
                if (devinfojson.has("adminacc")) {
                    admin = devinfojson.getString("adminacc");
                }
                if (devinfojson.has("cmd_mode")) {
                    cmdmode = devinfojson.getString("cmd_mode");
                    // cmd_mode must be an integer string; Integer.valueOf throws
                    // NumberFormatException otherwise, and that exception is not the JSONException
                    // caught below.
                    SPUtils.storeDevMode(context,deviceid,Integer.valueOf(cmdmode));
                }
                if (devinfojson.has("cmt")) {
                    cmdtime = devinfojson.getString("cmt");
                    // The mode and mode time are written to preferences during parsing, even when
                    // run later skips the database write.
                    SPUtils.storeDevModeTime(context,deviceid,cmdtime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 解析出来本地表的数据按规定的格式，进行上传。
     *
     * @return 规定的格式字符串。
     */
    private String selectDataFromDevTable() {
        // Stays empty when the device has no local row, so an empty string is uploaded.
        String pkg = "";
        Cursor cursor = getDataAccordingToDeviceid();
        if (cursor.moveToFirst()) {
            // Each row is packed through the shared DeviceDBManager, and pkg keeps only the last
            // row's packed string.
            do {
                int nameIndex = cursor.getColumnIndex("devName");
                String devicename = cursor.getString(nameIndex);
                String birthdaykey = cursor.getString(cursor.getColumnIndex("birthday"));
                String cgrade = cursor.getString(cursor.getColumnIndex("grade"));
                String adminacc = cursor.getString(cursor.getColumnIndex("adminacc"));
                String imgr = cursor.getString(cursor.getColumnIndex("img_r"));
                String csex = cursor.getString(cursor.getColumnIndex("sex"));
                String ctimeFormat = cursor.getString(cursor.getColumnIndex("timeFormat"));
                String cQr_code = cursor.getString(cursor.getColumnIndex("qr_code"));
                String csleepTime = cursor.getString(cursor.getColumnIndex("sleepTime"));
                Device dev = new Device.Builder(context, deviceid)
                        .nameOfKid(devicename)
                        .birthday(birthdaykey)
                        .grade(cgrade)
                        .admin(adminacc)
                        .qrCode(cQr_code)
                        .receipt(imgr)
                        .sex(csex)
                        .timeFormat(ctimeFormat)
                        .sleepTime(csleepTime)
                        .build();
                DeviceDBManager.getInstance(context).setDev(dev);
                pkg = DeviceDBManager.getInstance(context).packDeviceFile();
            } while (cursor.moveToNext());
        }

        // The cursor opened by getDataAccordingToDeviceid is closed here, after iteration.
        cursor.close();
        return pkg;
    }

    /**
     * 获得本地数据库中的相关数据
     *
     * @return 本地表数据
     */
    private Cursor getDataAccordingToDeviceid() {
        String sql = "select * from device_table where devID = ?";
        Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(sql, new String[]{deviceid});
        // Sets the insert flag as a side effect; the caller owns and must close the returned
        // cursor.
        if (cursor.getCount() > 0) {
            insert = false;
        } else {
            insert = true;
        }
        return cursor;
    }

    /**
     * Set by the caller before run; only with true can a previous successful download skip the
     * server.
     */
    private boolean dataLocal;

    public void setDataLocal(boolean data) {
        this.dataLocal = data;
    }
}
