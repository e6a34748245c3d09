/*
 * Stand-in helper (no AMap class): the small place list that the stand-in geocoder and input tips
 * answer from, since AMap's servers can't be had. Read from the setting amap.places (a file), else
 * stubs/com/amap/api/services/core/places.txt under the working directory, else the class path.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PlaceList {
    public static final class Place {
        public final String name, district, adcode, address;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0];
            district = f[1];
            adcode = f[2];
            lat = Double.parseDouble(f[3]);
            lng = Double.parseDouble(f[4]);
            address = f[5];
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places != null) return places;
        places = new ArrayList<>();
        String set = System.getProperty("amap.places");
        File file = new File(set != null ? set : "stubs/com/amap/api/services/core/places.txt");
        try (InputStream in = file.exists() ? new FileInputStream(file) : PlaceList.class.getResourceAsStream("places.txt")) {
            if (in == null) return places;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (!line.startsWith("#") && f.length == 6) places.add(new Place(f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /** The place nearest to the point within radius metres, or null when there is none. */
    public static Place nearest(double lat, double lng, double radius) {
        Place best = null;
        double bestD = radius;
        for (Place p : all()) {
            double dLat = p.lat - lat, dLng = (p.lng - lng) * Math.cos(Math.toRadians(lat));
            double d = Math.sqrt(dLat * dLat + dLng * dLng) * 111195;
            if (d <= bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** The places whose name contains the keyword, in the city (name, district or adcode) if given. */
    public static List<Place> matching(String keyword, String city) {
        List<Place> out = new ArrayList<>();
        for (Place p : all()) {
            boolean inCity = city == null || city.isEmpty() || p.adcode.equals(city) || p.district.contains(city);
            if (inCity && keyword != null && !keyword.isEmpty() && p.name.contains(keyword)) out.add(p);
        }
        return out;
    }
}
