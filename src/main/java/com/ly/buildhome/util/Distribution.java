package com.ly.buildhome.util;

/**
 * A point on the earth, longitude first.
 */
public class Distribution {
    /**
     * Equatorial radius in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    private final double longitude;
    private final double latitude;

    public Distribution(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Great-circle distance between the two points in whole metres, e.g. "1250".
     */
    public static String getDistance(Distribution a, Distribution b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine. min(1, ...) stops rounding from pushing asin's argument past 1, which would
        // give NaN for nearly opposite points.
        double metres = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        return String.valueOf(Math.round(metres));
    }
}
