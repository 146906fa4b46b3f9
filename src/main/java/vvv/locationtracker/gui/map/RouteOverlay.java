/*
 * Draws a route track as a polyline with start and finish markers, loading its point list in the
 * background when the track arrives without one. show is the entry point: it either starts that
 * load or, once loaded, builds the map objects once and can zoom to the track's bounding box.
 * After drawing, stored routes drop their point list, while unsaved ones (id -1) keep it so
 * saveRoute can write it out with savePointsAsync. The context menu offers edit and delete for
 * stored routes and saving for unsaved ones.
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
import vvv.locationtracker.model.Track;
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.gui.dialog.TimedMessageDialog;
import vvv.locationtracker.gui.dialog.WaitDialog;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.util.AppUtils;

public class RouteOverlay extends MapObject {
    private Polyline polyline;
    private Marker startMarker;
    private Marker finishMarker;
    private String title;
    /**
     * Non-null only while the point load started by show is running; remove cancels it.
     */
    private BackgroundTask pendingRequest = null;
    private Track route;
    /**
     * Set once points are available; nothing sets it back to false.
     */
    private boolean loaded;
    /**
     * The last tapped position, recorded by showContextMenu to place the popup.
     */
    private LatLng position;

    public RouteOverlay(Activity activity, MapController controller, Track route) {
        super(activity, controller);
        if (route.name.length() > 0) title = route.name;
        else title = activity.getString(R.string.routeObject);
        this.route = route;
        // loaded starts true only when the track already holds a point list in memory.
        loaded = route.points != null;
    }

    public RouteOverlay show(boolean centerToMarker) {
        // The first show without points starts one async load. Its callback sets loaded and calls
        // show again with the same centering flag. A call during loading only shows a busy notice.
        if (!loaded) {
            if (pendingRequest == null) {
                pendingRequest = route.loadPointsAsync(activity, response -> {
                    loaded = true;
                    pendingRequest = null;
                    // A null or empty result is replaced by the two corners of the bounding box,
                    // so the drawing code can always read a first and a last point. An empty list
                    // yields a start at (latMin, lonMin) and a finish at (latMax, lonMax).
                    if (route.points == null) route.points = new ArrayList<>();
                    if (route.points.size() == 0) {
                        route.points.add(new LatLng(route.latMin, route.lonMin));
                        route.points.add(new LatLng(route.latMax, route.lonMax));
                    }
                    // Re-enters show with loaded now set, which takes the drawing path.
                    show(centerToMarker);
                });
            } else {
                new TimedMessageDialog().showResource(activity, R.string.alreadyProcessing);
            }
            return this;
        }
        // polyline doubles as the drawn flag, so the map objects are built only on the first
        // loaded call.
        if (polyline == null) {
            startMarker = mapScreen.addMarker(createEndMarkerOptions(true, route.points.get(0)));
            startMarker.setTag(this);
            // The start marker, the line and the finish marker all carry this overlay as their
            // tag.
            polyline = mapScreen.addPolyline(new PolylineOptions()
                    .color(0xFFFF0000).width(5f).addAll(route.points).clickable(true));
            polyline.setTag(this);
            finishMarker = mapScreen.addMarker(createEndMarkerOptions(false, route.points.get(route.points.size() - 1)));
            finishMarker.setTag(this);
            // Stored routes free their points once drawn; an unsaved route keeps them for
            // saveRoute.
            if (route.id != -1) route.points = null;
        }
        if (centerToMarker) {
            // Centering fits the whole bounding box rather than one marker, then opens the finish
            // info window.
            mapScreen.zoomToBounds(new LatLng(route.latMin, route.lonMin),
                    new LatLng(route.latMax, route.lonMax));
            finishMarker.showInfoWindow();
        }
        return this;
    }

    private MarkerOptions createEndMarkerOptions(boolean start, LatLng position) {
        Bitmap bitmap = AppUtils.loadTintedBitmap(activity,
                start ? R.drawable.ic_marker_route_start : R.drawable.ic_marker_route_finish, null);
        String subtitle = activity.getString(start ? R.string.start : R.string.finish);
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(title)
                .snippet(subtitle)
                .anchor(0.25f, 0.9f)
                .position(position);
    }

    @Override public void showContextMenu(LatLng position) {
        this.position = position;
        ArrayList<Integer> menu = new ArrayList<>();
        menu.add(R.string.mmiDetails);
        menu.add(R.string.mmiClear);
        // Edit and delete need a stored route; an unsaved one (id -1) can only be added to routes.
        if (route.id != -1) {
            menu.add(R.string.mmiEdit);
            menu.add(R.string.mmiDelete);
        } else {
            menu.add(R.string.mmiAddToRoutes);
        }
        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(this.position), menu,
                item -> onMenuItemSelected(item));
    }

    private void onMenuItemSelected(int id) {
        if (id == R.string.mmiDetails) {
            showInfo();
        } else if (id == R.string.mmiClear) {
            remove();
        } else if (id == R.string.mmiEdit) {
            route.showEditor(activity, view -> update(route));
        } else if (id == R.string.mmiDelete) {
            route.delete();
            mapScreen.onTrackRemoved(route);
        } else if (id == R.string.mmiAddToRoutes) {
            saveRoute();
        }
    }

    private void saveRoute() {
        route.showEditor(activity, view -> {
            // Acts only when the route has an id other than -1 once the editor reports back;
            // otherwise nothing is saved.
            if (route.id != -1) {
                update(route);
                // Registers this overlay with mapScreen as a view of an existing route.
                mapScreen.addExistingRouteView(this);
                WaitDialog dialog = new WaitDialog();
                // Writes the kept points in the background. On completion the wait dialog closes
                // and the points are dropped, as show does for stored routes.
                BackgroundTask saver = route.savePointsAsync(activity, route.points, response -> {
                    dialog.cancel();
                    route.points = null;
                });
                // The wait dialog is shown before the saver starts, so its cancel callback can
                // already stop the save.
                dialog.show(activity, R.string.savingRoute, response -> saver.cancel());
                saver.start();
            }
        });
    }

    private void showInfo() {
        StringBuilder note = new StringBuilder();
        // Each line pairs a label with a value; the note is appended only when it is not empty.
        note.append(title).append("\n");
        note.append(activity.getString(R.string.roeDistance)).append(" ").
                append(AppUtils.formatDistance(activity, route.distance)).append("\n");
        note.append(activity.getString(R.string.roeTime)).append(" ").
                append(AppUtils.formatDuration(route.travelTime)).append("\n");
        note.append(activity.getString(R.string.roeType)).append(" ").
                append(AppUtils.routeTypeName(activity, route.type)).append("\n");
        note.append(activity.getString(R.string.roePoints)).append(" ").
                append(route.count).append("\n");
        note.append(activity.getString(R.string.roeDistStraight)).append(" ").
                append(AppUtils.formatDistance(activity, route.straightDistance));
        if (route.note.length() > 0) note.append("\n").append(route.note);
        new MessageDialog().show(activity, note.toString());
    }

    public void update(Track route) {
        // Only metadata fields are copied into the held track; its points, bounds and id stay as
        // they are.
        this.route.name = route.name;
        this.route.note = route.note;
        this.route.state = route.state;
        this.route.groupId = route.groupId;
        this.route.ownerId = route.ownerId;
        this.route.colorIndex = route.colorIndex;
        // An empty new name keeps the old title on both markers.
        if (route.name.length() > 0) {
            title = route.name;
            startMarker.setTitle(title);
            finishMarker.setTitle(title);
        }
        // Only the marker whose info window is open is re-shown, which redraws it with the new
        // title.
        if (startMarker.isInfoWindowShown()) startMarker.showInfoWindow();
        else if (finishMarker.isInfoWindowShown()) finishMarker.showInfoWindow();
    }

    /**
     * While points are still loading, the load is cancelled and the view is dropped; the map
     * objects do not exist yet.
     */
    public void remove() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
            mapScreen.removeRouteView(this);
            return;
        }
        startMarker.remove();
        polyline.remove();
        finishMarker.remove();
        mapScreen.removeRouteView(this);
    }

    public int getId() {
        return route.id;
    }
}
