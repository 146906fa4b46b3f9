/*
 * Draws a recorded track as a chain of polylines plus a start marker, growing live as records
 * arrive. The newest line is the tail, built from the points list. Finished lines move into
 * segments, either when the tail reaches 1000 points in appendPoint or when fillGap starts a new
 * run. Other stretches of the track are loaded in the background through createSegment and added
 * as further segments, with pendingRequest holding the latest load. draw creates the start marker
 * and tail when they are missing and adds every segment again; the Clear menu item calls
 * clear(false) and then draw(false).
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;
import vvv.locationtracker.R;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.gui.dialog.LocationInfoDialog;
import vvv.locationtracker.gui.dialog.TrackInfoDialog;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.util.AppUtils;

public class TrackOverlay extends MapObject {
    /**
     * Finished lines, holding loaded stretches and closed tails in the order they were added.
     */
    private ArrayList<Polyline> segments = new ArrayList<>();
    private Polyline tailPolyline; // Последняя незаконченная линия, ещё не добавленная в segments.
    /**
     * Markers created for coordinate details; findOrCreateMarker reuses them and clear removes
     * them.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private Marker startMarker;
    /**
     * The latest background load; only clear(true) cancels it.
     */
    private BackgroundTask pendingRequest = null;
    /**
     * The newest record appended. It seeds the next tail after a split and supplies trackId for
     * the menu lookups.
     */
    private TrackRecord lastRecord;
    /**
     * Points of the tail line, capped at 1000 by appendPoint; the initial capacity matches that
     * cap.
     */
    private ArrayList<LatLng> points = new ArrayList<>(1000);
    /**
     * The tapped position stored by showContextMenu; findNearestPoint measures from it.
     */
    private LatLng position;

    /**
     * Starts the tail at the track's own position and loads earlier records of the same track in
     * the background.
     */
    public TrackOverlay(Activity activity, MapController controller, TrackRecord track) {
        super(activity, controller);
        this.lastRecord = track;
        // tailPolyline is not created here; draw later builds it from this first point.
        points.add(new LatLng(track.latitude, track.longitude));
        createSegment(null, track);
    }

    public void appendPoint(TrackRecord point) {
        // At the cap the tail is closed into segments and a new tail starts from the last record,
        // so consecutive lines join. With 1000 points, the next record leaves the new tail holding
        // 2 points.
        if (points.size() >= 1000) {
            points.clear();
            points.add(new LatLng(lastRecord.latitude, lastRecord.longitude));
            segments.add(tailPolyline); // Завершение линии
            tailPolyline = mapScreen.addPolyline(createLineOptions());
            tailPolyline.setTag(this);
        }
        points.add(new LatLng(point.latitude, point.longitude));
        tailPolyline.setPoints(points);
        lastRecord = point;
    }

    public void fillGap(TrackRecord lastPoint, TrackRecord firstPoint) {
        // A tail with one point draws no line, so only a tail of two or more points is kept as a
        // segment. Any started tail is then replaced by an empty one.
        if (points.size() > 0) {
            if (points.size() > 1) segments.add(tailPolyline);
            tailPolyline = mapScreen.addPolyline(createLineOptions());
            tailPolyline.setTag(this);
            points.clear();
        }
        // The range bounded by the two given records is then loaded as a separate segment.
        createSegment(lastPoint, firstPoint);
    }

    public TrackOverlay draw(boolean centerToMarker) {
        int i;
        // Only a fresh or cleared overlay lacks a tail; in that case the start marker and the tail
        // are built from points.
        if (tailPolyline == null) {
            // Uses the first point of the first loaded segment, otherwise the first tail point, or
            // the last record while fillGap's load is pending and the tail is still empty.
            LatLng position = segments.size() > 0 ? segments.get(0).getPoints().get(0) :
                    points.size() > 0 ? points.get(0) : new LatLng(lastRecord.latitude, lastRecord.longitude);
            startMarker = mapScreen.addMarker(createStartMarkerOptions(position));
            startMarker.setTag(this);
            tailPolyline = mapScreen.addPolyline(createLineOptions().addAll(points));
            tailPolyline.setTag(this);
        }
        // Each segment is added as a new polyline, and the new one replaces the stored entry, so
        // later removal targets what is now on the map.
        for (i = 0; i < segments.size(); i++) { // For сделать через итератор
            Polyline segment = mapScreen.addPolyline(createLineOptions().addAll(segments.get(i).getPoints()));
            segment.setTag(this);
            segments.set(i, segment);
        }
        return this;
    }

    private MarkerOptions createStartMarkerOptions(LatLng position) {
        Bitmap bitmap = AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_tail_start, null);
        String subtitle = activity.getString(R.string.start);
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(subtitle)
                .anchor(0.25f, 0.9f)
                .position(position);
    }

    private PolylineOptions createLineOptions() {
        // All tail and segment lines share this style.
        return new PolylineOptions()
                .color(0xFFAA85FF)
                .width(4f)
                .clickable(true);
    }

    private Marker findOrCreateMarker(TrackRecord point) {
        // A marker is reused when its coordinates equal the record's exactly, so repeated detail
        // requests for one record add a single marker.
        for (Marker mark : markers) {
            if (mark.getPosition().latitude == point.latitude && mark.getPosition().longitude == point.longitude) return mark;
        }
        Bitmap bitmap = AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_track_coord, null);
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(AppUtils.formatMinute(point.time))
                .position(new LatLng(point.latitude, point.longitude));
        Marker marker = mapScreen.addMarker(options);
        marker.setTag(this);
        markers.add(marker);
        return marker;
    }

    @Override public void showContextMenu(LatLng position) {
        this.position = position;
        ArrayList<Integer> menu = new ArrayList<>();
        menu.add(R.string.mmiTrackDetails);
        menu.add(R.string.mmiCoordinateDetails);
        menu.add(R.string.mmiClear);
        menu.add(R.string.mmiEdit);
        menu.add(R.string.mmiAddToPoints);
        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(this.position), menu,
                item -> onMenuItemSelected(item));
    }

    private void onMenuItemSelected(int id) {
        Zone parent;
        if (id == R.string.mmiTrackDetails) {
            // Each track-level action looks the parent up by the last record's trackId and does
            // nothing when it is not found.
            parent = Zone.loadById(lastRecord.trackId);
            if (parent != null) new TrackInfoDialog().showTrackInfo(activity, parent);
        } else if (id == R.string.mmiCoordinateDetails) {
            showCoordinateDetails();
        } else if (id == R.string.mmiClear) {
            // Clears without cancelling a pending load, then draw rebuilds the start marker, tail
            // and segments; coordinate markers are not recreated.
            clear(false);
            draw(false);
        } else if (id == R.string.mmiEdit) {
            parent = Zone.loadById(lastRecord.trackId);
            if (parent != null) parent.showEditor(activity, null);
        } else if (id == R.string.mmiAddToPoints) {
            // The new point takes the nearest drawn point as its position and the track's name and
            // note as its text.
            LatLng position = findNearestPoint();
            if (position != null) {
                parent = Zone.loadById(lastRecord.trackId);
                if (parent != null) addPoint(parent.name, parent.note, position, null);
            }
        }
    }

    /**
     * Snaps the tapped spot to the nearest drawn point, then looks up the nearest record in the
     * same track.
     */
    private void showCoordinateDetails() {
        LatLng coord = findNearestPoint();
        if (coord != null) {
            // A Zone with only its id set is used to query the nearest record of that track.
            Zone track = new Zone();
            track.id = this.lastRecord.trackId;
            TrackRecord point = track.findNearest(coord.latitude, coord.longitude);
            if (point != null) {
                Marker marker = findOrCreateMarker(point);
                marker.showInfoWindow();
                new LocationInfoDialog().showLocationInfo(activity, point);
            }
        }
    }

    /** Убить все объекты треков и маркеров, в том числе для точек траектории. */
    public void clear(boolean sayQuiet) {
        int i;
        // Only a quiet clear cancels the pending load; otherwise its callback may still add a
        // segment after the clear.
        if (sayQuiet && pendingRequest != null) pendingRequest.cancel();
        for (i = 0; i < markers.size(); i++) markers.get(i).remove();
        markers.clear();
        startMarker.remove();
        startMarker = null;
        // Segment polylines are removed from the map but kept in the list, which draw reads to add
        // them again.
        for (i = 0; i < segments.size(); i++) segments.get(i).remove();
        tailPolyline.remove();
        tailPolyline = null;
    }

    private void createSegment(TrackRecord lastPoint, TrackRecord firstPoint) {
        Zone track = new Zone();
        track.id = firstPoint.trackId;
        // The one-element array lets the callback compare pendingRequest with its own task, so it
        // clears the field only if no later load has replaced it.
        BackgroundTask[] request = new BackgroundTask[1];
        request[0] = pendingRequest = track.loadRangeAsync(activity, lastPoint, firstPoint, response -> {
            // A result with fewer than two points makes no line and is ignored. When no segment
            // exists yet, the first one also moves the start marker to its first point.
            if (track.boundary != null && track.boundary.size() > 1) {
                if (segments.size() == 0) startMarker.setPosition(track.boundary.get(0));
                Polyline polyline = mapScreen.addPolyline(createLineOptions().addAll(track.boundary));
                polyline.setTag(this);
                segments.add(polyline);
            }
            if (pendingRequest == request[0]) pendingRequest = null;
        });
    }

    /** Возвращает ближайшую точку графика или null если график пуст. */
    private LatLng findNearestPoint() {
        LatLng nearestPosition = null;
        double minDistance = Double.MAX_VALUE;
        // Scans every segment point and then the tail. On equal distances the earlier point wins,
        // because the test is strict.
        for (Polyline segment : segments) {
            for (LatLng trackPoint : segment.getPoints()) {
                double distance = AppUtils.distanceMeters(trackPoint.latitude, trackPoint.longitude,
                        position.latitude, position.longitude);
                if (distance < minDistance) {
                    minDistance = distance;
                    nearestPosition = trackPoint;
                }
            }
        }
        for (LatLng trackPoint : tailPolyline.getPoints()) {
            double distance = AppUtils.distanceMeters(trackPoint.latitude, trackPoint.longitude,
                    position.latitude, position.longitude);
            if (distance < minDistance) {
                minDistance = distance;
                nearestPosition = trackPoint;
            }
        }
        return nearestPosition;
    }
}
