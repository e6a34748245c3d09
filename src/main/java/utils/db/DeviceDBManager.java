/*
 * Stores one row per watch in device_table through a shared instance that also holds a current
 * Device. Callers chain setDev with insert, update, saveData or packDeviceFile, which all read
 * that Device, so setDev must come first and every caller shares the same current Device.
 * getDeviceInfoList turns every row back into a Device with Device.Builder, and delete prunes rows
 * against a fresh device list.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import utils.common.LogUtils;
import utils.objects.Device;

/**
 * Keeps the watches' documents in device_table. setDev chooses the device that insert, update,
 * saveData and packDeviceFile work on.
 */
public class DeviceDBManager {
    public static final String TABLE_NAME = "device_table";

    private static DeviceDBManager mInstance;
    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Null until setDev; the packing and writing methods dereference it.
     */
    private Device dev;

    private DeviceDBManager(Context context) {
        // The application context is kept because the singleton outlives any activity, and it is
        // the context handed to Device.Builder and onFinish.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        db = SQLiteDBHelper.getInstance(this.context).getWritableDatabase();
    }

    public static synchronized DeviceDBManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DeviceDBManager(context);
        return mInstance;
    }

    /**
     * Returns this so that a call can read getInstance(ctx).setDev(d).saveData(id).
     */
    public DeviceDBManager setDev(Device dev) {
        this.dev = dev;
        return this;
    }

    /**
     * The device document as the cloud keeps it; fields that are null are left out.
     */
    public String packDeviceFile() {
        // The keys match the column names used by values(), so the document and the row carry the
        // same fields, minus devID.
        JSONObject json = new JSONObject();
        try {
            json.put("devName", dev.getNameOfKid());
            json.put("birthday", dev.getBirthday());
            json.put("grade", dev.getGrade());
            json.put("sex", dev.getSex());
            json.put("img_r", dev.getReceipt());
            json.put("qr_code", dev.getQrCode());
            json.put("timeFormat", dev.getTimeFormat());
            json.put("sleepTime", dev.getSleepTime());
            json.put("adminacc", dev.getAdmin());
            json.put("cmd_mode", dev.getCmdmode());
            json.put("cmt", dev.getCmdtime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Maps the current Device onto all twelve columns, devID included.
     */
    private ContentValues values() {
        ContentValues cv = new ContentValues();
        cv.put("devID", dev.getDevice_id());
        cv.put("devName", dev.getNameOfKid());
        cv.put("birthday", dev.getBirthday());
        cv.put("grade", dev.getGrade());
        cv.put("sex", dev.getSex());
        cv.put("img_r", dev.getReceipt());
        cv.put("qr_code", dev.getQrCode());
        cv.put("timeFormat", dev.getTimeFormat());
        cv.put("sleepTime", dev.getSleepTime());
        cv.put("adminacc", dev.getAdmin());
        cv.put("cmd_mode", dev.getCmdmode());
        cv.put("cmt", dev.getCmdtime());
        return cv;
    }

    public synchronized void insert() {
        // insert returns the new row id, or -1 when SQLite rejects the row; the value is only
        // logged.
        long ret = db.insert(TABLE_NAME, null, values());
        LogUtils.e("DeviceDBManager", "insert " + ret);
    }

    public synchronized void update(String where, String[] args) {
        // Overwrites every column of each matching row with the current Device, devID included.
        db.update(TABLE_NAME, values(), where, args);
    }

    /**
     * Writes only the given columns and leaves the current Device aside.
     */
    public synchronized void update(ContentValues cv, String where, String[] args) {
        db.update(TABLE_NAME, cv, where, args);
    }

    /**
     * Updates the row of devId, or inserts it when there is none.
     */
    public synchronized void saveData(String devId) {
        // Rows are matched by the devId argument, while the values, devID among them, come from
        // the current Device; when no row is updated, a new row is inserted.
        if (db.update(TABLE_NAME, values(), "devID=?", new String[]{devId}) == 0) {
            insert();
        }
    }

    public synchronized void delByDevID(String devId) {
        db.delete(TABLE_NAME, "devID=?", new String[]{devId});
    }

    /**
     * Deletes the rows of the devices that are no longer in the account's list.
     */
    public synchronized void delete(ArrayList<HashMap<String, String>> devList, String account) {
        // Example: two ids give "devID NOT IN (?,?)" with the ids as arguments. No account
        // condition is added, so every row whose id is missing from the list is deleted.
        StringBuilder where = new StringBuilder("devID NOT IN (");
        String[] args = new String[devList.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = devList.get(i).get("id");
            where.append(i == 0 ? "?" : ",?");
        }
        // An empty list passes a null where clause, which deletes every row; the account is only
        // logged.
        int n = db.delete(TABLE_NAME, args.length == 0 ? null : where.append(")").toString(), args.length == 0 ? null : args);
        LogUtils.e("DeviceDBManager", account + " deleted " + n);
    }

    /**
     * Returns the value from the first matching row, or null when the device has no row.
     */
    private String column(String devId, String column) {
        Cursor c = db.query(TABLE_NAME, new String[]{column}, "devID=?", new String[]{devId}, null, null, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    public synchronized String getChildNickName(String pid) {
        return column(pid, "devName");
    }

    public synchronized String getDeviceQRcode(Context context, String devId) {
        return column(devId, "qr_code");
    }

    /**
     * Reads every stored device, hands each to onReading, then calls onFinish.
     */
    public void getDeviceInfoList(OnDoDeviceDb listener) {
        ArrayList<Device> list = new ArrayList<>();
        // The lock covers only the query, so the listener callbacks run without it and other
        // threads can use the manager meanwhile.
        synchronized (this) {
            Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                list.add(new Device.Builder(context, c.getString(c.getColumnIndex("devID")))
                        .nameOfKid(c.getString(c.getColumnIndex("devName")))
                        .birthday(c.getString(c.getColumnIndex("birthday")))
                        .grade(c.getString(c.getColumnIndex("grade")))
                        .sex(c.getString(c.getColumnIndex("sex")))
                        .receipt(c.getString(c.getColumnIndex("img_r")))
                        .qrCode(c.getString(c.getColumnIndex("qr_code")))
                        .timeFormat(c.getString(c.getColumnIndex("timeFormat")))
                        .sleepTime(c.getString(c.getColumnIndex("sleepTime")))
                        .admin(c.getString(c.getColumnIndex("adminacc")))
                        .cmdmode(c.getString(c.getColumnIndex("cmd_mode")))
                        .cmdtime(c.getString(c.getColumnIndex("cmt")))
                        .build());
            }
            c.close();
        }
        for (Device device : list) {
            listener.onReading(device);
        }
        // onFinish runs once after all onReading calls, on the calling thread, also when the table
        // is empty.
        listener.onFinish(context);
    }

    /**
     * Callbacks for getDeviceInfoList: onReading once per device in query order, then onFinish.
     */
    public interface OnDoDeviceDb {
        void onFinish(Context context);

        void onReading(Device device);
    }
}
