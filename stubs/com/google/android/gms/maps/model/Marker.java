package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Marker: holds the values of its MarkerOptions and stays in
 * its map's marker list until remove(). At most one marker of a map shows its info window. It
 * draws nothing.
 */
public final class Marker {
    private final String id;
    private final List<Marker> markers;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private String title;
    private final String snippet;
    private final boolean draggable, flat;
    private float rotation;
    private Object tag;
    private boolean infoWindowShown = false;

    /**
     * Made by GoogleMap.addMarker, which passes the map's marker list; the marker adds itself.
     */
    public Marker(String id, MarkerOptions options, List<Marker> markers) {
        if (options.position == null)
            throw new IllegalArgumentException("no position is set in the MarkerOptions");
        this.id = id;
        this.markers = markers;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        flat = options.flat;
        rotation = options.rotation;
        markers.add(this);
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
    }

    public String getId() {
        return id;
    }

    public void setPosition(LatLng position) {
        if (position == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Shows this marker's info window, and closes the one another marker of the map showed. A
     * removed marker shows nothing.
     */
    public void showInfoWindow() {
        if (!markers.contains(this))
            return;
        for (Marker marker : markers)
            marker.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown && markers.contains(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
