/*
 * Computes the point a given fraction of the way from a to b, where 0 gives a and 1 gives b.
 * Linear blends latitude and longitude directly. LinearFixed does the same but wraps the longitude
 * difference so the path crosses the 180th meridian on the shorter side. Spherical follows the
 * great-circle arc.
 */
package utils.map;

import com.amap.api.maps.model.LatLng;

/**
 * Defines an algorithm to interpolate between two points on earth's surface
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);
     class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // No wrapping: going from longitude 170 to -170 passes through 0, the long way round.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
     class LinearFixed implements LatLngInterpolator{
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: 170 to -170 gives a delta of -340, which becomes +20, so fraction 0.5
                // yields longitude 180.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = Math.toRadians(a.latitude);
            double fromLng = Math.toRadians(a.longitude);
            double toLat = Math.toRadians(b.latitude);
            double toLng = Math.toRadians(b.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // A near-zero sine means the points coincide or are antipodal; a is returned so the
            // coefficients below never divide by almost zero.
            if (sinAngle < 1E-6) {
                return a;
            }
            // Slerp weights: fraction 0 gives a1=1 and a2=0, and fraction 1 gives the reverse.
            double a1 = Math.sin((1 - fraction) * angle) / sinAngle;
            double a2 = Math.sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a1 * cosFromLat * Math.cos(fromLng) + a2 * cosToLat * Math.cos(toLng);
            double y = a1 * cosFromLat * Math.sin(fromLng) + a2 * cosToLat * Math.sin(toLng);
            double z = a1 * Math.sin(fromLat) + a2 * Math.sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            // Returns the central angle in radians; for example, two equator points 90 degrees of
            // longitude apart give π/2.
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) +
                    Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }

}
