/*
 * Represents one push message row and persists it in the pushmsg_table SQLite table. Instances are
 * made only through Builder, which takes the database helper from SQLiteDBHelper.getInstance and
 * the device id at construction, then optional fields through chained calls before build().
 * packData turns the fields into ContentValues and leaves out any field still at its unset
 * sentinel; insert and update both write through it, so an update touches only the supplied
 * columns. delete and the static selectWithQuery work on the same table, while cb and choice live
 * only in memory and never reach the database.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.db.SQLiteDBHelper;

public class PushMessage {
    // 数据库表名
    public static final String TABLE_PUSHMSG = "pushmsg_table";
    /**
     * Column name constants. FROM maps to the column "signal", not "from".
     */
    public static final String ID = "id";
    public static final String DID = "did";
    public static final String DATETIME = "dateTime";
    public static final String LOGID = "logid";
    public static final String TYPE = "type";
    public static final String RANGE = "range";
    public static final String FROM = "signal";
    public static final String ADDRESS = "address";
    public static final String ADDREID = "addressid";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String ISREAD = "isRead";
    public static final String MESSAGE = "message";
    public static final String BATTERY = "battery";
    public static final String TITLE = "title";

    /**
     * The row fields are final and fixed by the builder. Only cb and choice are non-final, and
     * only choice has a setter.
     */
    private final double longitude;
    private final double latitude;
    private final int isRead;
    private final int range;
    private final int from;
    private final int logid;
    private final long dateTime;

    private final String address;//地址
    private final String type;// 推送消息类型
    private final String device_id;// 设备id
    private final String battery;// 电量
    private final String message;
    private final String title;// 标题
    private String cb;
    private boolean choice;//是否选中
    private final SQLiteDBHelper sqliteDBHelper;

    public String getCb() {
        return cb;
    }


    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getRange() {
        return range;
    }

    public int getFrom() {
        return from;
    }

    public int getLogid() {
        return logid;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getDevice_id() { return device_id; }

    public String getBattery() { return battery; }

    public String getMessage() { return message; }

    public String getTitle() {return title;}

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    /**
     * Private so that construction goes through Builder; it copies every builder field, including
     * the database helper.
     */
    private PushMessage(Builder builder) {
        sqliteDBHelper = builder.sqliteDBHelper;
        longitude = builder.longitude;
        latitude = builder.latitude;
        isRead = builder.isRead;
        range = builder.range;
        from = builder.from;
        logid = builder.logid;

        dateTime = builder.dateTime;

        type = builder.type;
        address = builder.address;
        device_id = builder.device_id;
        battery = builder.battery;
        message = builder.message;
        title = builder.title;
        cb = builder.cb;
        choice = builder.choice;
    }

    // builder模式
    public static class Builder {
        /**
         * These defaults are the sentinels packData checks: 0.0 for coordinates, -1 for isRead,
         * range, from and dateTime, and null for strings. logid has no initializer, so it starts
         * at 0, and packData omits it only when it is -1.
         */
        private double longitude = 0.0;
        private double latitude = 0.0;
        private int isRead = -1;
        private int range = -1;
        private int from = -1;
        private int logid;
        private long dateTime = -1;

        private String address;//地址
        private String type;// 消息类型
        private String device_id;// 设备id
        private String battery;// 电量
        private String message;
        private String title;
        private String cb;
        private boolean choice;//是否选中
        private SQLiteDBHelper sqliteDBHelper;

        /**
         * The Context is used only to fetch the database helper. device_id is the one field set
         * here rather than by a chained call, so DID is written whenever it is non-null.
         */
        public Builder(Context context, String device_id) {
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.device_id = device_id;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder isRead(int isRead) {
            this.isRead = isRead;
            return this;
        }

        public Builder dateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder battery(String battery) {
            this.battery = battery;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder range(int range) {
            this.range = range;
            return this;
        }

        public Builder from(int from) {
            this.from = from;
            return this;
        }
        public Builder logid(int logid){
            this.logid = logid;
            return this;
        }
        public Builder cb(String cb){
            this.cb = cb;
            return this;
        }
        public Builder setChoice(boolean choice){
            this.choice = choice;
            return this;
        }
        /**
         * Can be called more than once; each call makes a new PushMessage from the builder's
         * current values.
         */
        public PushMessage build() {
            return new PushMessage(this);
        }

    }

    /**
     * Builds ContentValues from the set fields only. Example: a builder given device id "d1",
     * type("t") and isRead(1) yields did, type, isRead and logid 0, while longitude, latitude,
     * dateTime, range, from and the null strings are absent. Because 0.0 and -1 mean unset, a real
     * coordinate of exactly 0.0 or a value of -1 cannot be written through here.
     */
    public ContentValues packData() {
        ContentValues values = new ContentValues();
        if (longitude != 0.0) {
            values.put(LONGITUDE, longitude);
        }
        if (latitude != 0.0) {
            values.put(LATITUDE, latitude);
        }
        if (dateTime != -1) {
            values.put(DATETIME, dateTime);
        }
        if (type != null) {
            values.put(TYPE, type);
        }

        if (isRead != -1) {
            values.put(ISREAD, isRead);
        }

        if (address != null) {
            values.put(ADDRESS, address);
        }

        if (device_id != null) {
            values.put(DID, device_id);
        }

        if (battery != null) {
            values.put(BATTERY, battery);
        }

        if (message != null) {
            values.put(MESSAGE, message);
        }

        if (title != null) {
            values.put(TITLE, title);
        }

        if (range != -1) {
            values.put(RANGE, range);
        }

        if (from != -1) {
            values.put(FROM, from);
        }

        if (logid != -1){
            values.put(LOGID, logid);
        }
        return values;
    }

    /**
     * Returns the new row ID, or -1 if SQLiteDatabase.insert fails. Columns left out of packData
     * take the table's defaults.
     */
    public long insert() {
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        return db.insert(TABLE_PUSHMSG, null, values);
    }

    /**
     * Changes only the columns present in packData in the matching rows; the count of updated rows
     * is discarded.
     */
    public void update(String whereClause, String[] whereArgs) {
        ContentValues values = packData();
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.update(TABLE_PUSHMSG, values, whereClause, whereArgs);
    }

    /**
     * Uses only the helper, not the message fields. A null whereClause removes every row in the
     * table.
     */
    public void delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
        db.delete(TABLE_PUSHMSG, whereClause, whereArgs);
    }

    /**
     * Opens a readable database and passes selection and order through unchanged, with no
     * grouping. The caller owns the returned Cursor and must close it.
     */
    public static Cursor selectWithQuery(Context context, String[] colums,
                                         String selection, String[] selectArgs, String orderBy) {
        SQLiteDatabase db = SQLiteDBHelper.getInstance(context).getReadableDatabase();
        return db.query(TABLE_PUSHMSG, colums, selection, selectArgs, null, null, orderBy);
    }

    /**
     * Leaves out cb and choice.
     */
    @Override
    public String toString() {
        return "PushMessage [longitude=" + longitude + ", latitude=" + latitude
                + ", isRead=" + isRead + ", range=" + range + ", from=" + from
                + ", logid=" + logid + ", dateTime=" + dateTime + ", address=" + address
                + ", type=" + type + ", device_id=" + device_id
                + ", battery=" + battery + ", message=" + message
                + ", title=" + title + "]";
    }

}
