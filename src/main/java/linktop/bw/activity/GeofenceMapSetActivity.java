/*
 * Lets the user place a circular geofence on an AMap map and adjust its radius, then passes it to
 * GeofenceEditActivity. The intent's mode picks the path. Add mode takes a one-shot location fix
 * to seed the circle. Show mode draws a passed GeofenceBean read-only, and its toolbar button
 * switches to update mode and later uploads the changes. In add and update modes, map taps and
 * address-search results move the circle, and the seek bar resizes it. currentPosition, geoRadius,
 * geoAddr and the bean are kept in step with the marker and circle, and geoAddr arrives
 * asynchronously by reverse geocoding.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.objects.GeofenceBean;

public class GeofenceMapSetActivity extends MapActivity implements View.OnClickListener, LocationSource {

    /**
     * Request codes that let onActivityResult tell the address search apart from the edit screen.
     */
    private static final int REQUEST_CODE_SEARCH_ADDR = 1;
    private static final int REQUEST_CODE_EDIT_GEOFENCE = 2;

    private LinearLayout mSearchTv;
    private TextView mAddrTv;
    private TextView mRadiusTv;
    private SeekBar mSeekBarRadius;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    private Button mBtnSetGeofence;

    private Circle circle;
    /**
     * Toggled by the toolbar listener: false while viewing, true while the fence is being edited.
     */
    protected boolean isEdit;
    private LatLng currentPosition;
    private Marker locMarker;
    private float currZoom;
    /**
     * Only set in show mode, from the intent. Position, radius and address changes are written
     * into it in place, so the edited values are what gets uploaded or passed on.
     */
    private GeofenceBean currentGeofenceBean;
    /**
     * One of the TYPE_GEOFENCE_* values. It decides whether map taps move the fence and what
     * setGeofence puts in the intent.
     */
    private int geoType;
    public final static String EXTRA_TYPE_GEOFENCE = "type_geofence";
    public final static String EXTRA_ADDR = "geo_addr";
    public final static String EXTRA_LAT = "geo_latitude";
    public final static String EXTRA_LNG = "geo_longitude";
    public final static String EXTRA_RADIUS = "geo_radius";
    public final static String EXTRA_GEOFENCEBEAN = "geofence_bean";
    /**
     * Result code the edit screen returns when this screen should close too.
     */
    public final static int RESULT_CODE_EDIT_FINISH = 500;
    private String geoAddr = "";
    private int DEFAULT_RADIUS = 500;
    /**
     * Kept equal to the circle's radius in metres. getCameraZoom reads it to choose the zoom.
     */
    private int geoRadius = DEFAULT_RADIUS;
    public static final int TYPE_GEOFENCE_ADD = 1;
    public static final int TYPE_GEOFENCE_SHOW = 2;
    public static final int TYPE_GEOFENCE_UPDATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(2, R.layout.activity_geofence_map_set);
        initToolBar();
        setAmap();
        // initView must run before initIntent, because show mode immediately hides views and fills
        // them from the bean.
        initView();
        initIntent();
        // 如果目的是定位，那么初始化定位 地图相关信息
        if (geoType == TYPE_GEOFENCE_ADD) {
            initLocationManager();

        }


    }

    private void initIntent() {
        Intent intent = getIntent();
        // A missing extra falls back to 1, which is add mode.
        geoType = intent.getIntExtra(EXTRA_TYPE_GEOFENCE, 1);
        // 查看电子围栏事件
        if (geoType == TYPE_GEOFENCE_SHOW) {
            currentGeofenceBean = (GeofenceBean) intent
                    .getSerializableExtra(EXTRA_GEOFENCEBEAN);
            setUnEditable();
            setViewValue();
            setToolbar(TOOL_RIGHT, 0, getString(R.string.edit), new ToolRightClickListener());
        }
    }

    private void setViewValue() {

        // 数据化定位到当前经纬度位置
        if (currentGeofenceBean != null) {
            addMarkerAndCircle(currentGeofenceBean.getLatitude(),
                    currentGeofenceBean.getLongitude());
            // The position is set before the radius, so the camera move inside changeGeoRadius
            // already has a centre.
            setGeofencePostion(currentGeofenceBean.getLatitude(), currentGeofenceBean
                    .getLongitude(), true);
            changeGeoRadius(currentGeofenceBean.getRadius());
        }
    }

    /**
     * 设置页面不可编辑,电子围栏修改保持
     */
    private void setUnEditable() {
        mSearchTv.setVisibility(View.GONE);
        mSeekBarRadius.setVisibility(View.GONE);
        mBtnSetGeofence.setText(R.string.show);

    }

    /**
     * 设置页面可编辑,电子围栏修改保持
     */
    private void setEditable() {
        mSearchTv.setVisibility(View.VISIBLE);
        mSeekBarRadius.setVisibility(View.VISIBLE);
        mBtnSetGeofence.setText(R.string.edit);
        // Inverse of the seek bar mapping: a 500 m fence gives progress 400. A changed progress
        // fires onProgressChanged, which applies 400 + 100 = 500 again.
        mSeekBarRadius.setProgress(currentGeofenceBean.getRadius() - 100);
    }

    private void initToolBar() {

        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.geofence), null);
    }

    private void setAmap() {
        getAmap().getUiSettings().setZoomControlsEnabled(false);
    }

    private void initLocationManager() {
        getAmap().setLocationSource(this);
        getAmap().getUiSettings().setMyLocationButtonEnabled(true);
        // With this class as the location source, enabling my-location makes the map call
        // activate, which starts the fix.
        getAmap().setMyLocationEnabled(true);
    }

    private void initView() {
        mSearchTv = findViewById(R.id.search_ll);
        mSearchTv.setOnClickListener(this);
        mBtnSetGeofence = findViewById(R.id.btn_set_geofence);
        mBtnSetGeofence.setOnClickListener(this);
        mAddrTv = findViewById(R.id.tv_addr);
        mRadiusTv = findViewById(R.id.tv_radius);
        mRadiusTv.setText(String.format(getString(R.string.georadius), DEFAULT_RADIUS));
        mSeekBarRadius = findViewById(R.id.seekBar_radius);
        mSeekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The bar's zero maps to a 100 m minimum radius, so progress 250 means a 350 m
                // fence.
                changeGeoRadius(progress + 100);
            }
        });

    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Error code 0 is a successful fix. Any other code only shows a failure toast and
            // leaves the map untouched.
            if (amapLocation.getErrorCode() == 0) {
                Log.wtf("onLocationChanged", "1." + amapLocation.getAddress());

                Log.wtf("onLocationChanged", "2.");
                // Overlays are created once. Later fixes only move them inside setGeofencePostion.
                if (circle == null || locMarker == null)
                    addMarkerAndCircle(amapLocation.getLatitude(), amapLocation.getLongitude());
                // 设置电子围栏位置
                setGeofencePostion(amapLocation.getLatitude(), amapLocation.getLongitude(), true);

            } else {
                // 定位失败提示
                ToastUtil.show(GeofenceMapSetActivity.this, R.string.locfail);
            }
        }
    }

    /**
     * 定位成功后初始化覆盖物，以及对应的电子围栏
     */
    private void addMarkerAndCircle(double latitude, double longitude) {
        LatLng latlng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.draggable(true);    // 设置Marker可拖动
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.point));
        locMarker = getAmap().addMarker(markerOptions);

        // 打开电子围栏
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latlng);
        // Every new circle starts at DEFAULT_RADIUS. Show mode applies the bean's own radius
        // afterwards through changeGeoRadius.
        circleOptions.radius(DEFAULT_RADIUS);
        circleOptions.strokeColor(getResources().getColor(R.color.crl_stoke));
        circleOptions.fillColor(getResources().getColor(R.color.crl_fill));
        circleOptions.strokeWidth(8);
        circle = getAmap().addCircle(circleOptions);
        // 解析经纬度对应的地址并显示
        getAddrFromLatLngPoint(this, new LatLonPoint(latitude, longitude));
    }

    @Override
    public void onMapClick(LatLng latlng) {
        // Show mode ignores taps. Add and update modes move the fence to the tapped point.
        if (geoType != TYPE_GEOFENCE_SHOW)
            setGeofencePostion(latlng.latitude, latlng.longitude, true);
    }

    // 设置电子围栏的地理位置
    private void setGeofencePostion(Double latitude, Double longitude, boolean isStartGetAddr) {
        //1.保存经纬度
        currentPosition = new LatLng(latitude, longitude);
        // Keeps the bean's coordinates matching the marker, so an update sends the moved position.
        if (currentGeofenceBean != null) {
            currentGeofenceBean.setLatitude(latitude);
            currentGeofenceBean.setLongitude(longitude);
        }
        LogUtils.e("当前地理位置", currentPosition.toString() + " ");
        //2,设置地图中心点坐标
        if (circle != null && locMarker != null) {
            locMarker.setPosition(currentPosition);
            circle.setCenter(currentPosition);
        } else {
            addMarkerAndCircle(latitude, longitude);
            // addMarkerAndCircle has already requested the address for this point, so a second
            // lookup is skipped.
            isStartGetAddr = false;
        }
        setAnimationCamera(true);

        // 解析经纬度对应的地址并显示
        if (isStartGetAddr)
            getAddrFromLatLngPoint(GeofenceMapSetActivity.this, new LatLonPoint(
                    latitude, longitude));
    }

    private void setAnimationCamera(boolean isForce) {

        //3,动画设置合适的地图Zoom级别
        float zoomLevel = getCameraZoom();
        // currZoom starts at 0, so the first non-forced call still animates. Later ones animate
        // only when the radius bucket changes the zoom.
        if (currZoom != zoomLevel || isForce) {
            currZoom = zoomLevel;
            getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, currZoom));
        }

    }

    /**
     * 修改电子围栏半径
     */
    private void changeGeoRadius(int radius) {
        geoRadius = radius;

        if (currentGeofenceBean != null) {
            currentGeofenceBean.setRadius(radius);
        }

        if (circle != null) {
            circle.setRadius(radius);
        }

        mRadiusTv.setText(String.format(getString(R.string.georadius), radius));

        setAnimationCamera(false);


    }


    /**
     * 获取地图缩放级别
     */
    private float getCameraZoom() {
        // Integer division buckets the radius per 100 m: 350 gives 3 and zoom 17.35, and 1000
        // gives 10 and zoom 15.2. Larger circles get lower zoom so they stay on screen. Anything
        // under 100 or from 1100 up falls to 15.0.
        switch (geoRadius / 100) {
            case 1:
                return 18.8f;
            case 2:
                return 17.9f;
            case 3:
                return 17.35f;
            case 4:
                return 16.9f;
            case 5:
                return 16.6f;
            case 6:
                return 16.3f;
            case 7:
                return 16.0f;
            case 8:
                return 15.8f;
            case 9:
                return 15.45f;
            case 10:
                return 15.2f;
            default:
                return 15.0f;
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        LogUtils.e("逆地理编码回调", "逆地理编码回调");
        // The dialog is closed before checking the outcome, so it goes away on both success and
        // failure.
        hideDialog();
        // 1000 is the success code. Only that path updates geoAddr, the address label and the
        // bean, while other codes just pick a toast.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                geoAddr = result.getRegeocodeAddress().getFormatAddress();
                mAddrTv.setText(geoAddr);
                if (currentGeofenceBean != null) {
                    currentGeofenceBean.setGeofenceAddr(geoAddr);
                }
                System.out.println(geoAddr);
            } else {
                ToastUtil.show(GeofenceMapSetActivity.this, R.string.get_addr_fail);
            }
        } else if (rCode == 1804) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_net);
        } else if (rCode == 1009) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.error_key);
        } else {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.error_other);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_geofence:
                setGeofence();
                break;
            case R.id.search_ll:

                searchAddr();
                break;
        }

    }

    private void setGeofence() {
        // geoAddr starts empty and is only filled by a successful reverse geocode. So the button
        // waits until both a position and its address exist.
        if (currentPosition == null || "".equals(geoAddr)) {
            ToastUtil.show(GeofenceMapSetActivity.this, R.string.waiting);
            return;
        }

        Intent intent = new Intent(GeofenceMapSetActivity.this, GeofenceEditActivity.class);

        // 添加type
        switch (geoType) {
            case TYPE_GEOFENCE_ADD:
                intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_ADD);
                intent.putExtra(EXTRA_ADDR, geoAddr);
                intent.putExtra(EXTRA_LAT, currentPosition.latitude);
                intent.putExtra(EXTRA_LNG, currentPosition.longitude);
                intent.putExtra(EXTRA_RADIUS, geoRadius);
                // 添加经纬度和半径
                break;
            case TYPE_GEOFENCE_SHOW:

                intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_SHOW);
                intent.putExtra(EXTRA_GEOFENCEBEAN, currentGeofenceBean);
                // 添加电子围栏对象
                break;
            case TYPE_GEOFENCE_UPDATE:
                intent.putExtra(EXTRA_TYPE_GEOFENCE, TYPE_GEOFENCE_UPDATE);
                intent.putExtra(EXTRA_GEOFENCEBEAN, currentGeofenceBean);
                // 添加电子围栏对象
                break;
        }
        startActivityForResult(intent, REQUEST_CODE_EDIT_GEOFENCE);
    }

    private void searchAddr() {
        Intent intent = new Intent(GeofenceMapSetActivity.this, GeofencePoiSerachActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDR);
    }

    /**
     * 停止定位
     */
    @SuppressWarnings("unused")
    private void stopLocation() {
        if (mListener != null) {
            deactivate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //查找地址返回
        if (requestCode == REQUEST_CODE_SEARCH_ADDR) {
            // The search screen reports a picked place with result code 0 plus coordinates. Its
            // back paths send RESULT_OK, and a default cancel carries no data, so both checks are
            // needed.
            if (resultCode == 0 && data != null) {
                double lat = data.getDoubleExtra("lat", 0.0);
                double lng = data.getDoubleExtra("lng", 0.0);
                setGeofencePostion(lat, lng, true);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_GEOFENCE) {
            // 编辑界面返回,需要结束本界面
            if (resultCode == GeofenceMapSetActivity.RESULT_CODE_EDIT_FINISH) {
                finish();
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only once per activation. deactivate clears it so the next activate
        // starts fresh.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();

        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any late fix. The client is
        // stopped, destroyed and dropped.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * 工具栏相应点击事件
     */
    class ToolRightClickListener implements View.OnClickListener {

        /**
         * The first tap switches to update mode and shows the editing controls. The second tap
         * uploads the bean and, on success, returns to read-only show mode.
         */
        @Override
        public void onClick(View v) {
            if (!isEdit) {
                isEdit = true;
                // The switch to update mode lets map taps move the fence and makes setGeofence
                // send the update type.
                geoType = TYPE_GEOFENCE_UPDATE;
                setEditable();
                setToolbar(TOOL_RIGHT, 0, getString(R.string.end), this);
                // 图标改编
            } else {
                System.out.println(currentGeofenceBean.toString());
                // Uploads the bean that position, radius and address changes have been written
                // into.
                new AddOrUpdateGeofenceAsync(GeofenceMapSetActivity.this, currentGeofenceBean,
                        2, (code, bean) -> {
                    switch (code) {
                        // -1 gets the network-check message, 200 is success, and any other code is
                        // shown inside the failure text.
                        case -1:
                            ToastUtil.show(GeofenceMapSetActivity.this, R.string.check_net);
                            break;
                        case 200:
                            ToastUtil.show(GeofenceMapSetActivity.this, R.string.updategeo_suc);
                            isEdit = false;
                            geoType = TYPE_GEOFENCE_SHOW;
                            setUnEditable();
                            // Inside the lambda, this is still the ToolRightClickListener, so the
                            // same toggle listener stays on the toolbar button.
                            setToolbar(TOOL_RIGHT, 0, getString(R.string.edit), this);
                            break;
                        default:
                            ToastUtil.show(GeofenceMapSetActivity.this,
                                    String.format(getString(R.string.updategeo_fail), code));
                            break;
                    }
                }).execute();
            }

        }

    }
}
