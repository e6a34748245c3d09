/*
 * Stand-in for AMap's geocoder, whose servers can't be had: it answers from the place list in
 * stubs/ (PlaceList), the nearest named place within the query's radius of a point and the places
 * matching a name. Results of the asynchronous calls reach the listener on the main thread with
 * code 1000; a point with no place in its radius has no address and fails as a search with no
 * result (1806).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The formatted address of the place nearest to the point within radius metres, or null. */
    public static String nearestAddress(double lat, double lng, double radius) {
        PlaceList.Place p = PlaceList.nearest(lat, lng, radius);
        return p == null ? null : p.address;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint p = query.getPoint();
        if (p == null || Double.isNaN(p.getLatitude()) || Double.isNaN(p.getLongitude())) {
            throw new AMapException("无效的参数 - IllegalArgumentException", 1101);
        }
        // The query's coordinate type is ignored here, so a GPS point is matched as given; AMap's
        // geocoder treats GPS and AMap coordinates differently.
        String address = nearestAddress(p.getLatitude(), p.getLongitude(), query.getRadius());
        if (address == null) throw new AMapException("无结果", 1806);
        return new RegeocodeAddress(address);
    }

    /**
     * This stub finds the answer on the calling thread and only posts the result, so a slow place
     * list delays the caller; AMap's asynchronous search does not block its caller.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address;
        int code = 1000;
        try {
            address = getFromLocation(query);
        } catch (AMapException e) {
            address = null;
            code = e.getErrorCode();
        }
        RegeocodeResult result = new RegeocodeResult(query, address);
        int rCode = code;
        main.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, rCode);
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> list = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.matching(query.getLocationName(), query.getCity())) {
            list.add(new GeocodeAddress(p.address, new LatLonPoint(p.lat, p.lng)));
        }
        GeocodeResult result = new GeocodeResult(query, list);
        main.post(() -> {
            if (listener != null) listener.onGeocodeSearched(result, 1000);
        });
    }
}
