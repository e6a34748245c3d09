/*
 * Shows one location record as a single marker on the map, with an info window describing it; the
 * record arrives as a serializable LocBean under the "GPS" extra. The marker is rebuilt from the
 * activity's current intent on every onStart and whenever a new intent arrives. The map is cleared
 * first, so only one marker remains. getInfoContents builds the window text from the same locbean
 * field, so the window describes the last record drawn.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.objects.LocBean;

/**
 *   GPS附近定位信息
 */
public class LogsLocateMapsActivity extends MapActivity implements AMap.InfoWindowAdapter {
    /**
     *  定位信息
     */
    private LocBean locbean;
    /**
     * 位置转换器
     */
    private GpsCorrect gpsChange;
    /**
     *  定位点位图标
     */
    private int markerIconRes; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
    }

   private void initToolbar() {
       setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> finish());
       setToolbar(TOOL_CENTER, 0, "定位信息", null);
    }

    @Override
    protected  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before drawing, so a later onStart redraws this record and not
        // the old one.
        setIntent(intent);
        onIntent(intent);
    }

    private void onIntent(Intent intent) {
        // A missing extra returns before the map is cleared, so the previous marker stays.
        locbean = (LocBean) intent.getSerializableExtra("GPS");
        if(locbean==null) return;
        getAmap().clear();
        if(gpsChange==null){ gpsChange = new GpsCorrect();}
        double latitude = locbean.latitude;
        double longitude = locbean.longitude;
        int from = locbean.getFrom();
        // Coordinates from source 1 are corrected through GpsCorrect before use; sources 2 to 4
        // are placed as received.
        if(from == 1) {
            // 转化坐标 为 高德坐标，必须放在前面
            latitude = gpsChange.transform(locbean.latitude,locbean.longitude)[0];
            longitude = gpsChange.transform(locbean.latitude, locbean.longitude)[1];
        }
        //设置图标
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.anchor(0.5f,0.5f);
        markerOption.draggable(true);
        getAmap().setInfoWindowAdapter(this);
        LatLng latLng =  new LatLng(latitude,longitude);
        markerOption.position(latLng);
        int iconRes = 0;
        // Picks the point icon by source 1 to 4; any other value leaves iconRes at 0.
        switch (from){
            case 1: iconRes = R.drawable.point_gps;  break;
            case 2: iconRes = R.drawable.point_wifi; break;
            case 3: iconRes = R.drawable.point_mix;  break;
            case 4: iconRes = R.drawable.point_cdma; break;
        }
        markerOption.icon(BitmapDescriptorFactory.fromResource(iconRes));
        markerOption.title("");
        markerOption.snippet("");
        // The info window opens at once; because getInfoWindow returns null, AMap draws its
        // default frame around the view from getInfoContents.
        getAmap().addMarker(markerOption).showInfoWindow();
        // Centres the camera on the possibly corrected point at zoom 16.
        getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this activity redraws the marker from the current
        // intent.
        onIntent(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        infoContent.findViewById(R.id.signal).setVisibility(View.GONE);
        TextView info_time = infoContent.findViewById(R.id.info_time);
        TextView info_s_c = infoContent.findViewById(R.id.info_s_c);
        TextView info_s_s = infoContent.findViewById(R.id.info_s_s);
        ImageView s_f = infoContent.findViewById(R.id.s_f);
        TextView info_address = infoContent.findViewById(R.id.info_address);
        if(locbean!=null){
            // Shown accuracy is half the stored range, rounded down to a multiple of ten: a range
            // of 157 gives 78 and then 70. GPS overrides it with 10, and source 4 with 500.
            int range = (int) (locbean.range * 0.5);
            range = range/10*10;
            switch (locbean.from){
                case 1:
                    info_s_c.setText(R.string.gps_loc);
                    // markerIconRes keeps its previous value when from is outside 1 to 4.
                    markerIconRes = R.drawable.ic_marker_gps;
                    range = 10;
                    break;
                case 2:
                    info_s_c.setText(R.string.wifi_loc);
                    markerIconRes = R.drawable.ic_marker_wifi;
                    break;
                case 3:
                    info_s_c.setText(R.string.mix_loc);
                    markerIconRes = R.drawable.ic_marker_mix;
                    break;
                case 4:
                    info_s_c.setText(R.string.cdma_loc);
                    markerIconRes = R.drawable.ic_marker_cdma;
                    range = 500;
                    break;
            }
            info_s_s.setText(String.format(getString(R.string.loc_accuracy), range));
            s_f.setImageResource(markerIconRes);
            s_f.setClickable(false);
            // The time line is formatted from the record's timestamp, and the address line shows
            // the record's stored address as is.
            info_time.setText(ConvertUtil.convertToT(locbean.getTimestamp()));
            info_address.setText(locbean.address);
        }
        return infoContent;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map's default marker-click handling run.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }
}
