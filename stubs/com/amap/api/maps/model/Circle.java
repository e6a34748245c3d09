/* Stand-in for AMap's Circle: an accuracy or zone circle on the stand-in map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;
    private boolean visible = true;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /**
     * Changes the CircleOptions the circle was made from, unlike AMap, which leaves given options
     * unchanged.
     */
    public void setCenter(LatLng center) {
        options.center = center;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public double getRadius() {
        return options.radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }
}
