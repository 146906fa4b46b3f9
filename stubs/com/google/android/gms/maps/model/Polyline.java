package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline: holds the values of its PolylineOptions and stays
 * in its map's polyline list until remove(). It draws nothing.
 */
public final class Polyline {
    private final List<Polyline> polylines;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean clickable;
    private Object tag;

    /**
     * Made by GoogleMap.addPolyline, which passes the map's polyline list; the polyline adds
     * itself.
     */
    public Polyline(PolylineOptions options, List<Polyline> polylines) {
        this.polylines = polylines;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        clickable = options.clickable;
        polylines.add(this);
    }

    public void remove() {
        polylines.remove(this);
    }

    /**
     * Keeps a copy, so later changes to the caller's list do not move the line.
     */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /**
     * Returns a copy of the points.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
