/*
 * Base for the objects placed on the map, holding the activity, the map controller and the last
 * address and route requests. Subclasses build their own context menus and call defineAddress,
 * routeBetween and addPoint from them. Each object runs at most one address lookup and one route
 * lookup at a time: while one is running, a new call only shows a message. A finished address
 * lookup is reused when asked for again at the same coordinate.
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.gui.dialog.GeocodeInfoDialog;
import vvv.locationtracker.gui.dialog.RouteInfoDialog;
import vvv.locationtracker.gui.dialog.TimedMessageDialog;
import app.locationtracker.gui.activities.MapController;
import vvv.locationtracker.maps.GeocodeRequest;
import vvv.locationtracker.maps.RouteRequest;

public abstract class MapObject {
    MapController mapScreen;
    /**
     * Last address and route lookups started by this object; both stay null until the first
     * request.
     */
    GeocodeRequest addressTask = null;
    RouteRequest routeTask = null;
    public abstract void showContextMenu(LatLng point);

    Activity activity;
    MapObject(Activity parent, MapController controller) {
        activity = parent;
        mapScreen = controller;
    }

    /**
     * Does nothing here; subclasses that track a movable position override it.
     */
    public void updatePosition(LatLng coord) {

    }

    /**
     * If a finished lookup matches coord, its result is shown again without a new request. If a
     * lookup is still running, only a message is shown. Otherwise a new lookup replaces
     * addressTask and its response is shown when it arrives.
     */
    void defineAddress(LatLng coord) {
        if (isDefinedAt(coord)) {
            GeocodeInfoDialog dlg = new GeocodeInfoDialog();
            dlg.show(activity, addressTask);
        } else {
            if (addressTask != null && addressTask.isRunning())
                new TimedMessageDialog().showResource(activity, R.string.alreadyProcessing);
            else addressTask = new GeocodeRequest().geocodeLocation(activity,
                    coord.latitude, coord.longitude, response -> {
                        GeocodeInfoDialog dlg = new GeocodeInfoDialog();
                        dlg.show(activity, response);
                    });
        }
    }

    /**
     * When the route arrives it is turned into a Track, drawn by the controller and described in a
     * dialog; a second request while one runs only shows a message.
     */
    void routeBetween(LatLng coord1, LatLng coord2) {
        if (routeTask != null && routeTask.isRunning())
            new TimedMessageDialog().showResource(activity, R.string.alreadyProcessing);
        else {
            routeTask = new RouteRequest().fetchRoute(activity, coord1, coord2,
                    mapScreen.getRouteType(), response -> {
                mapScreen.addRouteView(toTrack(response), true);
                new RouteInfoDialog().showRouteInfo(activity, response);
            });
        }
    }

    /**
     * The bounding box comes from the route's northeast corner for the maximums and its southwest
     * corner for the minimums. The note is set only when the instructions are non-empty.
     */
    private Track toTrack(RouteRequest request) {
        Track track = new Track();
        track.type = request.travelMode;
        track.count = request.path.size();
        track.distance = request.routeDistance;
        track.straightDistance = request.straightDistance;
        track.travelTime = request.duration;
        track.latMax = request.northeast.latitude;
        track.latMin = request.southwest.latitude;
        track.lonMax = request.northeast.longitude;
        track.lonMin = request.southwest.longitude;
        track.points = request.path;

        if (request.instructions != null && request.instructions.length() > 0)
            track.note = request.instructions;
        return track;
    }

    /**
     * title and category must not be null, because their length is read; an empty string leaves
     * the Spot's name or description unset. The address is filled only when a finished lookup
     * matches coord. After the editor reports back, closed runs if given, and then the point view
     * is added.
     */
    void addPoint(String title, String category, LatLng coord, Callback<Void> closed) {
        Spot point = new Spot();
        if (title.length() > 0)
            point.name = title;
        if (isDefinedAt(coord))
            point.address = addressTask.formattedAddress;

        if (category.length() > 0)
            point.description = category;

        point.latitude = coord.latitude;
        point.longitude = coord.longitude;
        point.showEditor(activity, p -> {
            if (closed != null)
                closed.onResult(null);
            mapScreen.addPointView(point, false);
        });
    }

    /**
     * Coordinates must match exactly as doubles: a lookup done at (10.5, 20.25) with status 1 and
     * no longer running matches only a call with those same values.
     */
    boolean isDefinedAt(LatLng coord) {
        return addressTask != null && !addressTask.isRunning() &&
                addressTask.status == 1 &&
                addressTask.location.latitude == coord.latitude &&
                addressTask.location.longitude == coord.longitude;
    }
}
