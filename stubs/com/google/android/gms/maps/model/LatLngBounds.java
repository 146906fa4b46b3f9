package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLngBounds: a latitude range and a longitude range. When
 * southwest.longitude is greater than northeast.longitude the range crosses the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Throws IllegalArgumentException when the southern latitude lies north of the northern one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    /**
     * Returns bounds grown just enough to hold the point; for the longitude it takes the shorter
     * of the eastward and westward extensions.
     */
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            double westward = (west - point.longitude + 360.0) % 360.0;
            double eastward = (point.longitude - east + 360.0) % 360.0;
            if (westward < eastward)
                west = point.longitude;
            else
                east = point.longitude;
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east)
            east += 360.0;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (west + east) / 2.0);
    }

    private boolean containsLongitude(double longitude) {
        if (southwest.longitude <= northeast.longitude)
            return southwest.longitude <= longitude && longitude <= northeast.longitude;
        return southwest.longitude <= longitude || longitude <= northeast.longitude;
    }
}
