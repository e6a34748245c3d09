/*
 * Stores bills in a SQLite table through one shared instance. setInfo holds a bean, saveToDB
 * writes it under the given order number, and the two select methods return cursors sorted by
 * number, descending.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.objects.BillInfoBean;

/**
 * Keeps table_bill_info, one row per order number. Set the bill with setInfo, then saveToDB
 * inserts it or updates the row of that number. Rows come back newest first (order numbers start
 * with the time in seconds), so a month's rows stay together.
 */
public class BillInfoDBManager {
    public static final String TABLE_NAME = "table_bill_info";

    private static BillInfoDBManager mInstance;
    private final SQLiteDatabase db;
    private BillInfoBean info;

    private BillInfoDBManager(Context context) {
        db = SQLiteDBHelper.getInstance(context).getWritableDatabase();
    }

    public static synchronized BillInfoDBManager getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new BillInfoDBManager(ctx);
        return mInstance;
    }

    /**
     * The caller gets the open cursor and must close it.
     */
    public Cursor selectByAccount(String account) {
        return db.query(TABLE_NAME, null, "account=?", new String[]{account}, null, null, "no DESC");
    }

    public Cursor selectByPid(String pid) {
        return db.query(TABLE_NAME, null, "pid=?", new String[]{pid}, null, null, "no DESC");
    }

    public synchronized void setInfo(BillInfoBean info) {
        this.info = info;
    }

    /**
     * Writes the bean from the last setInfo; calling it before any setInfo dereferences null.
     */
    public synchronized void saveToDB(String no) {
        ContentValues cv = new ContentValues();
        cv.put("no", no);
        cv.put("pid", info.getPid());
        cv.put("account", info.getAccount());
        cv.put("month", info.getMonth());
        cv.put("date", info.getDate());
        cv.put("state", info.getState());
        cv.put("info", info.getInfo());
        // Updating first and inserting only when no row matched keeps one row per order number.
        if (db.update(TABLE_NAME, cv, "no=?", new String[]{no}) == 0) {
            db.insert(TABLE_NAME, null, cv);
        }
    }
}
