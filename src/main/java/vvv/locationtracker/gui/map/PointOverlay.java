/*
 * Shows a saved spot as a draggable marker and keeps the marker and the stored spot in step. The
 * constructor derives title and position from the spot. updatePosition writes a moved position
 * back and saves it, while update pushes edited spot values onto the marker. The context menu
 * offers the same map actions as a place marker plus edit and delete, which act on the stored
 * spot.
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;
import vvv.locationtracker.R;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.util.AppUtils;

public class PointOverlay extends MapObject {
    private String title;
    private LatLng position;
    private Marker marker = null;
    /**
     * The backing record; updatePosition, showInfo and getId read it, and update replaces it.
     */
    private Spot spot;

    public PointOverlay(Activity activity, MapController controller, Spot spot) {
        super(activity, controller);
        position = new LatLng(spot.latitude, spot.longitude);
        title = activity.getString(R.string.pointMarker);
        // An empty spot name keeps the generic marker label as the title.
        if (spot.name.length() > 0) title = spot.name;
        this.spot = spot;
    }

    public PointOverlay show(boolean centerToMarker) {
        // The marker is added only once; later calls reopen its info window and optionally
        // recenter.
        if (marker == null) {
            marker = mapScreen.addMarker(createMarkerOptions());
            marker.setTag(this);
        }
        marker.showInfoWindow();
        if (centerToMarker) mapScreen.moveCamera(marker.getPosition());
        return this;
    }

    private MarkerOptions createMarkerOptions() {
        Bitmap bitmap = AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_point, null);
        // Unlike the place marker, this one is draggable and keeps the default anchor.
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title(title)
                .position(position)
                .draggable(true);
    }

    /**
     * Copies the new position into the spot and persists it with save, so the stored coordinates
     * follow the marker.
     */
    @Override public void updatePosition(LatLng position) {
        this.position = position;
        spot.latitude = this.position.latitude;
        spot.longitude = this.position.longitude;
        spot.save();
    }

    @Override public void showContextMenu(LatLng point) {
        ArrayList<Integer> menu = new ArrayList<>();
        menu.add(R.string.mmiDetails);
        menu.add(R.string.mmiClear);
        menu.add(R.string.mmiDefineAddress);
        menu.add(R.string.mmiSetAsStart);
        menu.add(R.string.mmiSetAsFinish);
        // Seven entries are fixed and up to three routing entries depend on mapScreen, giving 7 to
        // 10 in all.
        if (mapScreen.canRouteToFinish(position)) menu.add(R.string.mmiRouteToFinish);
        if (mapScreen.canRouteFromStart(position)) menu.add(R.string.mmiRouteFromStart);
        if (mapScreen.hasCurrentPosition()) menu.add(R.string.mmiRouteFromUser);
        menu.add(R.string.mmiEdit);
        menu.add(R.string.mmiDelete);
        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(position), menu,
                item -> onMenuItemSelected(item));
    }

    private void onMenuItemSelected(int id) {
        if (id == R.string.mmiDetails) {
            showInfo();
        } else if (id == R.string.mmiClear) {
            // Clear only takes the marker off the map and drops the view; the spot stays stored,
            // unlike Delete below.
            remove();
        } else if (id == R.string.mmiDefineAddress) {
            defineAddress(position);
        } else if (id == R.string.mmiSetAsFinish) {
            mapScreen.setFinish(position);
        } else if (id == R.string.mmiSetAsStart) {
            mapScreen.setStart(position);
        } else if (id == R.string.mmiRouteToFinish) {
            routeBetween(position, mapScreen.getFinish());
        } else if (id == R.string.mmiRouteFromStart) {
            routeBetween(mapScreen.getStart(), position);
        } else if (id == R.string.mmiRouteFromUser) {
            routeBetween(mapScreen.currentLatLng(), position);
        } else if (id == R.string.mmiEdit) {
            // Once the editor reports back, update reapplies the edited spot to the marker.
            spot.showEditor(activity, view -> update(spot));
        } else if (id == R.string.mmiDelete) {
            // Deletes the stored spot and notifies mapScreen; this branch does not remove the
            // marker itself.
            spot.delete();
            mapScreen.onSpotRemoved(spot);
        }
    }

    private void showInfo() {
        // Builds lines of title, optional description and optional address, then the coordinates.
        // For example, title "A" with only an address "B" at 1.5, 2.5 gives "A\nB\n1.5,2.5".
        StringBuilder note = new StringBuilder();
        note.append(title);
        if (spot.description.length() > 0) note.append("\n").append(spot.description);
        if (spot.address.length() > 0) note.append("\n").append(spot.address);
        note.append("\n").append(position.latitude).append(",").append(position.longitude);
        new MessageDialog().show(activity, note.toString());
    }

    public void update(Spot spot) {
        // An empty new name leaves the current title in place.
        if (spot.name.length() > 0) {
            title = spot.name;
            marker.setTitle(title);
        }
        // Re-showing an open info window redraws it with the new title; a closed one stays closed.
        if (marker.isInfoWindowShown()) marker.showInfoWindow();
        // The marker is moved only when a coordinate differs, compared exactly.
        if (spot.latitude != position.latitude || spot.longitude != position.longitude) {
            position = new LatLng(spot.latitude, spot.longitude);
            marker.setPosition(position);
        }
        this.spot = spot;
    }

    public void remove() {
        marker.remove();
        mapScreen.removePointView(this);
    }

    public int getId() {
        return spot.id;
    }
}
