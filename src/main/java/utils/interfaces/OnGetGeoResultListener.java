/*
 * A single callback carrying the download's status code with a list of GeofenceBean.
 */
package utils.interfaces;

import java.util.ArrayList;

import utils.objects.GeofenceBean;

/**
 * The status of the safe zone download and the zones it brought (empty unless status is 200).
 */
public interface OnGetGeoResultListener {
    void onResult(int status, ArrayList<GeofenceBean> geofences);
}
