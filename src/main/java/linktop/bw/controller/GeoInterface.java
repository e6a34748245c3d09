/*
 * One method that turns a point into an address string, using the AMap geocode search it is given.
 */
package linktop.bw.controller;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * Reverse geocoding of a pushed point.
 */
public interface GeoInterface {
    String searchAdr(GeocodeSearch search, LatLonPoint latLonPoint);
}
