/*
 * Drives the safe-zone screens (the list, the map picker, the address search and the edit form)
 * under Robolectric and checks each change in three places: the screens, the zones the cloud holds
 * for a watch, read through admin/zones, and the Geofence table on the phone. addZone creates
 * zones through HttpUtils to skip the UI, list waits for a row count and lays the RecyclerView out
 * so its rows exist, row reads a row as "name|days", and name works the name dialog. Results
 * between screens are passed by hand with receiveResult, since Robolectric does not return them.
 * Days are a bit mask: 16 is Friday, 32 Saturday, 64 Sunday, 127 all seven days.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.zendatro.newbonbonbear.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.GeofenceEditActivity;
import linktop.bw.activity.GeofenceListActivity;
import linktop.bw.activity.GeofenceMapSetActivity;
import linktop.bw.activity.GeofencePoiSerachActivity;
import utils.db.Geofence;
import utils.nets.HttpUtils;

/** Safe zones: list, add on the map with an address search, edit, delete. */
public class ZoneTest extends AppTest {

    /**
     * setPosition is static, so the fix one test sets would otherwise carry into the next test's
     * map.
     */
    @org.junit.After
    public void noFix() {
        AMapLocationClient.setPosition(null);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The answer holds one entry per zone, keyed by the zone ID as text; each entry keeps the
     * zone's fields under "p".
     */
    static JSONObject zones(String watch) throws Exception {
        return new JSONObject(admin("admin/zones?id=" + watch));
    }

    /**
     * Adds a zone straight to the cloud. days 31 sets the five low bits, which per the edit test
     * include Friday (16) but not Saturday (32).
     */
    static void addZone(String watch, String name) throws Exception {
        HttpUtils.newInstance(app()).addSafeZone(watch, new JSONObject().put("addr", "Addr " + name).put("alias", name)
                .put("days", 31).put("in_ts", 800).put("out_ts", 1700).put("latitude", 30.2459).put("longitude", 120.1505)
                .put("radius", 300).toString());
    }

    /** The list screen once it shows n rows; its rows laid out. */
    static RecyclerView list(Activity a, int n) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously; waits until the adapter holds exactly n.
        assertTrue(until(() -> rv.getAdapter().getItemCount() == n));
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed 720 by 1280; getChildAt then returns rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    /**
     * Only works for rows list has laid out; a row outside the laid-out area is null here.
     */
    static String row(RecyclerView rv, int i) {
        View r = rv.getChildAt(i);
        return ((TextView) r.findViewById(R.id.tv_geo_name)).getText() + "|" + ((TextView) r.findViewById(R.id.tv_geo_days)).getText();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Names the zone in the edit screen's name dialog; returns the dialog. */
    static Dialog name(Activity edit, String name) {
        // Returns the dialog so callers can check it stays open when a name is refused.
        edit.findViewById(R.id.rl_geoName).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(name);
        d.findViewById(R.id.dialog_positive).performClick();
        return d;
    }

    @Test
    public void zoneFoundByAddressSearchIsAddedAndListed() throws Exception {
        signInWithWatch("13566010001", "c6f10001");
        // Gives the location client a fixed position, so the map opens at a known spot and shows
        // its address.
        AMapLocationClient.setPosition(new double[]{39.9032, 116.3978});
        Activity list = start(new Intent(app(), GeofenceListActivity.class));
        list.findViewById(R.id.btn_addgeofence).performClick();
        Intent mapIntent = nextStarted(list);
        assertEquals(GeofenceMapSetActivity.class.getName(), mapIntent.getComponent().getClassName());
        Activity map = start(mapIntent);
        TextView addr = map.findViewById(R.id.tv_addr);
        assertTrue(until(() -> addr.getText().toString().contains("天安门")));

        map.findViewById(R.id.search_ll).performClick();
        Intent searchIntent = nextStarted(map);
        assertEquals(GeofencePoiSerachActivity.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = start(searchIntent);
        ((TextView) search.findViewById(R.id.poiserach_keyWord)).setText("西湖");
        ListView tips = search.findViewById(R.id.listView1);
        assertTrue(until(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1));
        // Picking the single suggestion makes the search screen finish with the chosen place as
        // its result.
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        assertTrue(until(search::isFinishing));
        // The search result is handed back to the map by hand; its address then changes to the
        // chosen place.
        shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(until(() -> addr.getText().toString().contains("西湖")));

        // the radius runs from 100 to 1000 m
        SeekBar radius = map.findViewById(R.id.seekBar_radius);
        TextView radiusText = map.findViewById(R.id.tv_radius);
        // The readings fit radius = 100 + progress: 0 gives 100 m, 5000 is clamped by the SeekBar
        // to its maximum and gives 1000 m, and 200 gives the 300 m stored below.
        radius.setProgress(0);
        assertEquals(app().getString(R.string.georadius, 100), radiusText.getText().toString());
        radius.setProgress(5000);
        assertEquals(app().getString(R.string.georadius, 1000), radiusText.getText().toString());
        radius.setProgress(200);

        map.findViewById(R.id.btn_set_geofence).performClick();
        Intent editIntent = nextStarted(map);
        assertEquals(GeofenceEditActivity.class.getName(), editIntent.getComponent().getClassName());
        Activity edit = start(editIntent);
        edit.findViewById(R.id.rl_geoName).performClick();
        Dialog d = dialog();
        // Picks the preset school name in the name dialog instead of typing one.
        d.findViewById(R.id.school).performClick();
        d.findViewById(R.id.dialog_positive).performClick();
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(until(edit::isFinishing));
        assertEquals(app().getString(R.string.addgeo_suc), toast());
        // The edit screen finishes with result code 500, and receiving it makes the map screen
        // finish too, returning to the list.
        assertEquals(500, shadowOf(edit).getResultCode());
        shadowOf(map).receiveResult(editIntent, 500, null);
        assertTrue(map.isFinishing());

        JSONObject z = zones("c6f10001");
        assertEquals(1, z.length());
        JSONObject p = z.getJSONObject(z.keys().next()).getJSONObject("p");
        assertEquals(app().getString(R.string.school), p.getString("alias"));
        assertTrue(p.getString("addr").contains("西湖"));
        assertEquals(300, p.getInt("radius"));
        assertEquals(30.245853, p.getDouble("latitude"), 1e-6);
        // A new zone defaults to 127, all seven day bits.
        assertEquals(127, p.getInt("days"));
        RecyclerView rv = list(start(new Intent(app(), GeofenceListActivity.class)), 1);
        assertEquals(app().getString(R.string.school) + "|" + utils.common.ConvertUtil.num2day(app(), 127), row(rv, 0));
    }

    @Test
    public void editingAZoneChangesItsNameAndDays() throws Exception {
        signInWithWatch("13566010002", "c6f10002");
        addZone("c6f10002", "Home");
        RecyclerView rv = list(start(new Intent(app(), GeofenceListActivity.class)), 1);
        // Clicking a row opens the map with type_geofence 2, where the radius bar stays hidden
        // until text_right is pressed.
        rv.getChildAt(0).performClick();
        Intent mapIntent = nextStarted((Activity) rv.getContext());
        assertEquals(2, mapIntent.getIntExtra("type_geofence", -1));
        Activity map = start(mapIntent);
        assertEquals(View.GONE, map.findViewById(R.id.seekBar_radius).getVisibility());
        map.findViewById(R.id.text_right).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.seekBar_radius).getVisibility());
        // Waits for the zone's address to load before saving, so the saved form has it.
        assertTrue(until(() -> ((TextView) map.findViewById(R.id.tv_addr)).length() > 0));
        map.findViewById(R.id.btn_set_geofence).performClick();
        Intent editIntent = nextStarted(map);
        // Saving from an existing zone opens the edit form with type 0; the name test opens it
        // with type 1 for a new zone.
        assertEquals(0, editIntent.getIntExtra("type_geofence", -1));
        Activity edit = start(editIntent);
        name(edit, "Park");
        // Toggles Friday off and Saturday on: 31 - 16 + 32 = 47, which is 1|2|4|8|32.
        edit.findViewById(R.id.tv_fri).performClick();
        edit.findViewById(R.id.tv_sat).performClick();
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(until(edit::isFinishing));
        assertEquals(app().getString(R.string.updategeo_suc), toast());

        JSONObject z = zones("c6f10002");
        JSONObject p = z.getJSONObject(z.keys().next()).getJSONObject("p");
        assertEquals("Park", p.getString("alias"));
        assertEquals(1 | 2 | 4 | 8 | 32, p.getInt("days"));
        rv = list(start(new Intent(app(), GeofenceListActivity.class)), 1);
        // The row text doubles as the failure message.
        assertTrue(row(rv, 0), row(rv, 0).startsWith("Park|"));
        assertTrue(row(rv, 0), row(rv, 0).contains(app().getString(R.string.saturday)));
        assertFalse(row(rv, 0), row(rv, 0).contains(app().getString(R.string.friday)));
    }

    @Test
    public void longPressDeletesAZone() throws Exception {
        signInWithWatch("13566010003", "c6f10003");
        addZone("c6f10003", "Home");
        addZone("c6f10003", "School");
        org.robolectric.android.controller.ActivityController<GeofenceListActivity> c =
                track(org.robolectric.Robolectric.buildActivity(GeofenceListActivity.class)).setup();
        RecyclerView rv = list(c.get(), 2);
        // Loading the list also copied both zones into the phone's Geofence table.
        assertEquals(2, new Geofence.Builder(app()).build().queryGeofenceList("c6f10003").size());
        // Long-pressing the second row, School, asks first; the positive button deletes it on the
        // cloud and in the local table.
        rv.getChildAt(1).performLongClick();
        dialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(until(() -> zones("c6f10003").length() == 1));
        assertTrue(until(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(app().getString(R.string.del_suc), toast());
        assertEquals("Home", zones("c6f10003").getJSONObject(zones("c6f10003").keys().next()).getJSONObject("p").getString("alias"));
        assertEquals(1, new Geofence.Builder(app()).build().queryGeofenceList("c6f10003").size());

        // the last one deleted elsewhere is gone when the list comes back
        HttpUtils.newInstance(app()).delSafeZone("c6f10003", Integer.parseInt(zones("c6f10003").keys().next()));
        // The list fetches again when it resumes, so pausing and resuming shows the deletion made
        // outside it.
        c.pause().resume();
        list(c.get(), 0);
        // With no zones left, the empty hint shows instead of rows.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.img_empty_hint).getVisibility());
    }

    @Test
    public void aSixthZoneIsRefusedAndTheLocalZonesShowWhenTheCloudFails() throws Exception {
        signInWithWatch("13566010004", "c6f10004");
        for (int i = 1; i <= 5; i++) addZone("c6f10004", "Z" + i);
        Activity a = start(new Intent(app(), GeofenceListActivity.class));
        list(a, 5);
        a.findViewById(R.id.btn_addgeofence).performClick();
        // Five zones is the limit: the add button only shows max_geofence and opens no screen.
        assertEquals(app().getString(R.string.max_geofence), toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a watch the account no longer reaches: the zones kept on the phone
        admin("admin/watch?id=c6f10005&akey=a6f10005");
        // Stores a zone for c6f10005 on the phone only; workDay 96 is 32|64, Saturday and Sunday.
        new Geofence.Builder(app()).devID("c6f10005").geofenceID(9).geofenceName("Kept").geofenceAddr("x")
                .workDay(96).radius(200).build().insert();
        // Points the app at that watch directly, with no binding, so the list falls back to its
        // local rows.
        BearApplication.deviceId = "c6f10005";
        RecyclerView rv = list(start(new Intent(app(), GeofenceListActivity.class)), 1);
        assertEquals("Kept|" + app().getString(R.string.saturday) + "," + app().getString(R.string.sunday), row(rv, 0));
    }

    @Test
    public void nameRules() throws Exception {
        signInWithWatch("13566010006", "c6f10006");
        // Opens the edit form for a new zone (type 1) with its address, position and radius
        // already chosen.
        Intent i = new Intent(app(), GeofenceEditActivity.class).putExtra("type_geofence", 1).putExtra("geo_addr", "A road")
                .putExtra("geo_latitude", 30.0).putExtra("geo_longitude", 120.0).putExtra("geo_radius", 400);
        Activity edit = start(i);
        // Saving without a name is refused with null_geoname.
        edit.findViewById(R.id.btn_ok).performClick();
        assertEquals(app().getString(R.string.null_geoname), toast());
        Dialog d = name(edit, "");
        assertEquals(app().getString(R.string.geo_name_empty), toast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText1)).setText("ABCDEFGHIJK");
        d.findViewById(R.id.dialog_positive).performClick();
        assertEquals(app().getString(R.string.geo_name_max_length), toast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText1)).setText("ABCDEFGHIJ");
        d.findViewById(R.id.dialog_positive).performClick();
        assertFalse(d.isShowing());
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(until(edit::isFinishing));
        // The first save creates exactly one zone.
        assertEquals(1, zones("c6f10006").length());

        // a name used already asks first
        edit = start(i);
        name(edit, "ABCDEFGHIJ");
        // A name already in use opens a confirmation dialog and saves nothing until it is
        // confirmed.
        edit.findViewById(R.id.btn_ok).performClick();
        TextView msg = dialog().findViewById(R.id.dialog_message);
        assertEquals(app().getString(R.string.geofence_name_exists), msg.getText().toString());
        assertEquals(1, zones("c6f10006").length());
        dialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(until(edit::isFinishing));
        // Confirming saves the second zone under the same name.
        assertEquals(2, zones("c6f10006").length());
    }
}
