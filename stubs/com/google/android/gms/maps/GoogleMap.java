package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap: keeps the camera, map type, UI settings, markers,
 * polylines, circles and listeners in memory; it draws nothing. Camera updates apply at once and
 * the zoom stays within 2..21. The perform* methods, which the SDK lacks, stand for a user's taps
 * so that runs and tests can reach the listeners.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    /** The map view, set by SupportMapFragment; getProjection and newLatLngBounds use its size. */
    View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int markerCount = 0;

    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private OnCircleClickListener circleClickListener;
    private OnPoiClickListener poiClickListener;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Applies the update at once, clamps the zoom to 2..21 and then calls the camera-move
     * listener.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.change.applyTo(camera, view.getWidth(), view.getHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (cameraMoveListener != null)
            cameraMoveListener.onCameraMove();
    }

    /**
     * Nothing is animated: the same as moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    /**
     * Ids run "m0", "m1", ... in the order markers are added, as in the SDK.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker("m" + markerCount++, options, markers);
    }

    /**
     * Removes every marker, polyline and circle.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers))
            marker.remove();
        for (Polyline polyline : new ArrayList<>(polylines))
            polyline.remove();
        for (Circle circle : new ArrayList<>(circles))
            circle.remove();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * A projection for the current camera and the map view's current size.
     */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        poiClickListener = listener;
    }

    // A user's taps (not in the SDK)

    /**
     * A tap on the map where no marker, circle or point of interest is: closes the open info
     * window, then calls the map-click listener.
     */
    public void performClick(LatLng point) {
        closeInfoWindow();
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /**
     * A long press on the map: calls the map-long-click listener.
     */
    public void performLongClick(LatLng point) {
        if (mapLongClickListener != null)
            mapLongClickListener.onMapLongClick(point);
    }

    /**
     * A tap on a marker of this map: like any tap it first closes the open info window, then it
     * calls the marker-click listener and, when there is none or it returns false, shows the
     * marker's info window.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker))
            return;
        closeInfoWindow();
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    /**
     * A tap on a marker's info window: calls the info-window-click listener if that window is
     * shown.
     */
    public void performInfoWindowClick(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    private void closeInfoWindow() {
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                if (infoWindowCloseListener != null)
                    infoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
    }

    /**
     * Drags a draggable marker of this map to a new position: calls the drag listener's start,
     * moves the marker, then calls its drag and end.
     */
    public void performMarkerDrag(Marker marker, LatLng newPosition) {
        if (!markers.contains(marker) || !marker.isDraggable())
            return;
        if (markerDragListener != null)
            markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(newPosition);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * A tap on a circle of this map: calls the circle-click listener.
     */
    public void performCircleClick(Circle circle) {
        if (circles.contains(circle) && circleClickListener != null)
            circleClickListener.onCircleClick(circle);
    }

    /**
     * A tap on a point of interest of the base map: calls the POI-click listener.
     */
    public void performPoiClick(PointOfInterest poi) {
        if (poiClickListener != null)
            poiClickListener.onPoiClick(poi);
    }
}
