/*
 * Stores timeline entries as SQLite rows and later patches them as delivery, upload and listening
 * progress. Each update finds rows by pid plus one other key: the token for recordings, the file
 * name for uploaded clips, and the timestamp plus text for texts. An update therefore only reaches
 * entries whose key was stored. values() holds the changeable columns shared by insert and the
 * updates. read() turns a row back into a TimeLineBean for query and searchFn. A single instance
 * per process holds the writable database.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

/**
 * Keeps the interaction timeline of each watch in table_timeline: texts and clips sent to the
 * watch, and the commands, recordings and messages the cloud lists for it.
 */
public class TimeLineDBManager {
    public static final String TABLE_NAME = "table_timeline";
    public static final String PID = "pid";
    public static final String TEXT = "text_msg";
    public static final String CMD = "cmd";
    public static final String BY = "bywho";
    public static final String TK = "tk";
    public static final String SMS_TK = "sms_tk";
    public static final String FN = "fn";
    public static final String REF = "ref";
    public static final String LEN = "len";
    public static final String TS = "ts";
    /** 1 once the entry reached the cloud or the watch, 0 while it failed or waits. */
    public static final String IS_SEND = "issend";
    /** The delivery state shown under a message, or "1" once a recording was listened to. */
    public static final String IS_READ = "isread";

    private static TimeLineDBManager mInstance;
    private final SQLiteDatabase mDB;

    private TimeLineDBManager(Context context) {
        mDB = SQLiteDBHelper.getInstance(context).getWritableDatabase();
    }

    public static synchronized TimeLineDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TimeLineDBManager(context);
        }
        return mInstance;
    }

    /**
     * Starts from values(bean), so a new row also carries the token, file and status fields, then
     * adds the fixed ones. ts is stored as text, which is why query casts it to integer when
     * comparing and sorting.
     */
    public void insert(String pid, TimeLineBean bean) {
        ContentValues cv = values(bean);
        cv.put(PID, pid);
        cv.put(TEXT, bean.getText());
        cv.put(CMD, bean.getCmd());
        cv.put(BY, bean.getBy());
        cv.put(TS, String.valueOf(bean.getTs()));
        mDB.insert(TABLE_NAME, null, cv);
    }

    /** A recording arrived for the entry of its token: its file, sender and command. */
    public void updateDownloadRcordMessage(String pid, TimeLineBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(FN, bean.getFn());
        cv.put(REF, bean.getRef());
        cv.put(LEN, bean.getLen());
        cv.put(BY, bean.getBy());
        cv.put(CMD, bean.getCmd());
        // A failed send (isSendFailer true) stores 0 and anything else stores 1. read() reverses
        // this by treating 0 as failed.
        cv.put(IS_SEND, bean.isSendFailer() ? 0 : 1);
        // The token is the match key. If no row has it, nothing is written and no row is created.
        mDB.update(TABLE_NAME, cv, PID + "=? and " + TK + "=?", new String[]{pid, String.valueOf(bean.getToken())});
    }

    /** Marks the recording of a token as listened to (or not). */
    public void updateDownloadRcordMessage(String pid, String token, boolean read) {
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, read ? "1" : "0");
        // String.valueOf of a null token gives the text "null", so such a call only matches a row
        // whose tk holds that text.
        mDB.update(TABLE_NAME, cv, PID + "=? and " + TK + "=?", new String[]{pid, String.valueOf(token)});
    }

    /** A clip sent to the watch was uploaded: its tokens, found by its file name. */
    public void updateUploadRcordMessage(String pid, TimeLineBean bean) {
        // Rewrites every column of values(), including IS_READ and IS_SEND, on each row of the pid
        // that has the same file name.
        mDB.update(TABLE_NAME, values(bean), PID + "=? and " + FN + "=?", new String[]{pid, String.valueOf(bean.getFn())});
    }

    /** A text sent to the watch changed state: found by its sender, time and text. */
    public void updateTextMessage(String pid, TimeLineBean bean) {
        // ts must match as insert stored it, the text of the same long, and the text must match
        // exactly. A null text becomes "null" and never matches a row that stored SQL NULL.
        mDB.update(TABLE_NAME, values(bean), PID + "=? and " + TS + "=? and " + TEXT + "=?",
                new String[]{pid, String.valueOf(bean.getTs()), String.valueOf(bean.getText())});
    }

    /** The fields that change after an entry was stored. */
    private static ContentValues values(TimeLineBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(TK, bean.getToken());
        cv.put(SMS_TK, bean.getSmsToken());
        cv.put(FN, bean.getFn());
        cv.put(REF, bean.getRef());
        cv.put(LEN, bean.getLen());
        cv.put(IS_SEND, bean.isSendFailer() ? 0 : 1);
        cv.put(IS_READ, bean.getIsRead());
        return cv;
    }

    /** Deletes the timeline of a watch; the handler, when given, gets -200 or -201. */
    public void clean(String pid, Handler handler) {
        boolean ok;
        try {
            mDB.delete(TABLE_NAME, PID + "=?", new String[]{pid});
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        if (handler != null) {
            // -200 is sent once the delete has returned and -201 if it threw. The exception itself
            // is swallowed, and with a null handler the outcome is lost.
            handler.sendEmptyMessage(ok ? -200 : -201);
        }
    }

    /** The recording stored for a token, or null. */
    public PushMsgBRObject searchFn(String pid, String tk, Context context) {
        // Only the newest row (highest id) for the token is read. Columns not copied to
        // PushMsgBRObject, such as the text and SMS token, are dropped. try-with-resources closes
        // the cursor on both returns.
        try (Cursor c = mDB.query(TABLE_NAME, null, PID + "=? and " + TK + "=?", new String[]{pid, String.valueOf(tk)},
                null, null, "id desc", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            TimeLineBean b = read(c);
            PushMsgBRObject o = new PushMsgBRObject(pid);
            o.setBy(b.getBy());
            o.setCmd(b.getCmd());
            o.setFn(b.getFn());
            o.setLen(b.getLen());
            o.setRef(b.getRef());
            o.setToken(b.getToken());
            o.setTs(b.getTs());
            o.setIsread(b.getIsRead());
            return o;
        }
    }

    /**
     * Up to count entries of a watch older than the time before (all when before is 0), newest
     * first.
     */
    public ArrayList<TimeLineBean> query(String pid, long before, int count) {
        ArrayList<TimeLineBean> list = new ArrayList<>();
        // Example: before 500 with count 20 returns up to 20 rows whose ts is strictly below 500.
        // A row at exactly 500 is left out.
        String where = before > 0 ? PID + "=? and cast(" + TS + " as integer)<?" : PID + "=?";
        String[] args = before > 0 ? new String[]{pid, String.valueOf(before)} : new String[]{pid};
        try (Cursor c = mDB.query(TABLE_NAME, null, where, args, null, null,
                "cast(" + TS + " as integer) desc, id desc", String.valueOf(count))) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    private static TimeLineBean read(Cursor c) {
        TimeLineBean b = new TimeLineBean();
        b.setText(c.getString(c.getColumnIndex(TEXT)));
        b.setCmd(c.getString(c.getColumnIndex(CMD)));
        b.setBy(c.getString(c.getColumnIndex(BY)));
        b.setToken(c.getString(c.getColumnIndex(TK)));
        b.setSmsToken(c.getString(c.getColumnIndex(SMS_TK)));
        b.setFn(c.getString(c.getColumnIndex(FN)));
        b.setRef(c.getString(c.getColumnIndex(REF)));
        b.setLen(c.getString(c.getColumnIndex(LEN)));
        String ts = c.getString(c.getColumnIndex(TS));
        // A NULL ts reads as 0. Text that is not a number makes parseLong throw
        // NumberFormatException.
        b.setTs(ts == null ? 0 : Long.parseLong(ts));
        // Reverses the mapping in values(): 0 means failed or still waiting.
        b.setSendFailer(c.getInt(c.getColumnIndex(IS_SEND)) == 0);
        b.setIsRead(c.getString(c.getColumnIndex(IS_READ)));
        return b;
    }
}
