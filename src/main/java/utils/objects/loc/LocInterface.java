/*
 * Implementations receive the GeocodeSearch from their caller rather than creating one, and they
 * return the found address as a String.
 */
package utils.objects.loc;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

import org.json.JSONObject;

import utils.objects.LocBean;

/**
 * A location task: turns the cloud's location JSON into a LocBean and names its point.
 */
public interface LocInterface {
    LocBean parseJson2Loc(JSONObject object);

    String searchAdr(GeocodeSearch geocodeSearch, LatLonPoint loc);
}
