package com.valtalor.arca.util;

import android.location.Location;

/**
 * The last known location of the device, kept in memory only.
 */
public class LocationUtil {

    private static Location sMyLocation;

    public static void setMyLocation(Location location) {
        sMyLocation = location;
    }

    public static Location getMyLocation() {
        return sMyLocation;
    }

    public static boolean hasLocation() {
        return sMyLocation != null;
    }

    /**
     * Distance in metres from the stored location; callers check hasLocation() first.
     */
    public static float distanceTo(double lat, double lon) {
        float[] results = new float[1];
        Location.distanceBetween(sMyLocation.getLatitude(), sMyLocation.getLongitude(), lat, lon, results);
        return results[0];
    }
}
