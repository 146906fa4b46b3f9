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
     * Receives the value that setBearing passes in, and the camera's bearing whenever syncBearing
     * sees it change from the cached bearing.
     */
    interface ZoomListener {
        void onBearingChanged(float bearing);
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
    private MapController.ZoomListener bearingListener = null;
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
    private UserMarker userMarker = null; // Marker of the current position
    private TrackOverlay tailOverlay = null; // Line of the current track
    private LatLng finish = null;
    private LatLng start = null;
    private ArrayList<PoiOverlay> poiViews = new ArrayList<>(); // points of interest
    private ArrayList<PointOverlay> pointViews = new ArrayList<>(); // spots
    private ArrayList<TrackMapObject> trackViews = new ArrayList<>(); // tracks
    private ArrayList<RouteOverlay> routeViews = new ArrayList<>(); // routes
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
    private String selectedMarkerId = ""; // marker id of the previous selected marker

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
        googleMap.setOnMapClickListener(this::clearSelection);
        googleMap.setOnMapLongClickListener(this::showCoordinatesAt);
        googleMap.setOnMarkerClickListener(this::handleMarkerClick);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnInfoWindowClickListener(this::openMarkerInfo);
        googleMap.setOnInfoWindowCloseListener(this::selectMarker);
        googleMap.setOnCircleClickListener(this::onCircleClick);
        googleMap.setOnPoiClickListener(this::onPoiClick);
        // Listeners are added after the initial apply, so later changes are handled incrementally.
        mapSettings.addListener(this::applySettings);
        activity.getLocationReceiver().addRecordListener(this::updatePosition);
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
            // This is an identity check. tailOverlay only exists once currentPosition is set, so
            // fillGap always gets a non-null start.
            if (trackRecord != currentPosition) {
                if (tailOverlay != null)
                    tailOverlay.fillGap(currentPosition, trackRecord);
                updatePosition(trackRecord);
            }
        }
    }

    void setBearingListener(MapController.ZoomListener listener) {
        bearingListener = listener;
    }

    /**
     * The array needs at least two elements: [0] is latitude and [1] is longitude.
     */
    void showCoordinates(double[] coords) {
        new NewMarker(activity, this, new LatLng(coords[0], coords[1])).show(true);
    }

    void showGeocodeResult(GeocodeRequest request) {
        new FoundMarker(activity, this, request).show(true);
    }

    /**
     * An overlay already registered under poi.placeId is reused, otherwise one is created and
     * stored. The context menu opens at poi.latLng either way.
     */
    private void showPoi(PointOfInterest poi) {
        PoiOverlay view = findPoiView(poi.placeId);
        if (view != null)
            view.show(false);
        else {
            view = new PoiOverlay(activity, this, poi.name, poi.latLng, poi.placeId).show(false);
            poiViews.add(view);
        }
        view.showContextMenu(poi.latLng);
    }

    public void removePoiView(PoiOverlay poiView) {
        poiViews.remove(poiView);
    }

    /**
     * Linear search that returns the first overlay whose place id matches. Every registered overlay
     * must have a non-null place id.
     */
    private PoiOverlay findPoiView(String placeId) {
        for (PoiOverlay poi : poiViews) {
            if (poi.getPlaceId().equals(placeId))
                return poi;
        }
        return null;
    }

    // SpotListener

    @Override
    public void onSpotAdded(Spot spot) {
        PointOverlay pointView = findPointView(spot.id);
        if (pointView != null)
            pointView.show(true);
        else
            addPointView(spot,true);
    }

    @Override
    public void onSpotUpdated(Spot spot) {
        PointOverlay pointView = findPointView(spot.id);
        if (pointView != null)
            pointView.update(spot);
    }

    @Override
    public void onSpotRemoved(Spot spot) {
        PointOverlay pointView = findPointView(spot.id);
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
            PointOverlay pointView = findPointView(spot.id);
            // Spots that already have a view keep it. New spots are added hidden.
            if (pointView == null)
                addPointView(spot,false);
        }
        LatLng sw = new LatLng(minLatitude, minLongitude);
        LatLng ne = new LatLng(maxLatitude, maxLongitude);
        zoomToBounds(sw, ne);
    }

    public void removePointView(PointOverlay markerView) {
        pointViews.remove(markerView);
    }

    /*
     * Add to map visible component that will keep marker representation
     */
    public void addPointView(Spot spot, boolean visible) {
        // No duplicate check happens here, so callers look up findMarkerView first. show returns
        // the overlay, which is why it can be stored directly.
        pointViews.add(new PointOverlay(activity, this, spot).show(visible));
    }

    private PointOverlay findPointView(int id) {
        for (PointOverlay markerView : pointViews) {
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
    public void onZoneUpdated(Zone zone) {
        TrackMapObject trackView = findTrackView(zone.id);
        if (trackView != null)
            trackView.updateFrom(zone);
    }

    @Override
    public void onZoneRemoved(Zone zone) {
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
        // Only zones with points get a view. Otherwise the message appears only for visible
        // requests, so hidden adds stay silent.
        if (zone.coordsCount > 0)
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
        RouteOverlay routeView = findRouteView(track.id);
        if (routeView != null)
            routeView.show(true);
        else
            addRouteView(track,true);
    }

    @Override
    public void onTrackUpdated(Track track) {
        RouteOverlay routeView = findRouteView(track.id);
        if (routeView != null)
            routeView.update(track);
    }

    @Override
    public void onTrackRemoved(Track track) {
        RouteOverlay routeView = findRouteView(track.id);
        if (routeView != null)
            routeView.remove();
    }

    public void removeRouteView(RouteOverlay routeView) {
        routeViews.remove(routeView);
    }

    /*
     * Add to map visible component that will keep route representation
     */
    public void addRouteView(Track track, boolean visible) {
        RouteOverlay routeView = new RouteOverlay(activity, this, track).show(visible);
        // Overlays with id -1 are drawn but never registered, so findRouteView cannot return them.
        if (track.id != -1)
            routeViews.add(routeView);
    }

    /**
     * This adds without checking for duplicates.
     */
    public void addExistingRouteView(RouteOverlay routeView) {
        routeViews.add(routeView);
    }

    private RouteOverlay findRouteView(int id) {
        for (RouteOverlay routeView : routeViews) {
            if (routeView.getId() == id)
                return routeView;
        }
        return null;
    }

    // Position tracking

    private void updatePosition(TrackRecord trackRecord) {
        // The first record creates the marker and the optional tail. Later records move the marker
        // and extend the tail.
        LatLng latLng = new LatLng(trackRecord.latitude, trackRecord.longitude);
        if (userMarker == null) {
            userMarker = new UserMarker(activity, this, mapSettings.getUserMarkerImageIndex(), trackRecord).show(false);
            if (mapSettings.getShowTail())
                tailOverlay = new TrackOverlay(activity, this, trackRecord).draw(false);
        }
        else {
            userMarker.updateFrom(trackRecord);
            if (tailOverlay != null) {
                // currentPosition is non-null here because userMarker only exists after a
                // record. A new trackId ends the tail: it is cleared and restarted, and the
                // finished track's zone is added hidden.
                if (trackRecord.trackId != currentPosition.trackId) {
                    tailOverlay.clear(true);
                    tailOverlay = new TrackOverlay(activity, this, trackRecord).draw(false);
                    Zone track = Zone.loadById(currentPosition.trackId);
                    if (track != null)
                        addTrackView(track, false);
                }
                else
                    tailOverlay.appendPoint(trackRecord);
            }
        }
        if (rotateMapBearing && trackRecord.bearing != bearing && trackRecord.speed > 0.1f)
            setBearing(trackRecord.bearing);
        if (centerToCurrent)
            moveCamera(latLng);
        // Assigned last so the comparisons above see the previous record.
        currentPosition = trackRecord;
    }

    public boolean hasTail() {
        return tailOverlay != null;
    }

    public void toggleTail() {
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
        selectedMarkerId = "";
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
        // selectedMarkerId means a third click does not reopen it. Returning true consumes it.
        if (marker.getId().equals(selectedMarkerId))
            openMarkerInfo(marker);
        marker.showInfoWindow();
        selectedMarkerId = "";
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
        selectedMarkerId = marker.getId();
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

    private void onPoiClick(PointOfInterest poi) {
        showPoi(poi);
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

    private void setBearing(float newBearing) {
        // The value goes into the builder's bearing slot, the same slot restoreMapState fills with
        // bearing, and it is also cached in bearing. Target and the other camera values are kept.
        bearing = newBearing;
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        CameraPosition newPosition = new CameraPosition.Builder().
                target(cameraPosition.target).zoom(cameraPosition.zoom)
                .bearing(newBearing).tilt(cameraPosition.tilt).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        if (bearingListener != null)
            bearingListener.onBearingChanged(newBearing);
    }

    private void syncBearing() {
        // This is an exact float comparison. Equal values produce no callback.
        if (bearing != googleMap.getCameraPosition().bearing) {
            bearing = googleMap.getCameraPosition().bearing;
            if (bearingListener != null)
                bearingListener.onBearingChanged(bearing);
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
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else if (mapType == 2)
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (mapType == 3)
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            else if (mapType == 4)
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // Each block acts only when the setting differs from its cached copy, so repeated
        // notifications do not move the camera.
        if (rotateMapBearing != mapSettings.getRotateMapByBearing()) {
            rotateMapBearing = mapSettings.getRotateMapByBearing();
            if (currentPosition != null)
                setBearing(currentPosition.bearing);
        }
        if (centerToCurrent != mapSettings.getFixUserInCenter()) {
            centerToCurrent = mapSettings.getFixUserInCenter();
            if (centerToCurrent && currentPosition != null)
                moveCamera(new LatLng(currentPosition.latitude, currentPosition.longitude));
        }
        if (userMarker != null)
            userMarker.setIconIndex(mapSettings.getUserMarkerImageIndex());
        // A tail can only start once a position exists. Turning it off clears it and nulls it, so
        // hasTail reports false.
        if (mapSettings.getShowTail()) {
            if (tailOverlay == null && currentPosition != null)
                tailOverlay = new TrackOverlay(activity, this, currentPosition).draw(false);
        }
        else if (tailOverlay != null) {
            tailOverlay.clear(true);
            tailOverlay = null;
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
        // bearing goes into the builder's bearing and tilt into tilt, the same slots setBearing and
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
        poiViews.clear();
        pointViews.clear();
        trackViews.clear();
        routeViews.clear();
        if (tailOverlay != null)
            tailOverlay.clear(false);
        if (userMarker != null)
            userMarker.remove();
        googleMap.clear();
        if (userMarker != null)
            userMarker.show(false);
        if (tailOverlay != null)
            tailOverlay.draw(false);
    }

    // Manipulate camera

    void zoomIn() {
        googleMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    void zoomOut() {
        googleMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    void resetBearing() {
        setBearing(0.0f);
    }

    void toggleTilt() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // Any nonzero tilt returns to 0. Only an exact 0 switches to 90.
        float newTilt = (cameraPosition.tilt == 0) ? 90f : 0f;
        CameraPosition newPosition = new CameraPosition.Builder().
                target(cameraPosition.target).zoom(cameraPosition.zoom)
                .bearing(cameraPosition.bearing).tilt(newTilt).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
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
    public boolean canRouteToFinish(LatLng newPlace) {
        // Returns false while no finish point is set. Coordinates are compared exactly.
        return finish != null &&
                (finish.latitude != newPlace.latitude || finish.longitude != newPlace.longitude);
    }

    public boolean canRouteFromStart(LatLng newPlace) {
        return start != null &&
                (start.latitude != newPlace.latitude || start.longitude != newPlace.longitude);
    }

    public boolean hasCurrentPosition() {
        return currentPosition != null;
    }

    public boolean isCurrentTrack(int trackId) {
        return currentPosition != null && currentPosition.trackId == trackId;
    }

    public void setFinish(LatLng finish) {
        this.finish = finish;
    }

    public void setStart(LatLng start) {
        this.start = start;
    }

    public LatLng getFinish() {
        return finish;
    }

    public LatLng getStart() {
        return start;
    }

    /**
     * currentPosition must be set, so callers check hasCurrentPosition first.
     */
    public LatLng currentLatLng() {
        return new LatLng(currentPosition.latitude, currentPosition.longitude);
    }

    public int getRouteType() {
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
