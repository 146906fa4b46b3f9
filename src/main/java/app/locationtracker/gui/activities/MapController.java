package app.locationtracker.gui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.listener.DataListener;
import vvv.locationtracker.listener.SpotListener;
import vvv.locationtracker.listener.TrackListener;
import vvv.locationtracker.listener.ZoneListener;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.model.Zone;
import app.locationtracker.prefs.MapSettings;
import app.locationtracker.prefs.SettingsBase;
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.gui.map.FoundMarker;
import vvv.locationtracker.gui.map.MapObject;
import vvv.locationtracker.gui.map.NewMarker;
import vvv.locationtracker.gui.map.PoiOverlay;
import vvv.locationtracker.gui.map.PointOverlay;
import vvv.locationtracker.gui.map.RouteOverlay;
import vvv.locationtracker.gui.map.TrackMapObject;
import vvv.locationtracker.gui.map.TrackOverlay;
import vvv.locationtracker.gui.map.UserMarker;
import vvv.locationtracker.maps.GeocodeRequest;

/**
 * Controller of the map in the main activity
 */
public class MapController implements GoogleMap.OnMarkerDragListener, SpotListener, TrackListener, ZoneListener {


    /**
     * Receives the value that setZoom passes in, and the camera's bearing whenever syncBearing
     * sees it change from the cached bearing.
     */
    interface ZoomListener {
        void onZoomChanged(float zoom);
    }

    private MainActivity activity;
    private GoogleMap googleMap = null; // Google Map object
    private int mapType = -1; // Current map type
    private View googleMapView; // View object for map
    /**
     * Cache of the camera's bearing. syncBearing compares against it so that listeners are only
     * notified on a real change.
     */
    private float bearing = 0.0f; // Current map rotation
    private MapController.ZoomListener zoomListener = null;
    // Map settings
    private MapSettings mapSettings;
    /**
     * Mirrors getFixUserInCenter. applySettings compares against it so the camera is only
     * recentered when the setting flips.
     */
    private boolean centerToCurrent = false; // Is camera centered on position
    /**
     * Mirrors getRotateMapByBearing. applySettings acts only when this differs from the setting.
     */
    private boolean rotateMapBearing = false; // Is map rotating by bearing
    // Map layers
    private UserMarker positionOverlay = null; // Marker of the current position
    private TrackOverlay routeOverlay = null; // Line of the current track
    private LatLng latlngFrom = null;
    private LatLng latlngTo = null;
    private ArrayList<PoiOverlay> polylineViews = new ArrayList<>(); // points of interest
    private ArrayList<PointOverlay> markerViews = new ArrayList<>(); // spots
    private ArrayList<TrackMapObject> trackViews = new ArrayList<>(); // tracks
    private ArrayList<RouteOverlay> pointViews = new ArrayList<>(); // routes
    /**
     * Last touch point, in pixels of the touchable view. currentTouchLatLng uses it to place the
     * context menu for circle clicks.
     */
    private float clickX = 0f, clickY = 0f; // Touch position on the map
    private TrackRecord currentPosition = null; // Current position
    /**
     * An empty string means no marker is selected. A click on the marker whose getId() equals this
     * id opens its context menu.
     */
    private String fromMarkerId = ""; // marker id of the previous selected marker

    /**
     * The map arrives asynchronously, and completion runs only after setupMap has finished.
     * googleMap stays null until then.
     */
    @SuppressLint("ClickableViewAccessibility")
    void initialize(MainActivity activity, Callback<Void> completion) {
        this.activity = activity;
        this.mapSettings = activity.getMapSettings();
        SupportMapFragment mapFragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.map);
        googleMapView = mapFragment.getView();
        activity.findViewById(R.id.touchable).setOnTouchListener((view, event) -> {
            clickX = event.getX();
            clickY = event.getY();
            // Returning false keeps the map's own gestures working, because this listener only
            // records coordinates.
            return false; // All touch events will proceed further for standard processing
        });
        mapFragment.getMapAsync(googleMap -> setupMap(googleMap, completion));
    }

    /**
     * googleMap must be assigned before anything else, since every following step dereferences it.
     * restoreMapState runs before applySettings so the cached mapType comes from the saved state,
     * and the type is only switched again if the setting differs.
     */
    private void setupMap(GoogleMap googleMap, Callback<Void> completion) {
        this.googleMap = googleMap;
        restoreMapState();
        syncBearing();
        applySettings(mapSettings);
        googleMap.setOnCameraMoveListener(this::syncBearing);
        googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener)this::clearSelection);
        googleMap.setOnMapLongClickListener((GoogleMap.OnMapLongClickListener)this::showCoordinatesAt);
        googleMap.setOnMarkerClickListener(this::handleMarkerClick);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener)this::openMarkerInfo);
        googleMap.setOnInfoWindowCloseListener((GoogleMap.OnInfoWindowCloseListener)this::selectMarker);
        googleMap.setOnCircleClickListener((GoogleMap.OnCircleClickListener)this::onCircleClick);
        googleMap.setOnPoiClickListener((GoogleMap.OnPoiClickListener)this::updateRoute);
        // Listeners are added after the initial apply, so later changes are handled incrementally.
        mapSettings.addListener(this::applySettings);
        activity.getLocationReceiver().addRecordListener((DataListener)this::updatePosition);
        // Draws the last known position at once instead of waiting for the next record.
        TrackRecord trackRecord = activity.getLocationReceiver().getLastRecord();
        if (trackRecord != null)
            updatePosition(trackRecord);
        completion.onResult(null);
    }

    void saveState() {
        persistMapState();
    }

    void refreshState() {
        TrackRecord trackRecord = activity.getLocationReceiver().getLastRecord();
        if (trackRecord != null) {
            // This is an identity check. routeOverlay only exists once currentPosition is set, so
            // fillGap always gets a non-null start.
            if (trackRecord != currentPosition) {
                if (routeOverlay != null)
                    routeOverlay.fillGap(currentPosition, trackRecord);
                updatePosition(trackRecord);
            }
        }
    }

    void setZoomListener(MapController.ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * The array needs at least two elements: [0] is latitude and [1] is longitude.
     */
    void showCoordinates(double[] latLng) {
        LatLng latLng1 = new LatLng(latLng[0], latLng[1]);
        new NewMarker(activity, this, latLng1).show(true);
    }

    void showGeocodeResult(GeocodeRequest request) {
        new FoundMarker(activity, this, request).show(true);
    }

    /**
     * An overlay already registered under polyline.placeId is reused, otherwise one is created and
     * stored. The context menu opens at polyline.latLng either way.
     */
    private void updatePolyline(PointOfInterest polyline) {
        PoiOverlay view = findPolyline(polyline.placeId);
        if (view != null)
            view.show(false);
        else {
            view = new PoiOverlay(activity, this, polyline.name, polyline.latLng, polyline.placeId).show(false);
            polylineViews.add(view);
        }
        view.showContextMenu(polyline.latLng);
    }

    public void removePolylineView(PoiOverlay polylineView) {
        polylineViews.remove(polylineView);
    }

    /**
     * Linear search that returns the first overlay whose snippet matches. Every registered overlay
     * must have a non-null snippet.
     */
    private PoiOverlay findPolyline(String polylineId) {
        for (PoiOverlay polyline : polylineViews) {
            if (polyline.getSnippet().equals(polylineId))
                return polyline;
        }
        return null;
    }

    // SpotListener

    @Override
    public void onSpotAdded(Spot spot) {
        PointOverlay pointView = findMarkerView(spot.id);
        if (pointView != null)
            pointView.show(true);
        else
            addMarkerView(spot,true);
    }

    @Override
    public void onSpotRemoved(Spot spot) {
        PointOverlay pointView = findMarkerView(spot.id);
        if (pointView != null)
            pointView.update(spot);
    }

    @Override
    public void onSpotUpdated(Spot spot) {
        PointOverlay pointView = findMarkerView(spot.id);
        if (pointView != null)
            pointView.remove();
    }

    /**
     * The bounds start inverted so the first spot sets both extremes. For example, spots (10,20)
     * and (12,18) give sw (10,18) and ne (12,20). With an empty list sw stays (90,180) and ne
     * stays (-90,-180); zoomToBounds swallows any resulting exception.
     */
    @Override
    public void onSpotsLoaded(ArrayList<Spot> spots) {
        double minLatitude = 90.0;
        double maxLatitude = -90.0;
        double minLongitude = 180.0;
        double maxLongitude = -180.0;
        for (Spot spot : spots) {
            if (spot.latitude > maxLatitude)
                maxLatitude = spot.latitude;
            if (spot.latitude < minLatitude)
                minLatitude = spot.latitude;
            if (spot.longitude > maxLongitude)
                maxLongitude = spot.longitude;
            if (spot.longitude < minLongitude)
                minLongitude = spot.longitude;
            PointOverlay pointView = findMarkerView(spot.id);
            // Spots that already have a view keep it. New spots are added hidden.
            if (pointView == null)
                addMarkerView(spot,false);
        }
        LatLng sw = new LatLng(minLatitude, minLongitude);
        LatLng ne = new LatLng(maxLatitude, maxLongitude);
        zoomToBounds(sw, ne);
    }

    public void removeMarkerView(PointOverlay markerView) {
        markerViews.remove(markerView);
    }

    /*
     * Add to map visible component that will keep marker representation
     */
    public void addMarkerView(Spot spot, boolean visible) {
        // No duplicate check happens here, so callers look up findMarkerView first. show returns
        // the overlay, which is why it can be stored directly.
        markerViews.add(new PointOverlay(activity, this, spot).show(visible));
    }

    private PointOverlay findMarkerView(int id) {
        for (PointOverlay markerView : markerViews) {
            if (markerView.getId() == id)
                return markerView;
        }
        return null;
    }

    // ZoneListener

    @Override
    public void onZoneAdded(Zone zone) {
        TrackMapObject trackView = findTrackView(zone.id);
        if (trackView != null)
            trackView.show(true);
        else
            addTrackView(zone,true);
    }

    @Override
    public void onZoneRemoved(Zone zone) {
        TrackMapObject trackView = findTrackView(zone.id);
        if (trackView != null)
            trackView.updateFrom(zone);
    }

    @Override
    public void onZoneUpdated(Zone zone) {
        TrackMapObject trackView = findTrackView(zone.id);
        if (trackView != null)
            trackView.remove();
    }

    public void removeTrackView(TrackMapObject trackView) {
        trackViews.remove(trackView);
    }

    /*
     * Add to map visible component that will keep track representation
     */
    public void addTrackView(Zone zone, boolean visible) {
        // Only zones with type > 0 get a view. Otherwise the message appears only for visible
        // requests, so hidden adds stay silent.
        if (zone.type > 0)
            trackViews.add(new TrackMapObject(activity, this, zone).show(visible));
        else
            if (visible)
                new MessageDialog().showMessageId(activity, R.string.trackWOCoords);
    }

    private TrackMapObject findTrackView(int id) {
        for (TrackMapObject trackView : trackViews) {
            if (trackView.getTrackId() == id)
                return trackView;
        }
        return null;
    }

    // TrackListener

    @Override
    public void onTrackAdded(Track track) {
        RouteOverlay pointView = findPointView(track.id);
        if (pointView != null)
            pointView.show(true);
        else
            addPointView(track,true);
    }

    @Override
    public void onTrackRemoved(Track track) {
        RouteOverlay pointView = findPointView(track.id);
        if (pointView != null)
            pointView.update(track);
    }

    @Override
    public void onTrackUpdated(Track track) {
        RouteOverlay pointView = findPointView(track.id);
        if (pointView != null)
            pointView.remove();
    }

    public void removePointView(RouteOverlay pointView) {
        pointViews.remove(pointView);
    }

    /*
     * Add to map visible component that will keep route representation
     */
    public void addPointView(Track track, boolean visible) {
        RouteOverlay pointView = new RouteOverlay(activity, this, track).show(visible);
        // Overlays with id -1 are drawn but never registered, so findPointView cannot return them.
        if (track.id != -1)
            pointViews.add(pointView);
    }

    /**
     * This adds without checking for duplicates.
     */
    public void addExistingPointView(RouteOverlay pointView) {
        pointViews.add(pointView);
    }

    private RouteOverlay findPointView(int id) {
        for (RouteOverlay pointView : pointViews) {
            if (pointView.getId() == id)
                return pointView;
        }
        return null;
    }

    // Position tracking

    private void updatePosition(TrackRecord trackRecord) {
        // The first record creates the marker and the optional tail. Later records move the marker
        // and extend the tail.
        LatLng latLng = new LatLng(trackRecord.latitude, trackRecord.longitude);
        if (positionOverlay == null) {
            positionOverlay = new UserMarker(activity, this, mapSettings.getUserMarkerImageIndex(), trackRecord).show(false);
            if (mapSettings.getShowTail())
                routeOverlay = new TrackOverlay(activity, this, trackRecord).draw(false);
        }
        else {
            positionOverlay.updateFrom(trackRecord);
            if (routeOverlay != null) {
                // currentPosition is non-null here because positionOverlay only exists after a
                // record. A new groupId ends the tail: it is cleared and restarted, and the
                // finished group's zone is added hidden.
                if (trackRecord.groupId != currentPosition.groupId) {
                    routeOverlay.clear(true);
                    routeOverlay = new TrackOverlay(activity, this, trackRecord).draw(false);
                    Zone track = Zone.loadById(currentPosition.groupId);
                    if (track != null)
                        addTrackView(track, false);
                }
                else
                    routeOverlay.appendPoint(trackRecord);
            }
        }
        if (rotateMapBearing && trackRecord.bearing != bearing && trackRecord.speed > 0.1f)
            setZoom(trackRecord.bearing);
        if (centerToCurrent)
            moveCamera(latLng);
        // Assigned last so the comparisons above see the previous record.
        currentPosition = trackRecord;
    }

    public boolean hasRouteOverlay() {
        return routeOverlay != null;
    }

    public void recenterOnUser() {
        mapSettings.toggleShowTail();
    }

    // Map events

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker point) {
    }

    private void clearSelection(LatLng latLng) {
        fromMarkerId = "";
    }

    /*
     * Show new marker at the given place
     */
    private void showCoordinatesAt(LatLng latLng) {
        new NewMarker(activity, this, latLng).show(false);
    }

    /*
     * Handle marker click - if it was selected before open its context menu
     */
    private boolean handleMarkerClick(Marker marker) {
        // Only a second click on the already selected marker opens the menu. Resetting
        // fromMarkerId means a third click does not reopen it. Returning true consumes the event.
        if (marker.getId().equals(fromMarkerId))
            openMarkerInfo(marker);
        marker.showInfoWindow();
        fromMarkerId = "";
        return true;
    }

    private void openMarkerInfo(Marker marker) {
        MapObject mapObject = null;
        try {
            // getTag() may hold null or a non-MapObject. A failed cast is ignored and no menu is
            // shown.
            mapObject = (MapObject)marker.getTag();
        }
        catch (Exception ignored) {
        }
        if (mapObject != null)
            mapObject.showContextMenu(marker.getPosition());
    }

    /*
     * Remember id of the selected marker
     */
    private void selectMarker(Marker marker) {
        fromMarkerId = marker.getId();
    }

    private void onCircleClick(Circle mapPoint) {
        MapObject mapObject = null;
        try {
            mapObject = (MapObject)mapPoint.getTag();
        }
        catch (Exception ignored) {
        }
        // The circle callback carries no touch position, so the last recorded touch point is used.
        if (mapObject != null)
            mapObject.showContextMenu(currentTouchLatLng());
    }

    private void updateRoute(PointOfInterest polyline) {
        updatePolyline(polyline);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        MapObject mapObject = null;
        try {
            mapObject = (MapObject)marker.getTag();
        }
        catch (Exception ignored) {
        }
        // Forwards the marker's new getPosition() to the owning map object.
        if (mapObject != null)
            mapObject.updatePosition(marker.getPosition());
    }

    // Camera changes

    private void setZoom(float newZoom) {
        // The value goes into the builder's bearing slot, the same slot restoreMapState fills with
        // bearing, and it is also cached in bearing. Target and the other camera values are kept.
        bearing = newZoom;
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        CameraPosition position1 = new CameraPosition.Builder().
                target(cameraPosition.target).zoom(cameraPosition.zoom)
                .bearing(newZoom).tilt(cameraPosition.tilt).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position1));
        if (zoomListener != null)
            zoomListener.onZoomChanged(newZoom);
    }

    private void syncBearing() {
        // This is an exact float comparison. Equal values produce no callback.
        if (bearing != googleMap.getCameraPosition().bearing) {
            bearing = googleMap.getCameraPosition().bearing;
            if (zoomListener != null)
                zoomListener.onZoomChanged(bearing);
        }
    }

    private void applySettings(SettingsBase settings) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // Type values outside 1..4 are cached but do not change the map.
        if (mapType != mapSettings.getMapType()) {
            mapType = mapSettings.getMapType();
            if (mapType == 1)
                googleMap.setMapType(1);
            else if (mapType == 2)
                googleMap.setMapType(2);
            else if (mapType == 3)
                googleMap.setMapType(3);
            else if (mapType == 4)
                googleMap.setMapType(4);
        }
        // Each block acts only when the setting differs from its cached copy, so repeated
        // notifications do not move the camera.
        if (rotateMapBearing != mapSettings.getRotateMapByBearing()) {
            rotateMapBearing = mapSettings.getRotateMapByBearing();
            if (currentPosition != null)
                setZoom(currentPosition.bearing);
        }
        if (centerToCurrent != mapSettings.getFixUserInCenter()) {
            centerToCurrent = mapSettings.getFixUserInCenter();
            if (centerToCurrent && currentPosition != null)
                moveCamera(new LatLng(currentPosition.latitude, currentPosition.longitude));
        }
        if (positionOverlay != null)
            positionOverlay.setIconIndex(mapSettings.getUserMarkerImageIndex());
        // A tail can only start once a position exists. Turning it off clears it and nulls it, so
        // hasRouteOverlay reports false.
        if (mapSettings.getShowTail()) {
            if (routeOverlay == null && currentPosition != null)
                routeOverlay = new TrackOverlay(activity, this, currentPosition).draw(false);
        }
        else if (routeOverlay != null) {
            routeOverlay.clear(true);
            routeOverlay = null;
        }
    }

    // Save and restore map state

    @SuppressLint("ApplySharedPref")
    private void persistMapState() {
        // commit writes synchronously, so the state is stored before this returns. Keys must match
        // restoreMapState, and coordinates are narrowed to float.
        activity.getSharedPreferences("MapState", Context.MODE_PRIVATE)
                .edit()
                .putInt("type",googleMap.getMapType())
                .putFloat("centerLatitude", (float)googleMap.getCameraPosition().target.latitude)
                .putFloat("centerLongitude", (float)googleMap.getCameraPosition().target.longitude)
                .putFloat("zoom", googleMap.getCameraPosition().zoom)
                .putFloat("bearing", googleMap.getCameraPosition().bearing)
                .putFloat("tilt", googleMap.getCameraPosition().tilt)
                .commit();
    }

    private void restoreMapState() {
        SharedPreferences prefs = activity.getSharedPreferences("MapState", Context.MODE_PRIVATE);
        // On first run the defaults are type 1 and center (0,0) with zoom, bearing and tilt 0. For
        // types outside 1..4, mapType stays -1 and applySettings reapplies the setting.
        int type = prefs.getInt("type",1);
        if (type == 1)
            mapType = 1;
        else if (type == 2)
            mapType = 2;
        else if (type == 3)
            mapType = 3;
        else if (type == 4)
            mapType = 4;
        googleMap.setMapType(type);
        float centerLatitude = prefs.getFloat("centerLatitude",0.0f);
        float centerLongitude = prefs.getFloat("centerLongitude",0.0f);
        float zoom = prefs.getFloat("zoom",0.0f);
        float bearing = prefs.getFloat("bearing",0.0f);
        float tilt = prefs.getFloat("tilt",0.0f);
        // bearing goes into the builder's bearing and tilt into tilt, in the same slots setZoom and
        // toggleTilt use.
        CameraPosition mapCamera = new CameraPosition.Builder().target(new LatLng(centerLatitude, centerLongitude))
                .zoom(zoom).bearing(bearing).tilt(tilt).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mapCamera));
    }

    /*
     * Remove all layers and reset vector of all objects
     */
    void clearAll() {
        // Only the lists are reset; the overlays' own remove callbacks are not used. The position
        // marker and tail are detached before googleMap.clear() and shown again afterwards, so they
        // survive the clear.
        polylineViews.clear();
        markerViews.clear();
        trackViews.clear();
        pointViews.clear();
        if (routeOverlay != null)
            routeOverlay.clear(false);
        if (positionOverlay != null)
            positionOverlay.remove();
        googleMap.clear();
        if (positionOverlay != null)
            positionOverlay.show(false);
        if (routeOverlay != null)
            routeOverlay.draw(false);
    }

    // Manipulate camera

    void zoomIn() {
        googleMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    void zoomOut() {
        googleMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    void resetZoom() {
        setZoom(0.0f);
    }

    void toggleTilt() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // Any nonzero tilt returns to 0. Only an exact 0 switches to 90.
        float newTilt = (cameraPosition.tilt == 0) ? 90f : 0f;
        CameraPosition position1 = new CameraPosition.Builder().
                target(cameraPosition.target).zoom(cameraPosition.zoom)
                .bearing(cameraPosition.bearing).tilt(newTilt).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position1));
    }

    private LatLng currentTouchLatLng() {
        int x = Math.round(clickX);
        int y = Math.round(clickY);
        Point screenPoint = new Point(x, y);
        // Assumes the touchable view and the map share the same pixel origin.
        return googleMap.getProjection().fromScreenLocation(screenPoint);
    }

    public void zoomToBounds(LatLng sw, LatLng ne) {
        try {
            // The padding is 100 pixels. Exceptions, such as those from inverted bounds, are
            // ignored and leave the camera where it was.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), 100));
        }
        catch (Exception ignored) {
        }
    }

    public void moveCamera(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    // Manipulate overlays

    public Marker addMarker(MarkerOptions markerOptions) {
        return googleMap.addMarker(markerOptions);
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return googleMap.addPolyline(polylineOptions);
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return googleMap.addCircle(circleOptions);
    }

    // Access to data
    public boolean isDifferentFrom(LatLng newPlace) {
        // Returns false while no start point is set. Coordinates are compared exactly.
        return latlngFrom != null &&
                (latlngFrom.latitude != newPlace.latitude || latlngFrom.longitude != newPlace.longitude);
    }

    public boolean isDifferentTo(LatLng newPlace) {
        return latlngTo != null &&
                (latlngTo.latitude != newPlace.latitude || latlngTo.longitude != newPlace.longitude);
    }

    public boolean hasCurrentPosition() {
        return currentPosition != null;
    }

    public boolean isCurrentType(int type) {
        return currentPosition != null && currentPosition.groupId == type;
    }

    public void setLatLngFrom(LatLng latLngFrom) {
        this.latlngFrom = latLngFrom;
    }

    public void setLatLngTo(LatLng latLngTo) {
        this.latlngTo = latLngTo;
    }

    public LatLng getLatLngFrom() {
        return latlngFrom;
    }

    public LatLng getLatLngTo() {
        return latlngTo;
    }

    /**
     * currentPosition must be set, so callers check hasCurrentPosition first.
     */
    public LatLng currentLatLng() {
        return new LatLng(currentPosition.latitude, currentPosition.longitude);
    }

    public int getTrackingMode() {
        return mapSettings.getRouteType();
    }

    /**
     * Gives window coordinates as a zero-size Rect. For example, a map view at (0,120) and a
     * projected point (50,40) give Rect(50,160,50,160).
     */
    public Rect toScreenRect(LatLng latLng) {
        int rect[] = new int[2];
        googleMapView.getLocationInWindow(rect);
        Point point = googleMap.getProjection().toScreenLocation(latLng);
        rect[0] += point.x;
        rect[1] += point.y;
        return new Rect(rect[0], rect[1], rect[0], rect[1]);
    }
}
