/*
 * Fetches the current device's safe zones in the background. Back on the UI thread, a status-200
 * reply is turned into GeofenceBean objects; each is inserted into the local Geofence table, and
 * local zones of the device that the reply no longer lists are deleted. Status -1 shows a network
 * toast, and any other status shows a failure toast with the code. The device comes from
 * BearApplication.deviceId, and the listener gets the status together with the list, which is
 * empty unless the status was 200.
 */
package utils.nets;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.db.Geofence;
import utils.interfaces.OnGetGeoResultListener;
import utils.objects.GeofenceBean;

public class DownloadGeofenceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    /**
     * Supplies the application context for the request, the context for toasts and the database
     * builder, and is held until the task completes.
     */
    private Activity activity;
    private OnGetGeoResultListener resultListener;


    public DownloadGeofenceAsync(Activity activity, OnGetGeoResultListener resultListener) {
        this.activity = activity;
        this.resultListener = resultListener;

    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Runs off the UI thread; the result is handed unchanged to onPostExecute.
        CSSResult<Integer, String> result = HttpUtils.newInstance(activity.getApplicationContext()).getSafeZone(BearApplication.deviceId);
        System.out.println("respone:" + result.getResp());
        return result;
    }

    @Override
    protected void onPostExecute(final CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the JSON parsing and database writes below happen there too;
        // the list stays empty for every status except 200.
        ArrayList<GeofenceBean> geofenceBeans = new ArrayList<>();
        switch (result.getStatus().intValue()) {
            case 200:
                geofenceBeans = getListFromJSON(result.getResp());
                break;
            case -1:
                ToastUtil.show(activity, R.string.check_net);
                break;
            default:
                ToastUtil.show(activity, String.format(activity.getString(R.string.get_geo_list_fail), result.getStatus()));
        }


        // Called for every status, after any toast.
        if (resultListener != null)
            resultListener.onResult(result.getStatus().intValue(), geofenceBeans);

    }


    /**
     * Expects an object keyed by numeric zone id, each entry holding a "p" object, e.g.
     * {"3":{"p":{"alias":...,"radius":200}}}. serverListEmpty records an exact "{}" reply, which
     * the delete step below uses to tell an empty server list from a parse that found no ids.
     */
    private ArrayList<GeofenceBean> getListFromJSON(String jsonString) {
        ArrayList<Integer> geoIdList = new ArrayList<>();
        ArrayList<GeofenceBean> geoBeanList = new ArrayList<>();
        boolean serverListEmpty = "{}".equals(jsonString);

        try {
            if (jsonString != null && !"{}".equals(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    String geoID = (String) it.next();
                    int geofenceID = Integer.valueOf(geoID);
                    geoIdList.add(geofenceID);
                    JSONObject geo_object = json.optJSONObject(geoID).optJSONObject("p");
                    try {
                        // Re-decodes the text as UTF-8 from its default-charset bytes; the catch
                        // covers this constructor's checked exception and would skip only the
                        // current zone.
                        String geofenceAddr = new String(geo_object.optString("addr").getBytes(),
                                "UTF-8");
                        String geofenceName = new String(geo_object.optString("alias").getBytes(),
                                "UTF-8");

                        // Missing numeric fields fall back to the org.json defaults: 0 for optInt
                        // and NaN for optDouble.
                        int workDay = geo_object.optInt("days");
                        int enterTime = geo_object.optInt("in_ts");
                        double latitude = geo_object.optDouble("latitude");
                        double longitude = geo_object.optDouble("longitude");
                        int leaveTime = geo_object.optInt("out_ts");
                        int radius = geo_object.optInt("radius");

                        GeofenceBean bean = new GeofenceBean(BearApplication.deviceId, geofenceID, geofenceName, geofenceAddr, latitude, longitude, enterTime, leaveTime, workDay, radius, 6);
                        // Each zone is inserted as it is parsed, before the delete below removes
                        // rows whose ids are not in this reply.
                        addToDatabases(bean);
                        geoBeanList.add(bean);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps only the ids just received for this device. For example, ids 3 and 7 give "... and
        // (geofenceid!=3 and geofenceid!=7)". An empty object "{}" deletes every zone of the device.
        // With no ids otherwise (empty or a parse failure before the first key), nothing is deleted.
        if (geoIdList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("delete from "
                    + "safe_zone_table" + " where "
                    + "id_device" + "='" + BearApplication.deviceId
                    + "' and (" + "geofenceid" + "!=");
            for (int i = 0; i < geoIdList.size(); i++) {

                stringBuffer.append(geoIdList.get(i));
                if (i + 1 != geoIdList.size()) {
                    stringBuffer.append(" and " + "geofenceid"
                            + "!=");
                }
                if (i + 1 == geoIdList.size()) {
                    stringBuffer.append(")");
                }
            }
            String sql = stringBuffer.toString();

            LogUtils.e(" ", "safezone sql:" + sql);

            Geofence geofenceDAO = new Geofence.Builder(activity).build();
            geofenceDAO.execSql(sql);
        } else if (serverListEmpty) {
            Geofence geofenceDAO = new Geofence.Builder(activity).build();
            geofenceDAO.delete("id_device=?", new String[]{BearApplication.deviceId});
        }
        return geoBeanList;
    }

    /**
     * Copies every field of the bean, with the current device id, into a Geofence row and inserts
     * it.
     */
    private void addToDatabases(GeofenceBean bean) {
        Geofence geofenceFile = new Geofence.Builder(activity)
                .devID(BearApplication.deviceId)
                .geofenceID(bean.getGeofenceID())
                .safeLevel(bean.getSafeLevel())
                .longitude(bean.getLongitude())
                .latitude(bean.getLatitude())
                .radius(bean.getRadius())
                .geofenceAddr(bean.getGeofenceAddr())
                .workDay(bean.getWorkDay())
                .enterTime(bean.getEnterTime())
                .leaveTime(bean.getLeaveTime())
                .geofenceName(bean.getGeofenceName())
                .build();
        geofenceFile.insert();
    }
}
