/*
 * Writes one log row to remote_monitor_msg_table. A Builder gathers the device id and the optional
 * fields, build wraps the Builder, and insert or update turns it into ContentValues through
 * packData. The message keeps the Builder itself, so the database helper the Builder fetched is
 * the one used for writing. Only fields that were set reach the row, apart from did and logid.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import utils.db.SQLiteDBHelper;

/**
 * One row of remote_monitor_msg_table, the location and monitor log: a located point, an urgent
 * track or a recording of a device, by command token.
 */
public class RemoteMonitorMessage {
    public static final String TABLE = "remote_monitor_msg_table";

    private final Builder b;

    private RemoteMonitorMessage(Builder builder) {
        b = builder;
    }

    public static class Builder {
        /**
         * Fetched when the Builder is made, so building needs a Context even if the row is never
         * written.
         */
        private final SQLiteDBHelper sqliteDBHelper;
        private final String did;
        private String token;
        /**
         * Stays 0 when logid is never called.
         */
        private int logid;
        private String audioFile;
        /**
         * The value -1 marks dateTime as unset, so a real dateTime of -1 can never be stored.
         */
        private long dateTime = -1;
        private String address;
        private String gpsArray;
        private String receipt;
        private String title;

        public Builder(Context context, String did) {
            sqliteDBHelper = SQLiteDBHelper.getInstance(context);
            this.did = did;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder logid(int logid) {
            this.logid = logid;
            return this;
        }

        public Builder audioFile(String audioFile) {
            this.audioFile = audioFile;
            return this;
        }

        public Builder dateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder gpsArray(String gpsArray) {
            this.gpsArray = gpsArray;
            return this;
        }

        public Builder receipt(String receipt) {
            this.receipt = receipt;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public RemoteMonitorMessage build() {
            return new RemoteMonitorMessage(this);
        }
    }

    /**
     * The values set; unset ones (null, dateTime -1) are left out, so an update keeps them.
     */
    public ContentValues packData() {
        ContentValues values = new ContentValues();
        values.put("did", b.did);
        // did and logid are always written, so an update built without logid sets logid to 0 on
        // every matching row.
        values.put("logid", b.logid);
        if (b.token != null) values.put("tk", b.token);
        if (b.audioFile != null) values.put("audioFile", b.audioFile);
        if (b.dateTime != -1) values.put("dateTime", b.dateTime);
        if (b.address != null) values.put("address", b.address);
        if (b.gpsArray != null) values.put("gpsArray", b.gpsArray);
        if (b.receipt != null) values.put("receipt", b.receipt);
        if (b.title != null) values.put("title", b.title);
        return values;
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an error.
     */
    public long insert() {
        SQLiteDatabase db = b.sqliteDBHelper.getWritableDatabase();
        return db.insert(TABLE, null, packData());
    }

    /**
     * whereClause and whereArgs go straight to SQLiteDatabase.update, where a null clause updates
     * every row. The count of changed rows is dropped.
     */
    public void update(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = b.sqliteDBHelper.getWritableDatabase();
        db.update(TABLE, packData(), whereClause, whereArgs);
    }
}
