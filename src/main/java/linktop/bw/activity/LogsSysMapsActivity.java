/*
 * Shows one system-message location as a marker with an accuracy circle and a text overlay of
 * time, date and message, all passed as separate extras. initIntent reads and normalises the
 * extras into fields, and initView and initMap then draw from those fields, so the order in
 * onCreate matters. On each resume a reverse-geocode request is sent for the point, and its result
 * fills the map_locate label.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.common.LogUtils;

/**
 * 系统消息-地图定位
 */
public class LogsSysMapsActivity extends MapActivity {
    private TextView map_locate;

    /**
     * Location source: 1 means the coordinates need correction, and 1 to 4 select the marker icon;
     * it is 0 when the extra is absent.
     */
    private int from;

    private GpsCorrect gpsChange;

    private LatLonPoint latPoint;
    private LatLng latlng;

    private String msg;
    private String title;
    private long time;

    /**
     * Circle radius in metres, capped at 500; it is -1 when the extra is missing.
     */
    private int radius;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, because MapActivity builds the map and geocoder that
        // initMap and onResume use.
        super.onCreate(savedInstanceState);
         initIntent();
         initView();
         initToolbar();
        initMap();
   }

    private void initIntent() {
        // Missing coordinates default to -1.0 each.
        double lat = getIntent().getDoubleExtra("lat", -1.0);
        double lng = getIntent().getDoubleExtra("lng", -1.0);
        from = getIntent().getIntExtra("from", 0);
        if(gpsChange==null){ gpsChange = new GpsCorrect();}
        if(from == 1) {
            // 转化坐标 为 高德坐标，必须放在前面
            double correctedLat = gpsChange.transform(lat,lng)[0];
            lng = gpsChange.transform(lat, lng)[1];
            lat = correctedLat;
        }
        msg = getIntent().getStringExtra("message");
        title = getIntent().getStringExtra("title");
        time = getIntent().getLongExtra("time", -1);
        radius = getIntent().getIntExtra("radius",-1);
        // Caps the circle, so 800 becomes 500; smaller values, including -1, pass through.
        if(radius >500){radius= 500;}
        latlng = new LatLng(lat, lng);
        latPoint = new LatLonPoint(lat, lng);
    }

    private void initView(){
        // Puts the detail layout over the map before its views are looked up.
        addView(0, R.layout.activity_loglocatemap);
        TextView map_time = findViewById(R.id.map_time);
        TextView map_data = findViewById(R.id.map_data);
        TextView  map_addr = findViewById(R.id.map_addr);
        map_locate = findViewById(R.id.map_locate);
        map_time.setText(ConvertUtil.convertToTime(time));
        map_data.setText(ConvertUtil.convertToDate(time));
        map_addr .setText(msg);
    }

    private void initToolbar(){
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> finish());
        setToolbar(TOOL_CENTER, 0, title, null);
    }

    /**
     * 添加坐标点
     */
    private void initMap() {
        UiSettings uiSettings = getAmap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        int iconRes  = 0;
        switch (from){
            case 1: iconRes = R.drawable.point_gps;  break;
            case 2: iconRes = R.drawable.point_wifi; break;
            case 3: iconRes = R.drawable.point_mix;  break;
            case 4: iconRes = R.drawable.point_cdma; break;
        }
        markerOption.icon(BitmapDescriptorFactory.fromResource(iconRes));
        markerOption.title("");
        markerOption.snippet("");
        // The marker is placed without an info window, and onMarkerClick hides it again and
        // consumes the click.
        getAmap().addMarker(markerOption).hideInfoWindow();
        // Zoom 20 keeps the view close around the point and its circle.
        getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 20));
        CircleOptions circle  = new CircleOptions();
        circle.center(latlng);
        circle.fillColor(getResources().getColor(R.color.crl_fill));
        circle.strokeColor(getResources().getColor(R.color.crl_stoke));
        circle.radius(radius);
        circle.strokeWidth(1);
        getAmap().addCircle(circle).setVisible(true);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.hideInfoWindow();
        return true;
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        LogUtils.e("---LocateMap","rCode: "+rCode);
        // Only code 1000 updates the label; a success without a formatted address shows a fallback
        // message, and other codes leave the label unchanged.
        if (rCode == 1000) {
            if(result !=null &&result.getRegeocodeAddress() !=null&&
                    result.getRegeocodeAddress().getFormatAddress() != null){
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                map_locate.setText(addressName);
                }else{
                map_locate.setText("无法获取当前位置信息");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with a 50 metre search radius; the reply arrives later in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latPoint, 50f, "autonavi");
        getGeocoderSearch().getFromLocationAsyn(query);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
