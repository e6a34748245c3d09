/*
 * Builds a GetDataReturnBean for one day of the current device. getDataFrom parses the date into a
 * start second and checks table_store. Only when the day is not marked stored does it need a
 * network: it downloads the list, and store replaces that day's rows in loc_his_table inside a
 * transaction. read then loads the rows in time order from the database on both paths. Each
 * failure path sends its code to the handler and returns null.
 */
package utils.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amap.api.maps.model.LatLng;
import com.zendatro.API.CSSResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import linktop.bw.activity.BearApplication;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.HttpUtils;

/**
 * Loads one day's points of the current watch: from loc_his_table when the day is stored
 * (table_store), else from the cloud, which are then stored; a past day is marked stored for
 * good. Runs on the caller's thread and posts its progress: 55 reading the database, 56 and 54
 * downloading, -1 no network, -3 failed, -51 purged, -52 no data.
 */
public class GetData {
    private final String date;
    private final Context context;
    private final String pid;

    public GetData(String date, Context context) {
        this.date = date;
        this.context = context;
        // The device id is captured at construction, so later changes to BearApplication.deviceId
        // do not affect this object.
        this.pid = BearApplication.deviceId;
    }

    public GetDataReturnBean getDataFrom(Handler handler) {
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        long dayStart;
        try {
            // Local midnight in the default time zone, in seconds. Example: a date parsing to
            // 86400000 ms gives dayStart 86400 and the window [86400, 172800).
            dayStart = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            handler.sendEmptyMessage(-3);
            return null;
        }
        // Bind arguments shared by the delete in store and the select in read: the device, the
        // inclusive start and the exclusive end 24 hours later.
        String[] day = {pid, String.valueOf(dayStart), String.valueOf(dayStart + 24 * 3600)};
        handler.sendEmptyMessage(55);
        // Only istore = 1 counts, and the day is matched by its date string rather than by
        // seconds.
        Cursor stored = helper.rawQuery("select * from table_store where did = ? and storeDate = ? and istore = 1", new String[]{pid, date});
        boolean isStored = stored.getCount() > 0;
        stored.close();
        if (!isStored) {
            if (!isConnected()) {
                handler.sendEmptyMessage(-1);
                return null;
            }
            handler.sendEmptyMessage(56);
            CSSResult<Integer, String> result = HttpUtils.newInstance(context).getHistoryLoc(pid, date);
            // HttpUtils status -1 is passed on as no network. Any other status that is not 200 is
            // reported as failure -3.
            if (result.getStatus() == -1) {
                handler.sendEmptyMessage(-1);
                return null;
            }
            if (result.getStatus() != 200) {
                handler.sendEmptyMessage(-3);
                return null;
            }
            handler.sendEmptyMessage(54);
            try {
                JSONObject json = new JSONObject(result.getResp());
                // A purged day ends with -51 and writes nothing, so the database keeps whatever
                // rows it had.
                if (json.optBoolean("purged")) {
                    handler.sendEmptyMessage(-51);
                    return null;
                }
                // A missing list key throws JSONException, which is handled below as -3.
                store(helper.getWritableDatabase(), day, json.getJSONArray("list"), dayStart);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-3);
                return null;
            }
        }
        // Reached both after a download and for a stored day, so both paths return data from the
        // same query.
        GetDataReturnBean bean = read(helper, day);
        if (bean.getLatLngs().isEmpty()) {
            handler.sendEmptyMessage(-52);
            return null;
        }
        return bean;
    }

    private void store(SQLiteDatabase db, String[] day, JSONArray list, long dayStart) throws JSONException {
        db.beginTransaction();
        try {
            // The day's old rows are removed first, so downloading a day again replaces its points
            // instead of duplicating them.
            db.delete("loc_his_table", "did = ? and start >= ? and start < ?", day);
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("did", pid);
                v.put("address", p.optString("addr"));
                v.put("latitude", p.getDouble("latitude"));
                v.put("longitude", p.getDouble("longitude"));
                v.put("start", p.getLong("timestamp"));
                // start and end both get the sample's timestamp. The delete and read filter on
                // start against a window in seconds, so timestamps must be in seconds to fall
                // inside it.
                v.put("end", p.getLong("timestamp"));
                v.put("range", p.optInt("range"));
                // battery defaults to -1 when absent; range and the source in signal default to 0.
                v.put("battery", p.optInt("battery", -1));
                v.put("signal", p.optInt("from"));
                db.insert("loc_his_table", null, v);
            }
            // a past day does not change any more
            if (dayStart + 24 * 3600 <= System.currentTimeMillis() / 1000) {
                // Example: for a day starting at 0, the mark is written only once the clock
                // reaches 86400. Until then every call downloads the day again.
                ContentValues v = new ContentValues();
                v.put("did", pid);
                v.put("storeDate", date);
                v.put("istore", 1);
                db.insert("table_store", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful the transaction rolls back, so a JSONException
            // partway through the list leaves the old rows and marks unchanged.
            db.endTransaction();
        }
    }

    private GetDataReturnBean read(SQLiteDBHelper helper, String[] day) {
        GetDataReturnBean bean = new GetDataReturnBean();
        GpsCorrect correct = new GpsCorrect();
        Cursor c = helper.rawQuery("select * from loc_his_table where did = ? and start >= ? and start < ? order by start", day);
        // Rows are sorted by start, and sN numbers them 0, 1, 2 in that order. These are the
        // indexes DataFilter matches against a position's samples.
        int sN = 0;
        while (c.moveToNext()) {
            double lat = c.getDouble(c.getColumnIndex("latitude"));
            double lng = c.getDouble(c.getColumnIndex("longitude"));
            int from = c.getInt(c.getColumnIndex("signal"));
            // Only samples whose signal column is 1 go through GpsCorrect.transform; others keep
            // their stored coordinates.
            if (from == 1) {
                double[] ll = correct.transform(lat, lng);
                lat = ll[0];
                lng = ll[1];
            }
            // The time is put into GetDataBean as the text of the start seconds.
            bean.add(new LatLng(lat, lng), new GetDataBean(String.valueOf(c.getLong(c.getColumnIndex("start"))), from,
                    c.getInt(c.getColumnIndex("range")), c.getString(c.getColumnIndex("address")), sN++));
        }
        c.close();
        LogUtils.e("GetData", date + ": " + sN + " points");
        return bean;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
