/*
 * Shows a watch's reported locations on an AMap map and lets the user send single-location,
 * continuous-location and listen commands to it. A button tap sets the shared static isStartCmd
 * flag and runs IsCMDLondConn, whose getState callback picks a route: run the command directly
 * through CmdWatchedFirst, or first confirm an SMS or phone-call route in a dialog. The command
 * runners report back through the Handler, whose message codes stop the button animations, clear
 * isStartCmd and add markers. Each marker's LocBean is kept in mapMakerInfos and feeds the custom
 * info window, which draws an accuracy circle, a reverse-geocoded address and, for recordings, a
 * playback control. The phone's own position comes from an AMapLocationClient acting as the map's
 * location source, and it is saved on destroy so the next start can centre the camera there.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.cmd.CmdWatchedFirst;
import utils.cmd.CmdWatchedFirstSms;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.IsCMDLondConn;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.DevicePermission;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.common.TelUtils;
import utils.objects.LocBean;
import utils.objects.ProfileBean;
import utils.objects.TimeLineBean;

/**
 * The MapView has no lifecycle of its own here, so onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy are each forwarded to it from the matching fragment callback.
 */
@SuppressWarnings("ALL")
public class RealTimeTrackFragment extends BaseFragment implements
        View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter, LocationSource, AMapLocationListener, IsCMDLondConn.onTcpState {

    /**
     * Set in onCreateView and again in onActivityCreated. Many callbacks return early when it is
     * null, and its geocodeSearch instance is handed to the command runners and used by GeoTask.
     */
    private MainActivity mainActivity;
    private MapView mapView;

    private AMap aMap;

    /**
     * Supplied through setmInitLocBean before the view is built; onCreateView draws it as the
     * first marker when it is non-null.
     */
    private LocBean mInitLocBean;
    /**
     * The last bean passed through addMarker, used only to drop a repeat report carrying the same
     * device id and timestamp.
     */
    private LocBean lastLocBean;
    /**
     * Button animations for the once, more and listen commands; frame 0 is the idle picture that
     * hide and initAnimDrawable restore.
     */
    private AnimationDrawable once, more, listen;

    private LinearLayout viewUnconnect;

    /**
     * Message codes the command runners send to the handler. Positive values carry results and
     * negative values report errors; the handler also acts on -99999, sent by hasnoTips, and on
     * -88888.
     */
    public static final int handler_getOnceLoc = 1;
    public static final int handler_getMoreLoc = 2;
    public static final int handler_getRec = 3;
    public static final int handler_getMoreLoc6 = 4;
    public static final int net = -1;//网络连接异常
    public static final int watchIsBusy = -11;//手表设备忙碌
    public static final int timeout = -13;//命令超时
    public static final int otherError = -12;//其他异常
    public static final int smsFail = -14;//短信失败
    public static final int smsSuccess = -15;//短信成功

    /**
     * Kept as constant ints so they can serve as case labels in onClick and be compared with the
     * cmd id that comes back from IsCMDLondConn.
     */
    private final int viewOnce = R.id.view_once;
    private final int viewMore = R.id.view_more;
    private final int viewLinsten = R.id.view_linsten;


    public void setmInitLocBean(LocBean mInitLocBean) {
        this.mInitLocBean = mInitLocBean;
    }

    /**
     * LinkedHashMap keeps insertion order, so the last entry is always the most recently added
     * marker; reflashREC depends on this.
     */
    private LinkedHashMap<Marker, LocBean> mapMakerInfos = new LinkedHashMap<Marker, LocBean>();

    /**
     * The marker whose info window was opened last. onMapClick hides it, and GeoTask compares
     * against it to decide whether to redraw a window once its address arrives.
     */
    private Marker marker_show = null;// 点击当前的Marker对象
    private ImageButton callButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_realtime, container,
                false);

        // Created before initMap and addMarker run, because addMarker uses it to transform GPS
        // points.
        gpsChange = new GpsCorrect();
        mainActivity = (MainActivity) getActivity();
        mapView = view.findViewById(R.id.map);
        // mapView.onCreate must run before initMap calls getMap, and initMap must run before
        // addMarker below, which adds to aMap.
        mapView.onCreate(savedInstanceState);
        initMap();

        viewUnconnect = view.findViewById(R.id.tv_unconnect);
        // Starts the offline banner from the receiver's static connect flag; later changes arrive
        // through setInternetConnectState.
        setInternetConnectState(NetWorkConnectionStateReceiver.connect);
        // Tapping the banner tries the wireless settings screen first, then falls back to
        // launching the settings package; if both fail the tap does nothing.
        viewUnconnect.setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.WIRELESS_SETTINGS");
                mainActivity.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage("com.android.settings");
                    mainActivity.startActivity(intent);
                } catch (Exception e1) {
                }
            }
        });


        view.findViewById(viewOnce).setOnClickListener(this);
        view.findViewById(viewMore).setOnClickListener(this);
        view.findViewById(viewLinsten).setOnClickListener(this);

        // Must run before initCallButton, because isShowOrHideTips inside it uses the tip views
        // that initAnimDrawable looks up.
        initAnimDrawable(view);

        callButton = view.findViewById(R.id.call);
        callButton.setOnClickListener(this);
        initCallButton();

        LogUtils.e(TAG, "mInitLocBean" + mInitLocBean);
        if (mInitLocBean != null) {
            addMarker(mInitLocBean);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Re-reads the host activity so the field is set even for callbacks that come before the
        // view code has run.
        mainActivity = (MainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each ImageView's drawable is cast to AnimationDrawable, so the layout must give these views
     * animation drawables or the cast throws ClassCastException.
     */
    private void initAnimDrawable(View view) {
        ImageView img1 = view.findViewById(R.id.imageView1);
        once = (AnimationDrawable) img1.getDrawable();

        ImageView img2 = view.findViewById(R.id.imageView2);
        more = (AnimationDrawable) img2.getDrawable();

        ImageView img3 = view.findViewById(R.id.imageView3);
        listen = (AnimationDrawable) img3.getDrawable();

        this.once.stop();
        this.once.selectDrawable(0);
        this.more.stop();
        this.more.selectDrawable(0);
        this.listen.stop();
        this.listen.selectDrawable(0);

        rl_cndmode_tips = view.findViewById(R.id.rl_cndmode_tips);
        tv_cmdmode_tips = view.findViewById(R.id.tv_cmdmode_tips);
        // Closing the tip clears it and records through SPUtils.usercloseTips that the user
        // dismissed it for the current device.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            tv_cmdmode_tips.setText("");
            rl_cndmode_tips.setVisibility(View.GONE);
            SPUtils.usercloseTips(getActivity(), BearApplication.deviceId);
        });

    }

    private TextView tv_cmdmode_tips;
    private View rl_cndmode_tips;

    /**
     * Shows the no-command-mode tip; unlike hasnoTips it stays until the user closes it or
     * isShowOrHideTips hides it.
     */
    public void hasnocmdTips() {
        String tips = getActivity().getString(R.string.cmd_mode_tcp_nocmd_tips);
        tv_cmdmode_tips.setText(tips);
        rl_cndmode_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the command-mode tip and hides it again 15000 ms later.
     */
    public void hasnoTips() {
        String tips = getActivity().getString(R.string.cmd_mode_tcp_cmd_tips);
        tv_cmdmode_tips.setText(tips);
        rl_cndmode_tips.setVisibility(View.VISIBLE);

        // If the fragment has lost its activity when the delay ends, the handler's -99999 case
        // clears the views instead. onStop and onDestroy remove this pending runnable.
        handler.postDelayed(() -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    tv_cmdmode_tips.setText("");
                    rl_cndmode_tips.setVisibility(View.GONE);
                });
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(-99999);
                }
            }
        }, 15000);


    }

    /**
     * Marks the newest marker's bean, the last entry of mapMakerInfos, as a recording so its info
     * window offers playback. When the bean has no record file yet, the path is built from the
     * audio folder and the timeline's file name. Nothing happens when no markers exist.
     */
    public void reflashREC(TimeLineBean timeLine) {
        if (mapMakerInfos != null && mapMakerInfos.size() > 0) {
            List<LocBean> lbs = new ArrayList<>();
            for (Map.Entry<Marker, LocBean> entry : mapMakerInfos.entrySet()) {
                lbs.add(entry.getValue());
            }

            LocBean location = lbs.get(lbs.size() - 1);
            location.cmd = "record_loc";
            if (location.getRecordFile() ==
                    null) {
                String recordFile = Config.getAppFilePath(Config.audioPath, timeLine.getFn());
                LogUtils.wtf("nmb","recordFile:"+recordFile);
                location.setRecordFile(recordFile);
            }
        }
    }

    /**
     * Refreshes the tip banner and the SIM code, then shows the call button only when the device
     * permits calls and the stored SIM code is exactly 11 characters long.
     */
    public void initCallButton() {
        isShowOrHideTips();
        SimCodeUtil.instance().modifyApplicationSimCode();
        //权限
        boolean canCall = DevicePermission.isCanCall(BearApplication.deviceId);

        if (!canCall) {
            callButton.setVisibility(View.GONE);
            return;
        }

        String simCode = BearApplication.simCode;
        // For example, an 11-character code shows the button, while a 10-character, empty or null
        // code hides it.
        if (simCode != null && !"".equals(simCode)) {
            if (simCode.length() == 11) {
                callButton.setVisibility(View.VISIBLE);
            } else {
                callButton.setVisibility(View.GONE);
            }
        } else {
            callButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs its body only while aMap is null, so listeners are attached and the camera is restored
     * just once per map instance.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);

            aMap.getUiSettings().setZoomControlsEnabled(false);

            initLoaction(true);
        }
    }

    /**
     * With blnit true, the camera first jumps to the coordinates stored by storeLocation at zoom
     * 13. Either call then sets this fragment as the map's location source and turns on the
     * my-location layer.
     */
    public void initLoaction(boolean blnit) {
        if (aMap == null) {
            return;
        }
        if (blnit) {
            double lat = 0;
            double lon = 0;
            try {
                // The values are stored as floats by storeLocation; if a read fails, both stay 0
                // and the camera is left unchanged.
                lat = (float) SPUtils.get(mainActivity, "location_lat", (float) 0);
                lon = (float) SPUtils.get(mainActivity, "location_lon", (float) 0);
            } catch (Exception e) {
            }

            if (0 != lat && 0 != lon) {
                LatLng ll = new LatLng(lat, lon);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
            }
        }
        //定位源改变
        aMap.setLocationSource(this);//设置了定位的监听,这里要实现LocationSource接口
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
    }


    /**
     * Starts at most one reverse geocode per bean: GeoTask sets the search flag on success, so
     * later calls skip it.
     */
    private void searchAddress(Marker marker, LocBean info) {
        if (!info.isSearch()) {
            GeoTask t = new GeoTask(marker, info);
            t.execute();
        }
    }

    public void resetView(LocBean detail) {
        if (aMap == null) {
            return;
        }
        addMarker(detail);
    }

    /**
     * Removes every overlay on the map, circle included; mapMakerInfos and lastLocBean are left as
     * they are.
     */
    public void cleanMarker() {
        if (aMap != null) {
            aMap.clear();
        }
    }

    @Override
    public void onClick(View v) {

        // While any command is running, every button tap, the call button included, only shows a
        // wait toast.
        if (isStartCmd) {
            if (mainActivity == null) {
                return;
            }
            ToastUtil.show(mainActivity, "手表正在执行命令,请稍候");
            return;
        }

        switch (v.getId()) {
            case R.id.call:
                showNotifyCallDialog();
                break;
            case viewOnce:
            case viewMore:
            case viewLinsten:
                isStartCmd = true;
                // IsCMDLondConn reports the watch's connection state for this view id back through
                // getState.
                new IsCMDLondConn(getActivity(), BearApplication.deviceId, this).execute(v.getId());

        }

    }

    /**
     * Static, so the busy state is shared by all instances. It is set when a command starts and
     * cleared by the handler's end messages, by dialog cancels and in onDestroy.
     */
    public static boolean isStartCmd = false;
    public static boolean isStartCmd() {
        return isStartCmd;
    }

    /**
     * Toggles the marker's info window and remembers a newly opened marker; returning true tells
     * the map the click has been handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtils.e(TAG, "onMarkerClick");
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
            marker_show = marker;

        }

        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LogUtils.e(TAG, "onInfoWindowClick");
        marker.hideInfoWindow();
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (marker_show != null) {
            marker_show.hideInfoWindow();
        }
    }

    /**
     * Returning null keeps the map's default window frame, so the map asks getInfoContents for the
     * inner view.
     */
    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }

    /**
     * Inflates a new content view every time the map asks, so the field views below always point
     * into the most recently built window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (mainActivity == null) {
            return null;
        }
        View window = mainActivity.getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        initInfoWindow(window, marker);
        return window;
    }

    private View play_record;
    private TextView info_address, info_time, info_b, info_s_c, info_s_s;
    private ImageView img_battery;

    AnimationDrawable recordAnimDra;

    /**
     * Rebinds the info-window view fields to this window, then fills them from the bean stored for
     * the marker.
     */
    private void initInfoWindow(View window, final Marker marker) {
        play_record = window.findViewById(R.id.play_record);

        info_address = window.findViewById(R.id.info_address);
        info_time = window.findViewById(R.id.info_time);

        info_b = window.findViewById(R.id.info_b);

        info_s_c = window.findViewById(R.id.info_s_c);
        info_s_s = window.findViewById(R.id.info_s_s);
        s_f = window.findViewById(R.id.s_f);


        img_battery = window.findViewById(R.id.img_battery);
        window.findViewById(R.id.view_line).setVisibility(View.VISIBLE);

        LocBean info = mapMakerInfos.get(marker);
        setInfo2Window(info);

    }

    /**
     * Path of the last recording. The handler sets it when a recording succeeds, and playback
     * falls back to it when the bean has no file of its own.
     */
    private String recfile;

    private void setInfo2Window(LocBean info) {
        info_address.setText("" + info.getAddress());


        // Picks the battery icon by level, for example 95 gives battery5, 50 gives battery3 and 25
        // gives battery1.
        int battery_icon = 0;
        if (info.battery > 90) {
            battery_icon = R.drawable.ic_marker_battery5;

        } else if (info.battery <= 90 && info.battery >= 70) {
            battery_icon = R.drawable.ic_marker_battery5;
        } else if (info.battery <= 70 && info.battery >= 40) {
            battery_icon = R.drawable.ic_marker_battery3;
        } else if (info.battery <= 39 && info.battery >= 20) {
            battery_icon = R.drawable.ic_marker_battery1;
        } else if (info.battery <= 19) {
            battery_icon = R.drawable.ic_marker_battery1;
        }

        // Accuracy is half the reported range rounded down to a multiple of 10; for example, range
        // 250 gives 125, then 120.
        int accuracy = (int) (info.range * 0.5);
        //向下取整到10的倍数
        accuracy = (accuracy / 10) * 10;

        // GPS points (from 1) always show 10 and cell points (from 4) always show 500, while wifi
        // (2) and mixed (3) keep the derived value. Any other source leaves the type text
        // untouched and signalIcon at its previous value.
        switch (info.from) {
            case 1:
                accuracy = 10;
                info_s_c.setText(R.string.gps_loc);
                signalIcon = R.drawable.ic_marker_gps;
                break;
            case 2:
                info_s_c.setText(R.string.wifi_loc);
                signalIcon = R.drawable.ic_marker_wifi;
                break;
            case 3:
                info_s_c.setText(R.string.mix_loc);
                signalIcon = R.drawable.ic_marker_mix;
                break;
            case 4:
                accuracy = 500;
                info_s_c.setText(R.string.cdma_loc);
                signalIcon = R.drawable.ic_marker_cdma;
                break;
        }

        String loc_accuracy = getString(R.string.loc_accuracy);
        String format = String.format(loc_accuracy, accuracy);
        info_s_s.setText(format);

        // addCircle also moves the camera, so each render of an info window re-frames the map
        // around that point.
        addCircle(accuracy, new LatLng(info.getLatitude(), info.getLongitude()));

        // Playback is off by default and is turned on only in the recording branch below.
        play_record.setClickable(false);


        info_b.setText(" " + info.battery + "%");
        img_battery.setImageResource(battery_icon);
        s_f.setImageResource(signalIcon);
        s_f.setClickable(false);


        // Offers playback only for recording results that have a token or a record file; the
        // signal icon then shows the played or ready state instead of the location type.
        if ("record_loc".equals(info.getCmd())) {
            if (info.getToken() != null || info.getRecordFile() != null) {

                if (info.isIsplayed()) {
                    s_f.setImageResource(R.drawable.anim_play_2);
                } else {
                    s_f.setImageResource(R.drawable.img_audio_ready);
                }
                info_s_c.setText(R.string.cmd_record_success);
                play_record.setClickable(true);
                play_record.setOnClickListener(v -> {
                    if (mainActivity == null) {
                        return;
                    }
                    s_f.setImageResource(R.drawable.anim_play);
                    recordAnimDra = (AnimationDrawable) s_f
                            .getDrawable();// 录音播放动画
                    // The same control both starts and stops: a tap while isPlaying is true calls
                    // stopPlayRecord instead.
                    if (!isPlaying) {
                        recordAnimDra.start();

                        // When the bean has no file, the shared recfile from an earlier recording
                        // is used; if that is also null the animation stops and nothing plays.
                        String recordFile = info.getRecordFile();
                        if (recordFile != null) {
                            recfile = recordFile;
                        }

                        if (recfile != null) {
                            AudioUtils.newIntance().playAudio(mainActivity, recfile);
                        } else {
                            recordAnimDra.stop();
                            return;
                        }

                        isPlaying = true;
                        info.setIsplayed(true);
                        // When playback ends, the player is released, the animation stops and the
                        // played icon is restored so the next tap can play again.
                        AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                                if (recordAnimDra != null) {
                                    recordAnimDra.stop();
                                }
                                s_f.setImageResource(R.drawable.anim_play_2);
                                isPlaying = false;
                            }
                        });

                    } else {
                        stopPlayRecord();
                    }
                });

            }

        }
        // The timestamp is formatted by ConvertUtil.convertToT.
        info_time.setText("" + ConvertUtil.convertToT(info.getTimestamp()));
    }

    public static final String TAG = "RealTimeTrackFragment";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Passes false so the camera stays where it is, while the location source and my-location
        // layer are set up again after onPause stopped the client.
        initLoaction(false);
        LogUtils.e(TAG, "onResume");
        initCallButton();
    }

    /**
     * True between onPause and the next onStart; handler cases and isShowOrHideTips use it to skip
     * UI updates while the fragment is paused.
     */
    private boolean rttfstop;

    /**
     * Updates the tip banner for the current device and does nothing while paused, with no
     * activity or without a device id.
     */
    public void isShowOrHideTips() {
        if (rttfstop || getActivity() == null || TextUtils.isEmpty(BearApplication.deviceId)) {
            return;
        }

        // A CanDevMode of -1 or 2 always hides the banner. Otherwise the persistent tip appears
        // only when DevMode is 0 and SPUtils still reports the tip as shown for this device.
        if (SPUtils.getCanDevMode(getActivity(), BearApplication.deviceId) == -1 || SPUtils.getCanDevMode(getActivity(), BearApplication.deviceId) == 2) {
            rl_cndmode_tips.setVisibility(View.GONE);
            tv_cmdmode_tips.setText("");
        } else {
            //cmd mode
            boolean cmdMode = SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 0;
            //show tips
            boolean isShowTips = SPUtils.isShowTips(getActivity(), BearApplication.deviceId);

            if (cmdMode && isShowTips) {
                hasnocmdTips();
            } else {
                rl_cndmode_tips.setVisibility(View.GONE);
                tv_cmdmode_tips.setText("");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        rttfstop = false;

        if (aMap != null) {
            // Installs this fragment as the info-window adapter on every start, so getInfoContents
            // builds the marker windows.
            aMap.setInfoWindowAdapter(this);
        }
        LogUtils.e(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        rttfstop = true;
        mapView.onPause();
        // Stops the phone location client and any recording playback while the fragment is not in
        // the foreground.
        stopLocation();
        stopRecord();
        LogUtils.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued handler messages and delayed runnables, such as the 15 s tip hide from
        // hasnoTips.
        handler.removeCallbacksAndMessages(null);

        LogUtils.e(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Saves the phone position before the map and location client are torn down, so
        // initLoaction can restore it next time.
        storeLocation();
        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        mapView.onDestroy();

        if (null != mlocationClient) mlocationClient.onDestroy();

        // Resets the static busy flag so a new instance does not start out refusing taps.
        isStartCmd = false;

        LogUtils.e(TAG, "onDestroy");
    }

    /**
     * Writes the last phone fix as floats under the same keys that initLoaction reads; nothing is
     * written if no fix arrived.
     */
    private void storeLocation() {
        if (currALocation != null) {
            float latitude = (float) currALocation.getLatitude();
            float longitude = (float) currALocation.getLongitude();

            SPUtils.put(mainActivity, "location_lat", latitude);
            SPUtils.put(mainActivity, "location_lon", longitude);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(TAG, "onDestroyView");
    }

    /**
     * Used from onPause: it stops the shared player, while stopPlayRecord releases it. Both do
     * nothing unless isPlaying is true.
     */
    public void stopRecord() {
        if (isPlaying) {
            if (recordAnimDra != null) {
                recordAnimDra.stop();
            }
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.mediaplayer().stop();
            isPlaying = false;
        }
    }


    /**
     * Restarts an animation from frame 0 when it is already running, so each new command starts a
     * fresh cycle.
     */
    private void show(AnimationDrawable anim) {

        if (anim != null && anim.isRunning()) {
            anim.stop();
            anim.selectDrawable(0);
            anim.start();
        } else {
            anim.start();
        }

    }

    /**
     * Returns every running button animation to its idle first frame; the handler calls this
     * whenever a command finishes or fails.
     */
    public void hide() {
        if (once != null && once.isRunning()) {
            this.once.stop();
            this.once.selectDrawable(0);
        }
        if (more != null && more.isRunning()) {
            this.more.stop();
            this.more.selectDrawable(0);
        }
        if (listen != null && listen.isRunning()) {
            this.listen.stop();
            this.listen.selectDrawable(0);
        }
    }

    /**
     * Compared with msg.arg1 in the handler_getRec case.
     */
    public final int recFail = -2;// 录音失败
    public final int recSus = 1;// 录音成功

    /**
     * Zooms to 16 when the range is over 400 and to 17 otherwise. With checkTooFar set, 1500 ms
     * later it checks the camera and, if the zoom ended below 16, animates once more without
     * checking again.
     */
    private void animateCamera(LocBean info, int range, boolean checkTooFar) {
        float zoom = 0;
        if (range > 400) {
            zoom = 16;
        } else {
            zoom = 17;
        }
        LogUtils.e("animateCamera", "zoom:" + zoom);
        CameraUpdate a = CameraUpdateFactory.newLatLngZoom(new LatLng(info.latitude, info.longitude), zoom);
        aMap.animateCamera(a);

        if (checkTooFar) {
            //check too far?
            handler.postDelayed(() -> {
                LogUtils.e("animateCamera", "check");
                CameraPosition p = aMap.getCameraPosition();
                if (p.zoom < 16) {
                    LogUtils.e("animateCamera", "check - done");
                    animateCamera(info, range, false);
                }
            }, 1500);
        }
    }

    /**
     * Only one accuracy circle is kept; each new one removes the previous circle.
     */
    private Circle myCircle;

    /**
     * Caps the radius at 500 m, so for example 800 is drawn as 500 and the camera is framed for
     * 500.
     */
    private void addCircle(int radius, LatLng point) {
        if (radius > 500) {
            radius = 500;
        }
        if (myCircle != null)
            myCircle.remove();
        CircleOptions options = new CircleOptions();
        options.center(point);
        options.radius(radius);
        options.strokeColor(getResources().getColor(R.color.crl_stoke));//stroke
        options.fillColor(getResources().getColor(R.color.crl_fill));//fill
        options.strokeWidth(8);

        Circle circle = aMap.addCircle(options);

        moveCamera(radius, point);

        myCircle = circle;
    }

    /**
     * Maps the radius to a zoom level: under 100 stays at 19, 100–199 gives 18, 200–299 gives 17
     * and 300–500 gives 16. For example, radius 120 gives 18.
     */
    private void moveCamera(int radius, LatLng point) {
        int zoom = 19;
        if (radius >= 50 && radius < 50) {
            //19
        } else if (radius >= 50 && radius < 100) {
            //19
        } else if (radius >= 100 && radius < 200) {
            zoom = 18;
        } else if (radius >= 200 && radius < 300) {
            zoom = 17;
        } else if (radius >= 300 && radius <= 500) {
            zoom = 16;
        }
        CameraUpdate a = CameraUpdateFactory.newLatLngZoom(point, zoom);
        aMap.animateCamera(a);
    }

    /**
     * Adds one location marker and opens its info window; a report matching lastLocBean's device
     * id and timestamp is ignored.
     */
    private void addMarker(final LocBean info) {
        LogUtils.e("addMarker", "done");
        if (info == null) {
            return;
        }
        if (lastLocBean != null) {
            String deviceid1 = info.getDeviceid();
            String deviceid2 = lastLocBean.getDeviceid();

            if (deviceid1 != null && deviceid1.equals(deviceid2)) {
                long timestamp1 = info.getTimestamp();
                long timestamp2 = lastLocBean.getTimestamp();
                if (timestamp1 == timestamp2) {
                    return;
                }
            }
        }
        // Recorded before the icon check, so a bean with an unknown source still counts as the
        // last one even though no marker is drawn.
        lastLocBean = info;

        MarkerOptions markerOption = new MarkerOptions();
        double lat = info.latitude;
        double lng = info.longitude;


        LogUtils.e("Marker", "(" + lat + "," + lng + ")");

        // Only GPS points (from 1) go through GpsCorrect.transform; the other sources are used as
        // reported.
        if (info.getFrom() == 1) {
            double[] latlng = gpsChange.transform(lat, lng);
            lat = latlng[0];
            lng = latlng[1];
        }

        // The corrected coordinates are written back into the bean, so the info window's circle
        // and later camera moves use the same position as the marker.
        info.setLatitude(lat);
        info.setLongitude(lng);

        LatLng ll = new LatLng(lat, lng);
        markerOption.position(ll);

        markerOption.anchor(0.5f, 0.5f);
        markerOption.draggable(false);

        // Title and snippet hold the coordinates as text; the visible window content comes from
        // getInfoContents instead.
        markerOption.title(lat + "");
        markerOption.snippet(lng + "");
        int drawable = 0;

        switch (info.from) {
            case 1:
                //gps
                drawable = R.drawable.point_gps;
                break;
            case 2:
                //wifi
                drawable = R.drawable.point_wifi;
                break;
            case 3:
                //mix
                drawable = R.drawable.point_mix;
                break;
            case 4:
                //cdma
                drawable = R.drawable.point_cdma;
                break;
        }


        LogUtils.e("addMarker", "icon:" + drawable);
        // No marker is added unless from is 1 to 4, since only those set an icon.
        if (drawable != 0) {

            markerOption.icon(BitmapDescriptorFactory.fromResource(drawable));
            final Marker marker = aMap.addMarker(markerOption);

            // Zoom checking is turned on here; showInfoWindow below also renders the window, whose
            // circle then moves the camera again by radius.
            animateCamera(info, info.range, true);

            // Stored before showInfoWindow, because getInfoContents looks the bean up by this
            // marker.
            mapMakerInfos.put(marker, info);
            marker.showInfoWindow();
            marker_show = marker;
            searchAddress(marker, info);
        }
    }

    /**
     * Builds the confirmation dialog for a command that needs the phone instead of the watch's
     * connection. Only TYPE_CALL_PHONE and TYPE_SEND_SMS are passed in; each sets a message and a
     * positive action, and both share the cancel button.
     */
    private void showNotifyDialog(final int type, final int cmdId) {

        if (mainActivity == null) {
            return;
        }
        final BaseDialog dialog = new BaseDialog(mainActivity);
        dialog.setTitle("提示");

        switch (type) {
            case TYPE_CALL_PHONE:
                dialog.setMessage("APP将通过打电话来进行远程监听，确定打电话吗？");
                dialog.setPositiveButton("确定", v -> {
                    // The call route does not track a command, so the busy flag is cleared before
                    // dialling.
                    isStartCmd = false;
                    callToWatch(BearApplication.simCode);

                    dialog.dismiss();
                });
                break;
            case TYPE_SEND_SMS:
                dialog.setMessage("APP将调用手机短信功能发送指令，确定发送吗？");
                dialog.setPositiveButton("确定", v -> {

                    if (mainActivity == null) {
                        return;
                    }
                    // The SMS command reports through the same handler; sendSmsResult later tells
                    // it whether the message was sent.
                    new CmdWatchedFirstSms(cmdId, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch).start();
                    dialog.dismiss();

                    isStartCmd = true;
                    if (cmdId == R.id.view_once) {
                        show(once);
                    }
                    if (cmdId == R.id.view_more) {
                        show(more);
                    }
                    if (cmdId == R.id.view_linsten) {
                        show(listen);
                    }
                });
                break;
        }

        // Cancelling clears the busy flag that onClick set, so the buttons work again.
        dialog.setNegativeButton("取消", v -> {
            isStartCmd = false;
            dialog.dismiss();
        });
    }


    /**
     * Direct dial from the call button, reached only when no command is running because onClick
     * checks isStartCmd first.
     */
    private void showNotifyCallDialog() {

        if (mainActivity == null) {
            return;
        }
        final BaseDialog dialog = new BaseDialog(mainActivity);
        dialog.setTitle("提示");

        dialog.setMessage("APP将通过调用手机电话功能给手表拨打电话，确定拨打吗？");
        dialog.setPositiveButton("拨打", v -> {
            callToWatch(BearApplication.simCode);
            dialog.dismiss();
        });

        dialog.setNegativeButton("取消", v -> dialog.dismiss());
    }

    /**
     * Any failure from TelUtils.callToWatch is swallowed, so a failed dial shows nothing.
     */
    private void callToWatch(String simcode) {
        if (mainActivity == null) {
            return;
        }
        try {
            TelUtils.callToWatch(mainActivity, simcode);
        } catch (Exception e) {
        }
    }

    /**
     * Receives results from CmdWatchedFirst and CmdWatchedFirstSms, which are given this handler
     * when they are built. Most cases first stop the animations and clear isStartCmd, then skip
     * toasts and map updates while rttfstop is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -99999:
                    tv_cmdmode_tips.setText("");
                    rl_cndmode_tips.setVisibility(View.GONE);
                    break;

                // Unlike the other end cases, this one shows its toast without checking rttfstop.
                case -88888:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    ToastUtil.show(mainActivity, R.string.nomoney);
                    break;

                case smsFail:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    // The busy state is always reset above, even when the fragment is paused and
                    // the toast is skipped.
                    if (rttfstop) {
                        return;
                    }
                    if (mainActivity == null) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.smsfail);
                    break;

                case smsSuccess:

                    if (rttfstop) {
                        return;
                    }
                    if (mainActivity == null) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.smssuccess);

                    break;

                case net:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }

                    if (rttfstop) {
                        return;
                    }

                    ToastUtil.show(mainActivity, R.string.netError1);
                    // In DevMode 1, a network failure also shows the auto-hiding command-mode tip.
                    if (SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 1) {
                        hasnoTips();
                    }

                    break;
                case watchIsBusy:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    if (mainActivity == null) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.watchbusy);

                    break;
                case timeout:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    // The tip is checked before the rttfstop guard, so a timeout can update the
                    // banner even while paused.
                    if (getActivity() != null && SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 1) {
                        hasnoTips();
                    }
                    if (rttfstop) {
                        return;
                    }
                    if (mainActivity == null) {
                        return;
                    }
                    ToastUtil.show(mainActivity, R.string.timeout1);

                    break;

                case otherError:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }

                    break;

                // A single-location result becomes a marker and is also saved through
                // SPUtils.storeLocINFO as the device's latest location.
                case handler_getOnceLoc:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    LocBean loc = (LocBean) msg.obj;
                    addMarker(loc);

                    if (mainActivity == null) {
                        return;
                    }
                    SPUtils.storeLocINFO(mainActivity.getApplicationContext(), BearApplication.deviceId, loc);
                    break;
                // Continuous results only add markers and leave the animation and isStartCmd
                // alone; handler_getMoreLoc6 is the message that stops them.
                case handler_getMoreLoc:
                    if (rttfstop) {
                        return;
                    }
                    LocBean loc3 = (LocBean) msg.obj;
                    addMarker(loc3);
                    break;
                case handler_getMoreLoc6:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    break;

                case handler_getRec:
                    try {
                        hide();
                        isStartCmd = false;
                    } catch (Exception e) {
                    }
                    if (rttfstop) {
                        return;
                    }
                    // A failed recording shows a toast, lets MainActivity react through
                    // doFailListen, and in DevMode 0 shows the command-mode tip.
                    if (msg.arg1 == recFail) {
                        LogUtils.e(TAG, "recFail");
                        if (mainActivity == null) {
                            return;
                        }
                        mainActivity.doFailListen();
                        ToastUtil.show(mainActivity, R.string.cmd_record_fail);
                        if (SPUtils.getDevMode(getActivity(), BearApplication.deviceId) == 0) {
                            hasnoTips();
                        }
                    } else if (msg.arg1 == recSus) {

                        // A successful recording carries the file path as "uri" and the location
                        // as "locBean" in the message data; both are needed to draw a playable
                        // marker.
                        recfile = msg.getData().getString("uri");

                        LocBean location = (LocBean) msg.getData().getSerializable("locBean");
                        if (location != null && recfile != null) {
                            location.setRecordFile(recfile);
                            addMarker(location);
                        } else {
                            if (mainActivity == null) {
                                return;
                            }
                            ToastUtil.show(mainActivity, R.string.otherError);

                        }
                        LogUtils.e(TAG, "recfile= " + recfile);
                    }

                    break;
            }
        }
    };


    /**
     * Handles SMS send reports meant for this fragment, as marked by the "tag" value. Delivery
     * reports are ignored; send results are routed by token to the waiting CmdWatchedFirstSms held
     * in the CmdWatcherFirstSms registry, and nothing happens if no command is found.
     */
    public void sendSmsResult(boolean sendSuccess, String action, Bundle receiver) {
        String receiverTag = receiver.getString("tag");
        if (!"RealTimeTrackFragment".equals(receiverTag)) {
            return;
        }
        if (action.equals("action_msm_delivered")) {

            return;
        }

        LogUtils.e(TAG, "sms send recive report    sendSuccess=" + sendSuccess);

        String token = receiver.getString("token");
        CmdWatchedFirstSms cmdSms = (CmdWatchedFirstSms) CmdWatcherFirstSms.Instance().getItem(token);

        if (cmdSms == null) {
            return;
        }

        if (sendSuccess) {
            cmdSms.susccessSmsRecive();
        } else {
            cmdSms.failSmsRecive();
        }


    }


    /**
     * Stops the animation and releases the shared media player; onCompletion also releases it once
     * playback ends on its own.
     */
    public void stopPlayRecord() {
        if (isPlaying) {
            recordAnimDra.stop();
            s_f.setImageResource(R.drawable.anim_play_2);
            AudioUtils.mediaplayer().release();
            isPlaying = false;
        }
    }

    /**
     * Left empty because GeoTask runs reverse geocoding synchronously rather than through these
     * callbacks.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    //定位
    private AMapLocationClient mlocationClient;
    /**
     * Set by activate and cleared by deactivate; stopLocation uses it to tell whether the client
     * is running.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private MyLocationStyle mMyLoc;
    /**
     * The most recent phone fix, stored even when it is not passed on to the map, and saved by
     * storeLocation.
     */
    private AMapLocation currALocation;


    /**
     * Dialog kinds for showNotifyDialog: dialling the watch or sending the command by SMS.
     */
    private static final int TYPE_CALL_PHONE = 1111;
    private static final int TYPE_SEND_SMS = 2222;
    private GpsCorrect gpsChange;

    /**
     * True from the start of playback until it completes or is stopped; it turns the record
     * control into a stop button.
     */
    boolean isPlaying = false;

    /**
     * Called by the map when the my-location layer needs fixes. The client is created only once,
     * so a repeated activate just replaces the listener.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        if (mainActivity == null) {
            return;
        }
        //激活定位
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mainActivity);
            // High-accuracy mode with a fix every 60000 ms, that is once a minute.
            AMapLocationClientOption mLocationClientOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);//设置定位监听
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式
            //定位间隔时间
            mLocationClientOption.setInterval(1000 * 60);
            mlocationClient.setLocationOption(mLocationClientOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        //停止定位
        mListener = null;
        // Fully destroys the client and nulls it, so the next activate builds a new one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Fixes at exactly (0, 0) and fixes with a non-zero error code are not passed to the map;
     * applying the style first needs a successful fix.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        currALocation = amapLocation;
        if (mainActivity == null) {
            return;
        }

        double latitude = amapLocation.getLatitude();
        double longitude = amapLocation.getLongitude();
        if (latitude == 0.0 && longitude == 0.0) {
            return;
        }
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                //设置定位源中定位改变
                mListener.onLocationChanged(amapLocation);
                setMyLoc();
            }
        }
    }

    /**
     * Builds the my-location style once with a custom icon and a fully transparent accuracy
     * circle, then applies it on each accepted fix.
     */
    private void setMyLoc() {
        if (mMyLoc == null) {
            mMyLoc = new MyLocationStyle();
            mMyLoc.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_loacation));
            mMyLoc.radiusFillColor(Color.parseColor("#00ffffff"));
            mMyLoc.strokeColor(Color.parseColor("#00ffffff"));
        }
        aMap.setMyLocationStyle(mMyLoc);
    }

    /**
     * Only deactivates when a listener is registered, so repeated pauses are harmless.
     */
    public void stopLocation() {
        if (mListener != null) {
            deactivate();
        }
    }

    /**
     * The info window's signal icon, also used as the record play button and animation target.
     */
    ImageView s_f;


    /**
     * Reverse-geocodes a marker's position on a background thread and stores the formatted address
     * in its bean.
     */
    class GeoTask extends AsyncTask<Void, Void, Void> {
        private LocBean loc;
        private Marker maker;

        public GeoTask(Marker m, LocBean info) {
            maker = m;
            loc = info;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mainActivity == null) {
                return null;
            }
            LatLng ll = maker.getPosition();
            LatLonPoint ll2 = new LatLonPoint(ll.latitude, ll.longitude);
            // 第二个参数表示范围，50米以内的地址都视为一个地址
            RegeocodeQuery query = new RegeocodeQuery(ll2, 50, GeocodeSearch.AMAP);
            try {
                RegeocodeAddress result = mainActivity.geocodeSearch.getFromLocation(query);
                if (result != null) {
                    String address = result.getFormatAddress();

                    loc.setAddress(address);
                    loc.setSearch(true);
                    // Putting the same key again keeps the marker's place in the insertion order
                    // of mapMakerInfos.
                    mapMakerInfos.put(maker, loc);

                    // Only the window currently shown is refreshed; hiding and showing it again on
                    // the UI thread makes the map rebuild its contents with the new address.
                    if (marker_show.equals(maker)) {
                        if (mainActivity == null) {
                            return null;
                        }
                        mainActivity.runOnUiThread(() -> {
                            if (marker_show != null && marker_show.isInfoWindowShown()) {
                                marker_show.hideInfoWindow();
                            }
                            marker_show.showInfoWindow();
                        });
                    }

                    LogUtils.e(".........search..........", "end");
                } else {
                    LogUtils.e(".........search..........", "bad end");
                }
            } catch (AMapException e) {
                e.printStackTrace();
                LogUtils.e(".........search..........", "error:" + e.getErrorCode());
            }
            return null;
        }
    }

    //监听网络及连接状态
    public void setInternetConnectState(boolean connect) {
        // Shows the tappable offline banner while there is no connection; calls that come before
        // the view exists are ignored.
        if (viewUnconnect == null) {
            return;
        }
        if (connect) {
            viewUnconnect.setVisibility(View.GONE);
        } else {
            viewUnconnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Source-type icon chosen in setInfo2Window; it is a field, so an unknown source type keeps
     * the last icon.
     */
    private int signalIcon;

    /**
     * Routes the IsCMDLondConn result: "1" runs the command directly, "0" asks for the SMS or call
     * route, and "-1" and "-2" go through noTcpStateProcess, with "-2" showing a network toast
     * first. Any other value is ignored.
     */
    @Override
    public void getState(Integer cmd, String state) {
        switch (state) {
            case "1":
                hasTcpLonc(cmd);
                break;
            case "0":
                noTcpLonc(cmd);
                break;
            case "-1":
                noTcpStateProcess(cmd);
                break;
            case "-2":
                ToastUtil.show(getActivity(), R.string.netError_check);
                noTcpStateProcess(cmd);
                break;
        }
    }

    /**
     * Starts the matching button animation and runs the command through CmdWatchedFirst; without
     * an activity it only resets the busy state.
     */
    private void hasTcpLonc(Integer cmd) {

        if (mainActivity == null) {
            try {
                hide();
                isStartCmd = false;
            } catch (Exception e) {
            }
            return;
        }

        if (cmd == R.id.view_once) {
            show(once);
        }
        if (cmd == R.id.view_more) {
            show(more);
        }
        if (cmd == R.id.view_linsten) {
            show(listen);
        }
        new CmdWatchedFirst(cmd, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch).start();

    }

    /**
     * Listen commands for devices matched by PidJudgeUtils.isAnHuiTel are offered as a phone call;
     * every other command is offered as an SMS.
     */
    private void noTcpLonc(Integer cmd) {
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId) && cmd == R.id.view_linsten) {
            showNotifyDialog(TYPE_CALL_PHONE, cmd);
            return;
        }
        showNotifyDialog(TYPE_SEND_SMS, cmd);
    }

    private void noTcpStateProcess(Integer cmd) {
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId) && cmd == R.id.view_linsten) {
            showNotifyDialog(TYPE_CALL_PHONE, cmd);
            return;
        }

        // Defaults to 1 when there is no profile, which sends the command directly. Only a profile
        // cmd of 0 switches to the SMS dialog, which keeps the busy flag until it is confirmed or
        // cancelled.
        int cmdMode = 1;
        ProfileBean profile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        if (profile != null) {
            cmdMode = profile.getCmd();
        }
        if (cmdMode == 0) {
            showNotifyDialog(TYPE_SEND_SMS, cmd);
        } else {

            isStartCmd = true;

            if (mainActivity == null) {
                try {
                    hide();
                    isStartCmd = false;
                } catch (Exception e) {
                }
                return;
            }

            if (cmd == R.id.view_once) {
                show(once);
            }
            if (cmd == R.id.view_more) {
                show(more);
            }
            if (cmd == R.id.view_linsten) {
                show(listen);
            }
            new CmdWatchedFirst(cmd, mainActivity, handler, BearApplication.deviceId, mainActivity.geocodeSearch).start();
        }
    }

}
