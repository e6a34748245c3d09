/*
 * Base for the map screens. It sets up a shared layout with an AMap MapView and an overlay frame,
 * and creates the map and a geocode search that both report back to this activity. It also
 * forwards lifecycle calls to the MapView. Subclasses must call super.onCreate before using
 * getAmap or getGeocoderSearch, and must implement the location and reverse-geocode callbacks. A
 * lazily created progress dialog is available for waits around geocoding.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;

import utils.common.LogUtils;

/**
 * 地理编码
 */
public abstract class MapActivity extends BaseActivity implements AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener
        , AMap.OnMapClickListener,AMap.OnMarkerClickListener {

    /**
     * Overlay frame above the map, where setChildLayout adds subclass views.
     */
    private FrameLayout layout_mapadd;
    private MapView mapView;
    private View contentView;
    protected GeocodeSearch geocoderSearch;

    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initView can find the map and the frame; the geocoder is
        // ready before any subclass code runs.
        setContentLayout(R.layout.layout_map_base);
        initGeoSearch();
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        layout_mapadd = findViewById(R.id.layout_mapadd);
        mapView = findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    /**
     * 将子布局添加到地图上层
     *
     */
    protected void setChildLayout(int resource) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(resource, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        // Clears the inflated view's background so the map stays visible beneath the overlay.
        contentView.setBackgroundDrawable(null);
        // Without the frame, the view is inflated but never shown.
        if (layout_mapadd != null) {
            layout_mapadd.addView(contentView);
        }
    }

    private void initMap() {
        // Builds the map reference once; map clicks and marker clicks go to the subclass
        // overrides.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
        }
    }

    public AMap getAmap(){
        return aMap;
    }

    public GeocodeSearch getGeocoderSearch(){
        return geocoderSearch;
    }

    private void initGeoSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    public FrameLayout getMainLayout() {
        return layout_mapadd;
    }

    public  void addView(int position, int layoutID){
        setChildLayout(layoutID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is passed to the MapView, which needs them to render, pause, save
        // its state and release itself.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Markers and overlays are cleared before the MapView is destroyed.
        aMap.clear();
        mapView.onDestroy();
    }

    @Override
    public abstract void onLocationChanged(AMapLocation location);

    /**
     * 响应逆地理编码
     *
     * @param context
     * @param latLonPoint
     */
    public void getAddrFromLatLngPoint(Context context,LatLonPoint latLonPoint) {
        // Shows the waiting dialog, then asks asynchronously for the address within 100 metres;
        // the result goes to onRegeocodeSearched.
        showWaitDialog(context, R.string.waiting);
        LogUtils.e("响应逆地理编码","响应逆地理编码");
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, "autonavi");
        getGeocoderSearch().getFromLocationAsyn(query);
    }

     @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {}

    @Override
    public abstract void onRegeocodeSearched(RegeocodeResult regecodeResult, int rCode);

    private ProgressDialog progressDialog;

    /**
     * 展示等待界面
     *
     * @param context
     * @param resid   string
     */

    public void showWaitDialog(Context context, int resid) {
        // One dialog per activity, created on first use and reused later; taps outside it don't
        // dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(resid));
        // Showing can fail if the activity is no longer running; the error is logged and not
        // thrown.
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LogUtils.e("activity no running");
        }

    }

    /**
     * 隐藏dialog
     */
    public void hideDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

}
