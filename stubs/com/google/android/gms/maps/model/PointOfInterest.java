package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's PointOfInterest: the place a user tapped on the base map.
 */
public final class PointOfInterest {
    public final LatLng latLng;
    public final String placeId;
    public final String name;

    public PointOfInterest(LatLng latLng, String placeId, String name) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.name = name;
    }
}
