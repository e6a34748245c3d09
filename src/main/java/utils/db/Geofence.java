/*
 * Saves and reads a watch's safe zones as rows of one SQLite table. A caller fills a GeofenceBean
 * through the Builder's chained setters, and build wraps that bean together with the shared
 * writable database from SQLiteDBHelper. insert writes the bean, matching rows on the pair
 * id_device and geofenceid. The query, delete and execSql methods ignore the bean and use only the
 * database, so a Builder with no setters called is enough for reading.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.GeofenceBean;

/**
 * One row of safe_zone_table, built with Geofence.Builder, and the queries on that table. insert
 * replaces the row of the same device and geofence id.
 */
public class Geofence {
    public static final String TABLE_NAME = "safe_zone_table";

    private final SQLiteDatabase db;
    private final GeofenceBean bean;

    private Geofence(Builder builder) {
        // The database is taken at build time from the SQLiteDBHelper singleton, so the read
        // methods need only a Context and no bean fields.
        db = SQLiteDBHelper.getInstance(builder.context).getWritableDatabase();
        bean = builder.bean;
    }

    public void insert() {
        ContentValues cv = new ContentValues();
        cv.put("id_device", bean.getDevID());
        cv.put("geofenceid", bean.getGeofenceID());
        cv.put("safe_level", bean.getSafeLevel());
        cv.put("addr", bean.getGeofenceAddr());
        cv.put("alias", bean.getGeofenceName());
        cv.put("in_ts", bean.getEnterTime());
        cv.put("out_ts", bean.getLeaveTime());
        cv.put("latitude", bean.getLatitude());
        cv.put("longitude", bean.getLongitude());
        cv.put("radius", bean.getRadius());
        cv.put("days", bean.getWorkDay());
        // Both keys are bound as strings, because selection arguments are always text.
        String[] args = {bean.getDevID(), String.valueOf(bean.getGeofenceID())};
        // An upsert done by hand: update returns how many rows it changed, and a new row is
        // inserted only when that count is 0. If several rows already match, all of them are
        // overwritten. Example: saving zone 3 of a device twice leaves its row holding the second
        // call's values.
        if (db.update(TABLE_NAME, cv, "id_device=? and geofenceid=?", args) == 0) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Pass-through delete: the caller supplies the where clause and its ? arguments. A null where
     * deletes every row of the table. Returns the number of rows removed.
     */
    public int delete(String where, String[] args) {
        return db.delete(TABLE_NAME, where, args);
    }

    /**
     * Runs any statement on the shared database, so it is not limited to this table.
     */
    public void execSql(String sql) {
        db.execSQL(sql);
    }

    public ArrayList<GeofenceBean> queryGeofenceList(String devId) {
        ArrayList<GeofenceBean> list = new ArrayList<>();
        // Rows come back sorted by geofenceid, ascending. A device with no rows yields an empty
        // list, never null.
        Cursor c = db.query(TABLE_NAME, null, "id_device=?", new String[]{devId}, null, null, "geofenceid");
        while (c.moveToNext()) {
            // The devId argument is reused rather than read from the row. The arguments must
            // follow the GeofenceBean constructor's order: id, alias, address, latitude,
            // longitude, enter, leave, days, radius, safe level.
            list.add(new GeofenceBean(devId,
                    c.getInt(c.getColumnIndex("geofenceid")),
                    c.getString(c.getColumnIndex("alias")),
                    c.getString(c.getColumnIndex("addr")),
                    c.getDouble(c.getColumnIndex("latitude")),
                    c.getDouble(c.getColumnIndex("longitude")),
                    c.getInt(c.getColumnIndex("in_ts")),
                    c.getInt(c.getColumnIndex("out_ts")),
                    c.getInt(c.getColumnIndex("days")),
                    c.getInt(c.getColumnIndex("radius")),
                    c.getInt(c.getColumnIndex("safe_level"))));
        }
        c.close();
        return list;
    }

    public boolean isGeofenceNameExists(String devId, String name) {
        Cursor c = db.query(TABLE_NAME, new String[]{"id"}, "id_device=? and alias=?",
                new String[]{devId, name}, null, null, null);
        // Only the count of matches is needed, so just the id column is fetched. The same name
        // used by another device does not count.
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    public static class Builder {
        private final Context context;
        /**
         * One bean per Builder: each setter writes into it, and build hands that same object to
         * the Geofence. A setter called on the Builder after build therefore also changes the
         * built Geofence's data.
         */
        private final GeofenceBean bean = new GeofenceBean();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder devID(String devID) {
            bean.setDevID(devID);
            return this;
        }

        public Builder geofenceID(int id) {
            bean.setGeofenceID(id);
            return this;
        }

        public Builder safeLevel(int level) {
            bean.setSafeLevel(level);
            return this;
        }

        public Builder longitude(double longitude) {
            bean.setLongitude(longitude);
            return this;
        }

        public Builder latitude(double latitude) {
            bean.setLatitude(latitude);
            return this;
        }

        public Builder radius(int radius) {
            bean.setRadius(radius);
            return this;
        }

        public Builder geofenceAddr(String addr) {
            bean.setGeofenceAddr(addr);
            return this;
        }

        public Builder workDay(int days) {
            bean.setWorkDay(days);
            return this;
        }

        public Builder enterTime(int time) {
            bean.setEnterTime(time);
            return this;
        }

        public Builder leaveTime(int time) {
            bean.setLeaveTime(time);
            return this;
        }

        public Builder geofenceName(String name) {
            bean.setGeofenceName(name);
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
