package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Circle: holds the values of its CircleOptions and stays in
 * its map's circle list until remove(). It draws nothing.
 */
public final class Circle {
    private final List<Circle> circles;
    private LatLng center;
    private double radius;
    private int strokeColor;
    private final float strokeWidth;
    private Object tag;

    /**
     * Made by GoogleMap.addCircle, which passes the map's circle list; the circle adds itself.
     */
    public Circle(CircleOptions options, List<Circle> circles) {
        if (options.center == null)
            throw new IllegalArgumentException("no center is set in the CircleOptions");
        this.circles = circles;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        circles.add(this);
    }

    public void remove() {
        circles.remove(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
