/*
 * Draws a stored track on the map as a start marker, a polyline and a finish marker, and offers a
 * context menu for it. The first show starts an asynchronous boundary load. Its callback marks the
 * track loaded and calls show again, and that second call draws everything and then drops the
 * boundary list. Menu actions use lastTouch, the spot where the menu was opened, to find the
 * nearest polyline vertex. Markers added for coordinate details are kept in a list, so remove can
 * clear them along with the track graphics.
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.gui.dialog.LocationInfoDialog;
import vvv.locationtracker.gui.dialog.TimedMessageDialog;
import vvv.locationtracker.gui.dialog.TrackInfoDialog;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.util.AppUtils;
import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;

public class TrackMapObject extends MapObject {
    private Zone track;
    private Marker startMarker, finishMarker;
    private Polyline route;
    private String title;
    /**
     * Markers added by showCoordinateDetails, kept so that remove can clear them.
     */
    private ArrayList<Marker> coordMarkers = new ArrayList<>();
    /**
     * Non-null only while the boundary load is in progress.
     */
    private BackgroundTask pendingTask = null;
    private boolean loaded = false;
    /**
     * Spot where the context menu was last opened; nearestPoint measures from it.
     */
    private LatLng lastTouch;

    public TrackMapObject(Activity parent, MapController controller, Zone track) {
        super(parent, controller);
        if (track.name.length() > 0)
            title = track.name;
        else title = parent.getString(R.string.trackObject);
        this.track = track;
    }

    public TrackMapObject show(boolean centered) {
        // Until the boundary has loaded, show only starts the load, or shows a message if the load
        // is already running, and returns without drawing anything.
        if (!loaded) {
            if (pendingTask == null)
                pendingTask = track.loadBoundaryAsync(activity, completed -> {
                    loaded = true;
                    pendingTask = null;
                    if (track.boundary == null)
                        track.boundary = new ArrayList<>();
                    // With no boundary points the box corners (latMin, lonMin) and (latMax,
                    // lonMax) are used, so the polyline and both end markers still have a first
                    // and a last point.
                    if (track.boundary.size() == 0) {
                        track.boundary.add(new LatLng(track.latMin, track.lonMin));
                        track.boundary.add(new LatLng(track.latMax, track.lonMax));
                    }
                    // This second call finds loaded set and goes on to draw, keeping the centered
                    // flag of the first call.
                    show(centered);
                });
            else new TimedMessageDialog().showResource(activity, R.string.alreadyProcessing);
            return this;
        }

        // route doubles as the drawn flag, so the markers and polyline are added only once.
        if (route == null) {
            LatLng coord = track.boundary.get(0);
            startMarker = mapScreen.addMarker(createEndMarkerOptions(true, coord));
            startMarker.setTag(this);
            PolylineOptions polyline = new PolylineOptions().color(Color.BLUE)
                    .width(5f).addAll(track.boundary).clickable(true);
            route = mapScreen.addPolyline(polyline);
            route.setTag(this);
            coord = track.boundary.get(track.boundary.size() - 1);
            finishMarker = mapScreen.addMarker(createEndMarkerOptions(false, coord));
            finishMarker.setTag(this);
            // The boundary is released after drawing; later calls skip this block because route is
            // already set.
            track.boundary = null;
        }
        // Centering zooms to the stored bounding box rather than to the drawn points.
        if (centered) {
            LatLng sw = new LatLng(track.latMin, track.lonMin);
            LatLng ne = new LatLng(track.latMax, track.lonMax);
            mapScreen.zoomToBounds(sw, ne);
            finishMarker.showInfoWindow();
        }
        return this;
    }

    private MarkerOptions createEndMarkerOptions(boolean forStart, LatLng point) {
        int markerId = forStart ? R.drawable.ic_marker_track_start :
                R.drawable.ic_marker_track_finish;
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadTintedBitmap(activity, markerId, null));
        String details;

        if (forStart) {
            details = activity.getString(R.string.start) + " " + AppUtils.formatMinute(track.startAt);
        } else {
            details = activity.getString(R.string.finish) + " ";
            // A finishAt of 0 marks the track as not finished.
            if (track.finishAt != 0)
                details += AppUtils.formatMinute(track.finishAt);
            else details += activity.getString(R.string.trackNotFinished);
        }
        return new MarkerOptions().icon(icon)
                .title(title).snippet(details).anchor(0.25f, 0.9f).position(point);
    }

    /**
     * A marker is reused only when its position matches the record exactly; otherwise a new one is
     * created and kept in coordMarkers.
     */
    private Marker findOrCreateCoordMarker(TrackRecord coord) {
        for (Marker marker : coordMarkers) {
            if (marker.getPosition().latitude == coord.latitude &&
                    marker.getPosition().longitude == coord.longitude)
                return marker;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_track_coord, null));
        MarkerOptions options = new MarkerOptions().icon(icon).title(title)
                .snippet(AppUtils.formatMinute(coord.time))
                .position(new LatLng(coord.latitude, coord.longitude));
        Marker marker = mapScreen.addMarker(options);
        marker.setTag(this);
        coordMarkers.add(marker);
        return marker;
    }

    @Override
    public void showContextMenu(LatLng coordinate) {
        // The touch point is stored because the menu handler runs later and needs it to find the
        // nearest vertex.
        lastTouch = coordinate;
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmiTrackDetails);
        items.add(R.string.mmiCoordinateDetails);
        items.add(R.string.mmiClear);
        items.add(R.string.mmiEdit);
        // Delete is not offered for the track the controller reports as current.
        if (!mapScreen.isCurrentTrack(track.id))
            items.add(R.string.mmiDelete);
        items.add(R.string.mmiAddToPoints);

        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(lastTouch), items,
                id -> onMenuSelected(id));
    }

    private void onMenuSelected(int id) {
        if (id == R.string.mmiTrackDetails)
            new TrackInfoDialog().showTrackInfo(activity, track);
        else if (id == R.string.mmiCoordinateDetails)
            showCoordinateDetails();
        else if (id == R.string.mmiClear)
            remove();
        else if (id == R.string.mmiEdit) {
            // The editor changes this same track, so updateFrom copies it onto itself, and its
            // main effect is to refresh the marker titles and any open info window.
            track.showEditor(activity, t -> updateFrom(track));
        }
        else if (id == R.string.mmiDelete) {
            // The track is deleted from storage, and then the controller is told so it can react
            // to the removal.
            track.delete();
            mapScreen.onZoneRemoved(track);
        } else if (id == R.string.mmiAddToPoints) {
            // The point is placed at the vertex nearest the touch, with the track name as title
            // and its note as category, so the note must not be null.
            LatLng coord = nearestPoint();
            if (coord != null)
                addPoint(track.name, track.note, coord, null);
        }
    }

    /**
     * First the polyline vertex nearest the touch is found, then the track's record nearest that
     * vertex; nothing is shown if either search finds nothing.
     */
    private void showCoordinateDetails() {
        LatLng coord = nearestPoint();
        if (coord != null) {
            TrackRecord r = track.findNearest(coord.latitude, coord.longitude);
            if (r != null) {
                Marker marker = findOrCreateCoordMarker(r);
                marker.showInfoWindow();
                new LocationInfoDialog().showLocationInfo(activity, r);
            }
        }
    }

    /**
     * Needs the end markers, so show must have drawn the track first. The title changes only when
     * the source name is non-empty.
     */
    public void updateFrom(Zone source) {
        track.name = source.name;
        track.note = source.note;
        track.state = source.state;
        track.groupId = source.groupId;
        track.ownerId = source.ownerId;
        track.categoryId = source.categoryId;
        if (source.name.length() > 0) {
            title = source.name;
            startMarker.setTitle(title);
            finishMarker.setTitle(title);
        }
        // Showing an open info window again redraws it, so the new title appears without the user
        // reopening it.
        if (startMarker.isInfoWindowShown())
            startMarker.showInfoWindow();
        else if (finishMarker.isInfoWindowShown())
            finishMarker.showInfoWindow();
    }

    public void remove() {
        // While the boundary is still loading nothing has been drawn, so the load is only
        // cancelled; after drawing, each coordinate marker, both end markers and the polyline are
        // removed before the controller drops this view.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
            mapScreen.removeTrackView(this);
        } else {
            for (Marker item : coordMarkers)
                item.remove();
            startMarker.remove();
            route.remove();
            finishMarker.remove();
            mapScreen.removeTrackView(this);
        }
    }

    public int getTrackId() {
        return track.id;
    }

    /**
     * Scans every polyline vertex and keeps the one closest to lastTouch; with vertices at 40 m
     * and 15 m it returns the 15 m one. Ties keep the earlier vertex, and null comes back only
     * when the polyline has no points.
     */
    private LatLng nearestPoint() {
        double min = Double.MAX_VALUE;
        LatLng nearest = null;

        for (LatLng record : route.getPoints()) {
            double distance = AppUtils.distanceMeters(record.latitude, record.longitude,
                    lastTouch.latitude, lastTouch.longitude);
            if (distance < min) {
                nearest = record;
                min = distance;
            }
        }
        return nearest;
    }
}
