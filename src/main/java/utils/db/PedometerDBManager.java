/*
 * Stores one row of daily step data per device pid and date in table_dailysteps, using write and
 * read handles taken from the shared SQLiteDBHelper singleton when the manager is first built.
 * Callers get the single instance with getInstance. checkSqlDate or getSteps tells whether a date
 * is already stored, which decides between insert and update, and query returns one device's whole
 * history sorted by date. Every where clause matches on the pid and date pair, but nothing here
 * stops two rows from sharing that pair.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.Pedometer;

public class PedometerDBManager {
    public static final String TABLE_NAME = "table_dailysteps";
    public static final String ID = "id";
    public static final String PID = "pid";
    public static final String DATE = "date";
    public static final String DAILY_STEPS = "steps";
    public static final String RANK = "rank";
    public static final String INFO_UPDATE = "isupdate";
    /**
     * 运动数据库不存在当前日期信息
     */
    public static final int DATE_NOT_EXIST = 0;
    /**
     * 运动数据库已存在当前日期信息
     */
    public static final int DATE_EXIST = 1;
    /**
     * Its value 0 is what checkSqlDate returns both for a stored day that has not reached its
     * target and for a day with no row.
     */
    public static final int STEP_NEED_UPDATE = 0;
    /**
     * 运动数据库已存在当前日期信息，并且步数达到目标
     */
    public static final int STEP_FAR_OUT = 1;

    /**
     * Set once by getInstance, which is synchronized so two threads cannot build two managers.
     */
    private static PedometerDBManager mInstance;
    private SQLiteDatabase mDBwrite;
    private SQLiteDatabase mDBRead;

    /**
     * 查询指定pid下面的所有运动信息
     */
    public ArrayList<Pedometer> query(String pid) {
        // No selection is passed, so every row of every device is read in date text order, and the
        // loop below keeps only rows for this pid.
        Cursor c = mDBRead.query(TABLE_NAME, null, null, null, null, null,
                DATE);
        boolean hasNext = c.moveToFirst();
        ArrayList<Pedometer> ret = new ArrayList<Pedometer>();
        // 获取列索引
        int pidIndex = c.getColumnIndex(PID);
        int dateIndex = c.getColumnIndex(DATE);
        int stepIndex = c.getColumnIndex(DAILY_STEPS);
        int rankIndex = c.getColumnIndex(RANK);
        int unInform = c.getColumnIndex(INFO_UPDATE);
        // A do-while still handles an empty cursor: hasNext is false, the body adds nothing, and
        // the condition ends the loop after one pass. pid must not be null once any row exists,
        // since equals is called on it.
        do {
            if (hasNext && pid.equals(c.getString(pidIndex))) {
                String date = c.getString(dateIndex);
                int steps = c.getInt(stepIndex);
                int rank = c.getInt(rankIndex);
                int isUpdate = c.getInt(unInform);
                ret.add(new Pedometer(date, steps, rank, isUpdate));
            }
        } while (hasNext && (hasNext = c.moveToNext()));

        c.close();
        return ret;
    }

    /**
     * 获取指定日期的运动信息
     *
     * @param pid：设备pid
     * @param date：当天日期
     * @return；若成功则返回对应的步数，失败返回-1
     */
    public int getSteps(String pid, String date) {
        Cursor c = mDBRead.rawQuery(
                "select * from " + TABLE_NAME + " where date=? and pid=?",
                new String[]{String.valueOf(date), String.valueOf(pid)});
        int user_steps = -1;
        // Only the first matching row is read. If several rows share the pid and date the rest are
        // ignored, and with no row the result stays -1.
        if (c.getCount() >= 1 && c.moveToFirst()) {
            user_steps = c.getInt(c.getColumnIndex(DAILY_STEPS));
        }

        c.close();
        return user_steps;
    }

    /**
     * 检测当前选定的日期在数据库中的状态
     *
     * @param pid：当前设备酷宠的pid
     * @param date：当前选定的日期
     * @return：1标识目标步数已经完成的状态；0标识目标步数未完成的状态，或sqlite中不存在当前日期的信息；其他情况返回-1
     */
    public int checkSqlDate(String pid, String date) {
        Cursor c = mDBRead.rawQuery(
                "select * from " + TABLE_NAME + " where date=? and pid=?",
                new String[]{String.valueOf(date), String.valueOf(pid)});
        int row = c.getCount();
        String currDate = "";
        int isUpdate = -1;
        // When no row matches, isUpdate and currDate both keep their initial values, which the
        // checks below use to detect a missing day.
        if (row >= 1 && c.moveToFirst()) {
            currDate = c.getString(c.getColumnIndex(DATE));
            isUpdate = c.getInt(c.getColumnIndex(INFO_UPDATE));
        }

        int ret = -1;

        // Example: a stored row with isupdate 1 returns 1, a row with 0 returns 0, no row returns
        // 0, and a stored row holding any other number, such as 2, returns -1.
        if (isUpdate == 1) { // 状态1，目标步数已经完成
            ret = 1;
        } else if (isUpdate == 0) { // 状态0，目标步数未完成
            ret = 0;
        } else if ("".equals(currDate) && isUpdate == -1) { // 数据库中不存在当前日期的信息
            ret = 0;
        }

        c.close();
        return ret;
    }

    /**
     * 插入指定的运动信息
     *
     * @param pid：设备pid
     * @param p：对应日期上面的步数信息
     */
    public void insert(String pid, Pedometer p) {
        ContentValues cv = new ContentValues();
        cv.put(PedometerDBManager.PID, pid);
        cv.put(PedometerDBManager.DATE, p.getDate());
        cv.put(PedometerDBManager.DAILY_STEPS, p.getSteps());
        cv.put(PedometerDBManager.RANK, p.getRank());
        cv.put(PedometerDBManager.INFO_UPDATE, p.getInfoUpdate());
        // A new row is added even if one for this pid and date already exists, so avoiding
        // duplicates is up to the caller.
        mDBwrite.insert(TABLE_NAME, null, cv);
    }

    /**
     * 更新指定的运动信息
     *
     * @param pid：对应宠物的id
     * @param p：对应的Pedometer信息，作为更新表的数据源
     * @param isRankUpdate：只有在本地更新rank的时候，才会使对应值生效，否则保持当前数值不变
     */
    public void update(String pid, Pedometer p, boolean isRankUpdate) {
        ContentValues cv = new ContentValues();
        cv.put(PedometerDBManager.DAILY_STEPS, p.getSteps());
        // When false, rank is left out of the values, so the stored rank is kept while steps and
        // isupdate are overwritten.
        if (isRankUpdate == true) {
            cv.put(PedometerDBManager.RANK, p.getRank());
        }
        cv.put(PedometerDBManager.INFO_UPDATE, p.getInfoUpdate());
        // Changes every row with this pid and date; if none exists, nothing is written and no row
        // is created.
        mDBwrite
                .update(TABLE_NAME, cv, PedometerDBManager.PID + "=? and "
                                + PedometerDBManager.DATE + "=?",
                        new String[]{pid, p.getDate()});
    }

    /**
     * 删除指定表中的信息
     *
     * @param pid
     * @param p
     */
    public void delete(String pid, Pedometer p) {
        mDBwrite.delete(TABLE_NAME, PID + "=? and " + DATE + "=?", new String[]{
                pid, p.getDate()});
    }

    /**
     * 解除绑定的时候，需要清除sqlite中的表内信息
     *
     * @param pid：对应store的pid
     */
    public void removeDbInfoByPid(String pid) {
        // Removes all of the device's days in one statement, whereas delete removes a single date.
        mDBwrite.delete(TABLE_NAME, PID + "=?", new String[]{pid});
    }

    /**
     * The handles are set only when the helper is non-null, and both come from that same helper.
     */
    private PedometerDBManager(Context context) {
        SQLiteDBHelper db = SQLiteDBHelper.getInstance(context);
        if (db != null) {
            mDBwrite = db.getWritableDatabase();
            mDBRead = db.getReadableDatabase();
        }
    }

    public static synchronized PedometerDBManager getInstance(Context ctx) {
        if (mInstance == null)
            mInstance = new PedometerDBManager(ctx);
        return mInstance;
    }

}
