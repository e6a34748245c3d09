/*
 * Collects one day's samples in two views, filled by the same add call so they always agree: an
 * ordered point list that keeps repeats, and the samples grouped under each distinct point.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One day's points: the point of each sample in time order (sample sN is at index sN), and the
 * samples by point in order of first appearance.
 */
public class GetDataReturnBean {
    private final List<LatLng> latLngs = new ArrayList<>();
    private final LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = new LinkedHashMap<>();

    /**
     * Adding A, B, A gives the points [A, B, A] and the groups A with two samples and B with one;
     * the getters return these live collections.
     */
    void add(LatLng latLng, GetDataBean bean) {
        latLngs.add(latLng);
        ArrayList<GetDataBean> list = map.get(latLng);
        if (list == null) {
            list = new ArrayList<>();
            map.put(latLng, list);
        }
        list.add(bean);
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public LinkedHashMap<LatLng, ArrayList<GetDataBean>> getMap() {
        return map;
    }
}
