/* Stand-in for AMap's CameraUpdate: a camera move (a point and zoom, or bounds with padding). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Bounds take the zoom that fits them in the view (256-px tiles, padding at most a quarter), 3 to 19. */
    CameraPosition apply(CameraPosition from, int width, int height) {
        if (bounds == null) return new CameraPosition(target, zoom);
        width = width > 0 ? width : 1080;
        height = height > 0 ? height : 1920;
        int pad = Math.min(padding, Math.min(width, height) / 4);
        double w = width - 2 * pad, h = height - 2 * pad;
        double lngSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
        double latSpan = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
        // Latitude is scaled linearly, 170 degrees per 256-px tile, not by the Mercator projection
        // AMap uses, so the fit is approximate away from the equator.
        double z = Math.min(Math.log(w * 360 / (256 * lngSpan)), Math.log(h * 170 / (256 * latSpan))) / Math.log(2);
        LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraPosition(centre, (float) Math.max(3, Math.min(19, z)));
    }
}
