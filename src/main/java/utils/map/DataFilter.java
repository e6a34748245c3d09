/*
 * Groups a day's samples into path points. m_Filter walks the positions of GetDataReturnBean in
 * order and, for each index, picks the sample with that sequence number. Each sample either joins
 * the current point's list or opens a new point, and distance supplies the gap in metres that
 * decides between the two.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 滤波: merges the day's samples, in time order, into the points of the path. A sample within the
 * accuracy of the point being built (at least 50 m, at most 500 m) is merged into it; a farther
 * one starts the next point. A point is kept at its first sample's position.
 */
public class DataFilter {

    public LinkedHashMap<LatLng, ArrayList<GetDataBean>> m_Filter(GetDataReturnBean bean) {
        LinkedHashMap<LatLng, ArrayList<GetDataBean>> out = new LinkedHashMap<>();
        List<LatLng> latLngs = bean.getLatLngs();
        LatLng current = null;
        for (int sN = 0; sN < latLngs.size(); sN++) {
            LatLng p = latLngs.get(sN);
            // A position's map entry can hold several samples; only the one whose sN equals this
            // index is taken. A position with no such sample is skipped and leaves the current
            // point open.
            GetDataBean sample = sample(bean.getMap().get(p), sN);
            if (sample == null) {
                continue;
            }
            if (current != null) {
                // Uses the larger accuracy of this sample and of the point's first sample, clamped
                // to 50..500 m. Example: ranges 30 and 80 give 80 m, 20 and 10 give 50 m, and 900
                // gives 500 m.
                double limit = Math.min(500, Math.max(50, Math.max(sample.getRange(), out.get(current).get(0).getRange())));
                if (distance(current, p) > limit) {
                    current = null;
                }
            }
            if (current == null) {
                current = p;
                // A new point at the same position as an earlier one reuses that key. Its samples
                // join the earlier list, which keeps its first insertion order.
                if (!out.containsKey(p)) {
                    out.put(p, new ArrayList<>());
                }
            }
            out.get(current).add(sample);
        }
        return out;
    }

    private static GetDataBean sample(ArrayList<GetDataBean> list, int sN) {
        if (list != null) {
            for (GetDataBean b : list) {
                if (b.getsN() == sN) return b;
            }
        }
        return null;
    }

    /** Metres between two points. */
    static double distance(LatLng a, LatLng b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula on a sphere of radius 6371000 m. Example: 0.001 degrees of latitude
        // comes to about 111 m.
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
