/*
 * Turns a day's history points into AMap markers and the polyline segments between them. Icons are
 * built once into static fields by initPic_Marker, or on first use if it was never called.
 * addMarkerAndLineToMap keeps the previous point and the running bounds in static state, so a
 * track must be drawn in one pass, from index 0 to the point flagged last, before another track
 * starts.
 */
package utils.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.zendatro.newbonbonbear.R;

/**
 * Draws the history track: start, end and middle markers (a middle one shows its source) and the
 * line through them.
 */
public class MapUtil {
    private static BitmapDescriptor start, end;
    private static BitmapDescriptor[] sources;
    private static LatLng lastPoint;
    private static LatLngBounds.Builder lineBounds;

    /**
     * Prepares the marker icons; type 1 marks the track's ends with their own icons, any other
     * type draws every point by its source.
     */
    public static void initPic_Marker(int type) {
        sources = new BitmapDescriptor[]{BitmapDescriptorFactory.fromResource(R.drawable.point),
                BitmapDescriptorFactory.fromResource(R.drawable.point_gps),
                BitmapDescriptorFactory.fromResource(R.drawable.point_wifi),
                BitmapDescriptorFactory.fromResource(R.drawable.point_mix),
                BitmapDescriptorFactory.fromResource(R.drawable.point_cdma)};
        start = type == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.ic_track_start) : null;
        end = type == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.ic_track_end) : null;
    }

    /**
     * Source codes 1 to 4 pick their own icon and any other code falls back to the plain point, so
     * from 2 gives point_wifi and from 7 gives point. The start and end icons win only when type 1
     * was passed to initPic_Marker; otherwise they are null and the ends are drawn by source.
     */
    private static BitmapDescriptor icon(int type, int from) {
        if (sources == null) initPic_Marker(1);
        if (type == 0 && start != null) return start;
        if (type == 1 && end != null) return end;
        return sources[from >= 1 && from <= 4 ? from : 0];
    }

    /**
     * @param type 0 start, 1 end (or the only point), -1 a point between
     */
    public static Marker addMarkersToMap(int type, LatLng latLng, int from, AMap aMap, Context context, String address) {
        // Ends are anchored at their bottom centre, so the pin's tip sits on the point; points
        // between are centred on it.
        MarkerOptions options = new MarkerOptions().position(latLng).anchor(0.5f, type == -1 ? 0.5f : 1f)
                .draggable(false).icon(icon(type, from)).title(address);
        return aMap.addMarker(options);
    }

    public static void animateCameraNO(LatLng latLng, float zoom, AMap aMap) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Adds the index-th point of the line: index 0 starts a new line at the start marker; each
     * later point gets the segment from the one before; the last one ends it and fits the camera
     * to the line.
     */
    public static Marker addMarkerAndLineToMap(LatLng latLng, int from, AMap aMap, boolean isLast, Context context, int index) {
        // A null lastPoint means the previous track was finished, so a call with a later index
        // also starts fresh bounds and draws no segment back to the old track.
        if (index == 0 || lastPoint == null) {
            lastPoint = null;
            lineBounds = LatLngBounds.builder();
        } else {
            aMap.addPolyline(new PolylineOptions().add(lastPoint, latLng).color(Color.argb(220, 30, 136, 229)).width(10));
        }
        lineBounds.include(latLng);
        // The index is tested before isLast, so a single-point track (index 0 and last) gets the
        // start icon.
        Marker marker = addMarkersToMap(index == 0 ? 0 : isLast ? 1 : -1, latLng, from, aMap, context, null);
        lastPoint = latLng;
        if (isLast) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(lineBounds.build(), 200));
            lastPoint = null;
        }
        return marker;
    }
}
