/*
 * Shows a chosen day's location history on an AMap map. A date from the calendar, or today on the
 * first resume, goes to startShowDataPic, which cancels unfinished loads and schedules a
 * DrawPointOrLine on a one-thread executor. That object fills mDrawPoint with marker-to-HolderMap
 * entries and posts progress codes to messageHandler, which drives a single ProgressDialog.
 * Tapping a marker opens an info window built from its HolderMap, and the first view of a point
 * starts a GeoTask that fills in the reverse-geocoded address and reopens the window. While the
 * activity is stopped, handler messages are ignored.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.map.DrawPointOrLine;
import utils.map.HolderMap;
import utils.map.MapUtil;

public class HistoryActivity extends MapActivity implements AMap.InfoWindowAdapter, OnDateChangedListener, AMap.OnInfoWindowClickListener {

    private boolean calIsOpen;
    private MaterialCalendarView calendarView;
    private TextView info_s_c;
    private TextView info_s_s;
    private TextView info_time;
    private TextView info_address;
    private ImageView s_f;
    /**
     * Pending track loads; they are cancelled when a new date is chosen or when the handler gets
     * code -1 or -3.
     */
    private ArrayList<ScheduledFuture<?>> scheduledFutures = new ArrayList<>();

    private AMap amap;
    private ProgressDialog dialog;
    private boolean sysSetting_drawLine;
    // Receives the progress and error codes posted while the day's track is loaded and drawn
    private Handler messageHandler = new Handler() {
        private int count = 0;

        @Override
        public void handleMessage(Message message) {
            // historyIsstop drops every message while the activity is stopped, so no dialog is
            // shown over a hidden screen.
            if (historyIsstop) return;
            switch (message.what) {
                case 55:
                    showDialog("正在读取本地数据库").show();
                    break;
                case -1:
                    showDialog("网络不可用,请确认网络状态").show();
                    // The -1 and -3 cases stop all scheduled loads and leave the dialog showing
                    // its message.
                    for (int i = 0;i<scheduledFutures.size();i++){
                        ScheduledFuture<?> scheduledFuture2 = scheduledFutures.get(i);
                        scheduledFuture2.cancel(true);
                    }
                    break;
                case 56:
                    showDialog("服务器数据下载中").show();
                    break;
                case 54:
                    showDialog("数据下载中...").show();
                    break;
                case 52:
                    showDialog("数据加载完成,准备绘图中").show();
                    // Code 52 clears the map just before the loaded points are drawn.
                    getAmap().clear();
                    break;
                case -52:
                    showDialog("当日无可用数据").show();
                    // The -52 and -51 cases show their text for one second and then hide the
                    // dialog.
                    postDelayed(this::hideDialog, 1000);
                    break;
                case 51:
                    showDialog("查询数据中,请稍候").show();
                    break;
                case 53:
                    hideDialog();
                    break;
                case -51:
                    showDialog("由于相关规定,数据已被清除").show();

                    postDelayed(this::hideDialog, 1000);
                    break;
                case -53:
                    hideDialog();
                    ToastUtil.show(getBaseContext(), "服务器与本地无当日数据");
                    getAmap().clear();
                    // With no data from either source, the calendar is opened so another day can
                    // be picked.
                    if (!calIsOpen)
                        showCal();
                    break;
                case -3:
                    showDialog("未知原因,请稍候再试").show();
                    for (int i = 0;i<scheduledFutures.size();i++){
                        ScheduledFuture<?> scheduledFuture2 = scheduledFutures.get(i);
                        scheduledFuture2.cancel(true);
                    }
                    break;

            }
        }

        // Dropping the reference makes showDialog create a fresh dialog next time.
        private void hideDialog() {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }
        }
    };
    private boolean historyIsstop;
    private boolean isgeted;
    /**
     * One worker thread, so loads for different days run one after another.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
    private Marker ainmmakerDraw;
    private Marker showMarker;
    /**
     * Maps each marker to its point details for the day on screen; startShowDataPic replaces it
     * for each load, and GeoTask writes addresses back into it.
     */
    private LinkedHashMap<Marker, HolderMap> mDrawPoint;
    private ArrayList<LatLng> animLats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildLayout(R.layout.layout_historty);
        sysSetting_drawLine = SPUtils.getHasLine(this);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        amap = getAmap();
        amap.setOnInfoWindowClickListener(this);
        setToolBar();
        initCal();
        // false makes the first onResume load today's track.
        isgeted = false;
    }

    private void getCurrentDay() {
        isgeted = true;
        String date = ConvertUtil.newHistoryDate(System.currentTimeMillis());
        LogUtils.wtf("getCurrentDay","date:"+date);
        startShowDataPic(date);
    }

    private void initCal() {
        Calendar calendar = Calendar.getInstance();
        calendarView.setSelectedDate(calendar.getTime());
        // The selectable range runs from 1 January of the current year Y to 31 October of Y+2; the
        // selection starts at today and the calendar starts hidden.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        calendarView.setMinimumDate(calendar.getTime());
        calendar.set(calendar.get(Calendar.YEAR) + 2, Calendar.OCTOBER, 31);
        calendarView.setMaximumDate(calendar.getTime());
        hideCal();
    }

    private void hideCal() {
        calendarView.setVisibility(View.GONE);
        calIsOpen = false;
    }

    private void showCal() {
        calendarView.setVisibility(View.VISIBLE);
        calIsOpen = true;
    }

    public void setToolBar() {

        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> finish());
        setToolbar(TOOL_CENTER, 0, "历史轨迹", null);
        // Toggles the calendar, with the same effect as showCal or hideCal depending on calIsOpen.
        setToolbar(TOOL_RIGHT, R.drawable.icon_calender, "", view -> {
            if (calIsOpen) {
                calendarView.setVisibility(View.GONE);
            } else {
                calendarView.setVisibility(View.VISIBLE);
            }
            calIsOpen = !calIsOpen;
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap closes an open calendar first; only when it is closed does the tap hide the
        // info window of the last tapped marker.
        if (calIsOpen) {
            calendarView.setVisibility(View.GONE);
            calIsOpen = !calIsOpen;
        } else {
            if (showMarker != null) {
                showMarker.hideInfoWindow();
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on ainmmakerDraw are left alone; other markers toggle their info window and are
        // remembered in showMarker for onMapClick, onDateChanged and GeoTask.
        if (marker.equals(ainmmakerDraw)) return false;
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            showMarker = marker;
            marker.showInfoWindow();
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
        if (showMarker != null) {
            showMarker.hideInfoWindow();
        }
        // The old day's markers are cleared before the new load starts.
        amap.clear();
        if (calIsOpen) {
            hideCal();
        }

        // The month is taken plus one and padded, since getMonth() counts from 0 here, e.g. year
        // Y, getMonth() 2 and day 7 give Y-03-07.
        String formatDate = String.format(Locale.getDefault(), "%1$d-%2$02d-%3$02d",
                date.getYear(), date.getMonth() + 1, date.getDay());
        Log.e("Date", formatDate);

        startShowDataPic(formatDate);
    }

    private ProgressDialog showDialog(String text) {

        // One dialog is reused for all progress messages; callers must call show() on the result.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage("" + text);

        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marker images are set up on every resume; the adapter and today's load happen only the
        // first time, since getCurrentDay sets isgeted.
        MapUtil.initPic_Marker(1);
        if (!isgeted){
            getAmap().setInfoWindowAdapter(this);
            getCurrentDay();

        }
    }




    private void startShowDataPic(String date) {
        // Unfinished loads are cancelled with interruption and the list is emptied, so only the
        // newest date's load is tracked.
        if (scheduledFutures.size()>0){
            for (int i=0;i<scheduledFutures.size();i++){
                ScheduledFuture<?> schedule = scheduledFutures.get(i);
                if (!schedule.isDone()){
                    schedule.cancel(true);
                }
            }
            scheduledFutures.clear();
        }

        // DrawPointOrLine does its work inside the scheduled task with a fresh mDrawPoint and
        // reports through messageHandler; animLats is read from it afterwards.
        ScheduledFuture<?> schedule = scheduledThreadPool.schedule(new Thread(() -> {
            mDrawPoint = new LinkedHashMap<>();
            DrawPointOrLine drawPointOrLine = new DrawPointOrLine(getBaseContext(), date, messageHandler, sysSetting_drawLine, getAmap(),mDrawPoint);
            animLats = drawPointOrLine.getAnimLats();

        }), 100, TimeUnit.MICROSECONDS);
        scheduledFutures.add(schedule);
    }

    private class GeoTask extends AsyncTask<Void, Void, Void> {
        private Marker maker;
        private HolderMap loc;

        GeoTask(Marker marker, HolderMap gps) {
            maker = marker;
            loc = gps;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogUtils.wtf(".........search..........", "start");
            // Reverse-geocodes the marker position within 50 m, treating the point as autonavi
            // coordinates; the call blocks, so it runs in doInBackground.
            LatLonPoint latLonPoint = new LatLonPoint(maker.getPosition().latitude, maker.getPosition().longitude);
            int range = 50;
            int from = 2;
            LogUtils.wtf(".........search..........", "----from:" + from + "------range:" + range);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, range, "autonavi");
            try {
                RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                if (regeocodeAddress == null) {
                    return null;
                }
                String addressName = regeocodeAddress.getFormatAddress();
                // Only an address longer than one character is kept. It is stored in the
                // HolderMap, which is marked searched so later info windows skip the lookup.
                if (addressName != null && addressName.length() > 1) {

                    loc.setAddress(addressName);
                    loc.setSearch(true);
                    mDrawPoint.put(maker, loc);
                    // If the user is still looking at this marker, its info window is hidden and
                    // shown again on the UI thread so getInfoContents rebuilds it with the
                    // address.
                    if (showMarker.equals(maker)) {
                        runOnUiThread(() -> {
                            if (showMarker != null && showMarker.isInfoWindowShown()) {
                                showMarker.hideInfoWindow();
                            }
                            showMarker.showInfoWindow();
                        });
                    }
                }
                LogUtils.wtf(".........search..........", "end");
            } catch (AMapException e) {
                e.printStackTrace();
                LogUtils.wtf(".........search..........", "error:" + e.getErrorCode());
            }

            return null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        historyIsstop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        historyIsstop = true;
        // Messages are dropped while stopped, the hide among them, so the dialog goes now; the
        // next progress message shows it again.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public View getInfoContents(Marker marker) {
        // The animation marker gets no contents; every other marker gets a fresh
        // custom_info_window layout filled from its HolderMap.
        if (ainmmakerDraw != null && ainmmakerDraw.equals(marker)) return null;
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoWindow, marker);
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame around getInfoContents; only
        // ainmmakerDraw gets an empty nullview layout.
        if (ainmmakerDraw == null) return null;
        if (ainmmakerDraw.equals(marker)) {

            return getLayoutInflater().inflate(R.layout.nullview, null);
        }
        return null;
    }

    private void initInfoWindow(View infoWindow, Marker marker) {
        info_address = infoWindow.findViewById(R.id.info_address);
        // The signal row and its two divider lines are hidden on this screen.
        View signal = infoWindow.findViewById(R.id.signal);
        signal.setVisibility(View.GONE);
        View signal0 = infoWindow.findViewById(R.id.view_line0);
        signal0.setVisibility(View.GONE);
        View signal1 = infoWindow.findViewById(R.id.view_line);
        signal1.setVisibility(View.GONE);
        info_time = infoWindow.findViewById(R.id.info_time);
        info_s_c = infoWindow.findViewById(R.id.info_s_c);
        info_s_s = infoWindow.findViewById(R.id.info_s_s);
        s_f = infoWindow.findViewById(R.id.s_f);
        HolderMap map = mDrawPoint.get(marker);
        // The first view of a point starts the address lookup and meanwhile shows whatever address
        // the HolderMap already has.
        if (!map.isSearch())
            searchAddress(marker);
        showInfoWindow(map);
    }

    private void showInfoWindow(HolderMap map) {
        if (map == null) {
            return;
        }

        String address = map.getAddress();
        int from = map.getFrom();
        ArrayList<Long> times = map.getTimes();
        String t;
        // Time span: with several times, the text is the first and last converted times joined by
        // two spaces; a single time is shown alone, and no times gives the fallback text.
        if (times!=null&&times.size() > 1 ){
            t = ConvertUtil.convertToT(times.get(0)) + "  " + ConvertUtil.convertToT(times.get(times.size() - 1));
        }else if (times!=null&&times.size()==1){
            t = ConvertUtil.convertToT(times.get(0));
        }else {
            t = "未查找到时间信息";
        }
        int range = map.getRange();
        int maxr = 500;
        // Accuracy is capped for display, e.g. 800 shows as 500 and 120 stays 120.
        if (range > 500) {
            range = maxr;
        }
        String accuracyStr = String.format(getString(R.string.loc_accuracy), range);
        info_s_s.setText(accuracyStr);
        int text_s;
        int drawable;
        // Source codes 1, 2 and 3 pick the gps, wifi and mix text and icon; any other value falls
        // back to the cdma pair.
        switch (from) {
            case 1:
                text_s = R.string.gps_loc;
                drawable = R.drawable.ic_marker_gps;
                break;
            case 2:
                text_s = R.string.wifi_loc;
                drawable = R.drawable.ic_marker_wifi;
                break;
            case 3:
                text_s = R.string.mix_loc;
                drawable = R.drawable.ic_marker_mix;
                break;
            default:
                text_s = R.string.cdma_loc;
                drawable = R.drawable.ic_marker_cdma;
                break;
        }
        info_s_c.setText(text_s);
        s_f.setImageResource(drawable);
        info_time.setText(t);
        info_address.setText(address);
    }

    private void searchAddress(Marker marker) {
        // A new GeoTask is made for each lookup, because an AsyncTask instance can be executed
        // only once.
        HolderMap gps = mDrawPoint.get(marker);
        GeoTask geoTask = new GeoTask(marker, gps);
        geoTask.execute();
    }
}
