/*
 * Shows the user's location as a flat, rotated marker with a circle whose radius is the reported
 * accuracy. show adds both once, and updateFrom then moves them and restyles the circle for each
 * new record, so it must be called only after show. The context menu acts on the record saved when
 * the menu opened, and colorFor picks the circle's stroke color from the record's state.
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.gui.dialog.LocationInfoDialog;
import vvv.locationtracker.util.AppUtils;
import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;

public class UserMarker extends MapObject {
    private Marker marker = null;
    private Circle circle = null;
    private LatLng position;
    /**
     * user is the latest record; coord is the one saved when the context menu opened.
     */
    private TrackRecord user, coord;
    private int iconIndex;

    public UserMarker(Activity parent, MapController controller, int iconId, TrackRecord user) {
        super(parent, controller);
        position = new LatLng(user.latitude, user.longitude);
        this.iconIndex = iconId;
        this.user = user;
    }

    /**
     * The marker and circle must exist, so show must run first; the rotation follows the bearing,
     * the radius follows the accuracy and the stroke color follows the state.
     */
    public void updateFrom(TrackRecord user) {
        this.user = user;
        position = new LatLng(user.latitude, user.longitude);
        marker.setPosition(position);
        marker.setRotation(user.bearing);
        circle.setCenter(position);
        circle.setRadius(user.accuracy);
        circle.setStrokeColor(colorFor(user));
    }

    /**
     * Both the marker and the circle are created only when the marker is null, so after remove a
     * new show call recreates them.
     */
    public UserMarker show(boolean centered) {
        if (marker == null) {
            marker = mapScreen.addMarker(new MarkerOptions().icon(createIcon(iconIndex)).anchor(0.5f, 0.5f)
                    .flat(true).position(position).rotation(user.bearing).title(activity.getString(R.string.userObject)));
            marker.setTag(this);
            circle = mapScreen.addCircle(new CircleOptions().center(position)
                    .radius(user.accuracy).strokeColor(colorFor(user)).strokeWidth(2f));
            circle.setTag(this);
        }
        return this;
    }

    @Override
    public void showContextMenu(LatLng coordinate) {
        // The record is saved here so that the chosen action uses the position the menu was opened
        // for, even if updateFrom replaces user meanwhile.
        coord = user;
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmiDetails);
        items.add(R.string.mmiDefineAddress);
        if (mapScreen.canRouteToFinish(position))
            items.add(R.string.mmiRouteToFinish);
        if (mapScreen.canRouteFromStart(position))
            items.add(R.string.mmiRouteFromStart);
        items.add(R.string.mmiAddToPoints);
        // The tail item is labelled by whether the controller currently has a tail, and either
        // label toggles it.
        items.add(mapScreen.hasTail() ? R.string.mmiHideTail : R.string.mmiShowTail);

        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(coordinate), items,
                id -> onMenuSelected(id));
    }

    /**
     * Both references are set to null, so a later show draws the marker and circle again.
     */
    public void remove() {
        circle.remove();
        circle = null;
        marker.remove();
        marker = null;
    }

    private void onMenuSelected(int id) {
        // Every action works on the record saved by showContextMenu, not on the latest one.
        LatLng location = new LatLng(coord.latitude, coord.longitude);
        if (id == R.string.mmiDetails) {
            new LocationInfoDialog().showLocationInfo(activity, coord);
        } else if (id == R.string.mmiDefineAddress)
            defineAddress(location);
        else if (id == R.string.mmiRouteToFinish) {
            routeBetween(location, mapScreen.getFinish());
        }
        else if (id == R.string.mmiRouteFromStart)
            routeBetween(mapScreen.getStart(), location);

        else if (id == R.string.mmiAddToPoints)
            addPoint("", "", location, null);
        else if (id == R.string.mmiShowTail || id == R.string.mmiHideTail) {
            mapScreen.toggleTail();
        }
    }

    /**
     * Index 1 and 2 pick their own icons; any other value, such as 0 or 5, falls back to the user0
     * icon.
     */
    private BitmapDescriptor createIcon(int iconId) {
        int id = iconId == 1 ? R.drawable.ic_marker_user1 :
                (iconId == 2 ? R.drawable.ic_marker_user2 :
                        R.drawable.ic_marker_user0);
        return BitmapDescriptorFactory.fromBitmap(AppUtils.loadTintedBitmap(activity, id, null));
    }

    /**
     * The icon is rebuilt only when the index changes, and the marker must already exist.
     */
    public void setIconIndex(int iconId) {
        if (iconIndex != iconId) {
            marker.setIcon(createIcon(iconId));
            iconIndex = iconId;
        }
    }

    /**
     * The states are tested in order from one to four and the first match wins; a record that
     * matches none of them gets the fifth color.
     */
    private int colorFor(TrackRecord coord) {
        int color;
        if (coord.isStateOne())
            color = 0xff008000;
        else if (coord.isStateTwo())
            color = 0xff0000ff;
        else if (coord.isStateThree())
            color = 0xff000000;
        else if (coord.isStateFour())
            color = 0xff808080;
        else color = 0xff800000;
        return color;
    }
}
