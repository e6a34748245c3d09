/*
 * Stand-in for AMap's location client, the phone's position (a device). It reports the position
 * that a run gives it (setPosition) or the setting amap.location ("lat,lng", AMap coordinates), on
 * the main thread, once or at the option's interval. With none, it reports error 12 (no fix).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

public class AMapLocationClient {
    private static double[] position;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /** The phone's position from now on (null: no fix). */
    public static synchronized void setPosition(double[] latLng) {
        position = latLng;
    }

    static synchronized double[] position() {
        if (position != null) return position;
        String s = System.getProperty("amap.location");
        if (s == null || !s.contains(",")) return null;
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(this::report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (!started || listener == null) return;
        // The provider is always "lbs" and the accuracy always 30 m, whatever location mode the
        // option sets, since the mode is never read here.
        AMapLocation fix = new AMapLocation("lbs");
        double[] p = position();
        if (p == null) {
            fix.setErrorCode(12);
        } else {
            fix.setLatitude(p[0]);
            fix.setLongitude(p[1]);
            fix.setAccuracy(30);
            fix.setTime(System.currentTimeMillis());
            fix.setAddress(GeocodeSearch.nearestAddress(p[0], p[1], fix.getAccuracy()));
        }
        listener.onLocationChanged(fix);
        if (option.onceLocation) started = false;
        else handler.postDelayed(this::report, Math.max(1000, option.interval));
    }
}
