/*
 * Writes and reads pack rows in one SQLite table through a single process-wide instance. setInfo
 * keeps a GoodsBean in a field that values() turns into columns, so insert and update both write
 * whichever pack was set last, and setInfo must come first. The select methods return raw Cursors
 * that the caller has to close.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.objects.GoodsBean;

/**
 * Keeps table_goods_info, the packs last listed by the payment host. Set the pack with setInfo,
 * then insert it or update the row of its code.
 */
public class GoodsInfoDBManager {
    public static final String TABLE_NAME = "table_goods_info";

    private static GoodsInfoDBManager mInstance;
    private final SQLiteDatabase db;
    private GoodsBean info;

    private GoodsInfoDBManager(Context context) {
        db = SQLiteDBHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Created lazily under the class lock. Only the first call's Context is used to open the
     * database; later Contexts are ignored.
     */
    public static synchronized GoodsInfoDBManager getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new GoodsInfoDBManager(ctx);
        return mInstance;
    }

    public Cursor selectWithQuery(Context context, String[] columns, String selection, String[] args, String orderBy) {
        return db.query(TABLE_NAME, columns, selection, args, null, null, orderBy);
    }

    public Cursor selectByCode(String code) {
        return db.query(TABLE_NAME, null, "code=?", new String[]{code}, null, null, null);
    }

    /**
     * setInfo, insert and update are synchronized on the same instance, so setInfo cannot swap the
     * pack while a write is reading it.
     */
    public synchronized void setInfo(GoodsBean info) {
        this.info = info;
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        cv.put("code", info.getCode());
        cv.put("describe", info.getDescribe());
        cv.put("img_fn", info.getImg_fn());
        cv.put("img_ref", info.getImg_ref());
        cv.put("minute", info.getMinute());
        cv.put("name", info.getName());
        cv.put("price", info.getPrice());
        cv.put("month_num", info.getMonth_num());
        cv.put("rec_num", info.getRec_num());
        return cv;
    }

    /**
     * The row is chosen by the code argument, not by the set pack's code. When the two differ, the
     * matched row takes the pack's code.
     */
    public synchronized void update(String code) {
        db.update(TABLE_NAME, values(), "code=?", new String[]{code});
    }

    public synchronized void insert() {
        db.insert(TABLE_NAME, null, values());
    }
}
