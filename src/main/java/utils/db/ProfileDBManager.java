/*
 * Keeps one device's profile (vip, iot and cmd numbers plus tel and tid text) in table_profile,
 * keyed by pid. updateDB is the write entry point: it looks up the pid through the read handle and
 * then calls the private update or insert, so writes made through it leave one row per pid. query
 * turns the first matching row into a ProfileBean, or returns null when the pid has no row. Both
 * database handles come from the shared SQLiteDBHelper.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.common.LogUtils;
import utils.objects.ProfileBean;

/**
 * 用来管理档案信息的sqlite信息管理器
 */
public class ProfileDBManager {

    public static final String TABLE_NAME = "table_profile";

    public static final String PID = "pid";
    public static final String VIP = "vip";
    public static final String IOT = "iot";
    public static final String CMD = "cmd";
    public static final String TEL = "tel";
    public static final String TID = "tid";
    public static final String ID = "id";

    private static ProfileDBManager mInstance;
    private SQLiteDatabase mDBwrite;
    private SQLiteDatabase mDBRead;

    /**
     * 获取对应设备的个人档案信息
     *
     * @param pid：当前设备的pid
     */
    public synchronized ProfileBean query(String pid) {
        Cursor c = mDBRead.rawQuery("select * from " + TABLE_NAME + " where "
                + PID + "=?", new String[]{String.valueOf(pid)});
        ProfileBean bean = null;
        // Column indexes are looked up only once rows exist, and with several rows for a pid only
        // the first fills the bean.
        if (c.getCount() != 0) {
            bean = new ProfileBean();
            int vipIndex = c.getColumnIndex(VIP);
            int iotIndex = c.getColumnIndex(IOT);
            int cmdIndex = c.getColumnIndex(CMD);
            int telIndex = c.getColumnIndex(TEL);
            int tidIndex = c.getColumnIndex(TID);
            if (c.moveToFirst()) {
                int vip = c.getInt(vipIndex);
                int iot = c.getInt(iotIndex);
                int cmd = c.getInt(cmdIndex);
                String tel = c.getString(telIndex);
                String tid = c.getString(tidIndex);

                bean.setPid(pid);
                bean.setVip(vip);
                bean.setIot(iot);
                bean.setCmd(cmd);
                bean.setTel(tel);
                bean.setTid(tid);
            }// 向其中填入数据，否则为无效的空结果
        }
        // 如果没有查询到相应的档案信息，返回null
        c.close();
        return bean;
    }

    /**
     * 在每次更新bean的时候，需要调用此方法来更新sqlite中的档案信息
     *
     * @param pcb:待更新的档案信息 1.查询current的表中是否存在pid字段 2.如果存在调用update，否则调用insert
     */
    public void updateDB(ProfileBean pcb) {
        // getPid and toString are called on pcb before anything else, so pcb must not be null.
        LogUtils.wtf(
                "updateDB",
                "pid:" + pcb.getPid() + "/" + pcb.toString());
        String pid = pcb.getPid();
        // 查询指定设备的相应档案信息
        Cursor c = mDBRead.rawQuery("select * from " + TABLE_NAME + " where "
                + PID + "=?", new String[]{String.valueOf(pid)});
        // The cursor serves only as an existence test; none of its rows are read.
        if (c.getCount() != 0) {
            update(pcb);
        } else {
            // 如果查询到的表中没有找到对应的条目信息，那么需要调用insert将其写入表中。
            insert(pcb);
        }
        c.close();
    }

    /**
     * 更新当前的设备档案信息
     *
     * @param pcb：数据源
     */
    private void update(ProfileBean pcb) {
        // Rewrites every column except pid for the existing row.
        ContentValues cv = new ContentValues();
        cv.put(VIP, pcb.getVip());
        cv.put(IOT, pcb.getIot());
        cv.put(CMD, pcb.getCmd());
        cv.put(TEL, pcb.getTel());
        cv.put(TID, pcb.getTid());

        // Applies to every row with this pid and returns how many rows changed, a count that is
        // only logged.
        int ret = mDBwrite.update(TABLE_NAME, cv, PID + "=?",
                new String[]{pcb.getPid()});
        LogUtils.wtf("ProfileDB - update()", "update--" + ret);
    }

    /**
     * 向当前的档案表中插入新的条目信息
     *
     * @param pcb
     */
    private void insert(ProfileBean pcb) {
        ContentValues cv = new ContentValues();
        cv.put(PID, pcb.getPid());
        cv.put(VIP, pcb.getVip());
        cv.put(IOT, pcb.getIot());
        cv.put(CMD, pcb.getCmd());
        cv.put(TEL, pcb.getTel());
        cv.put(TID, pcb.getTid());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; the value is
        // only logged.
        long ret = mDBwrite.insert(TABLE_NAME, null, cv);
        LogUtils.wtf("ProfileDB - insert()", "insert--" + ret);
    }

    /**
     * Calling this constructor directly gives a manager separate from the getInstance one, though
     * both use the same helper singleton.
     */
    public ProfileDBManager(Context context) {
        SQLiteDBHelper db = SQLiteDBHelper.getInstance(context);
        if (db != null) {
            mDBwrite = db.getWritableDatabase();
            mDBRead = db.getReadableDatabase();
        }
    }

    public static synchronized ProfileDBManager getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new ProfileDBManager(ctx);
        return mInstance;
    }

}
