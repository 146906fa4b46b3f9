/*
 * Puts a marker on the map for a geocoding result and offers a context menu of actions at its
 * position. show adds the marker once, tags it with this object and opens its info window.
 * showContextMenu builds the list of menu items, adding the route items only when the controller
 * allows them. onMenuSelected then runs the chosen action through the MapObject helpers or the
 * controller.
 */
package vvv.locationtracker.gui.map;

import android.app.Activity;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.gui.dialog.GeocodeInfoDialog;
import vvv.locationtracker.maps.GeocodeRequest;
import vvv.locationtracker.util.AppUtils;
import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;

public class FoundMarker extends MapObject {
    private GeocodeRequest foundPoint;
    private LatLng position;
    private String title;
    /**
     * Stays null until the first show call.
     */
    private Marker marker = null;

    public FoundMarker(Activity parent, MapController controller, GeocodeRequest point) {
        super(parent, controller);
        foundPoint = point;
        position = point.resolvedLocation;
        title = parent.getString(R.string.foundMarker);
    }

    public FoundMarker show(boolean centered) {
        // The marker is created only once; later calls reuse it and just reopen the info window
        // and move the camera.
        if (marker == null) {
            marker = mapScreen.addMarker(createMarkerOptions());
            marker.setTag(this);
        }
        marker.showInfoWindow();
        if (centered)
            mapScreen.moveCamera(marker.getPosition());
        return this;
    }

    private MarkerOptions createMarkerOptions() {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_found, null));
        // The anchor is a fraction of the icon size, so the point sits at 80% across and 80% down
        // the bitmap.
        return new MarkerOptions().icon(icon)
                .anchor(0.8f, 0.8f).title(title).position(position);
    }

    @Override
    public void showContextMenu(LatLng coordinate) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmiDetails);
        items.add(R.string.mmiClear);
        items.add(R.string.mmiDefineAddress);
        items.add(R.string.mmiSetAsStart);
        items.add(R.string.mmiSetAsFinish);

        // Route items are added only when the controller says a route from or to this position is
        // possible, or when a current user position is known.
        if (mapScreen.canRouteToFinish(position))
            items.add(R.string.mmiRouteToFinish);
        if (mapScreen.canRouteFromStart(position))
            items.add(R.string.mmiRouteFromStart);
        if (mapScreen.hasCurrentPosition())
            items.add(R.string.mmiRouteFromUser);
        items.add(R.string.mmiAddToPoints);

        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(position), items,
                id -> onMenuSelected(id));
    }

    private void onMenuSelected(int id) {
        if (id == R.string.mmiDetails) {
            // Once defineAddress has finished a lookup at exactly this position, that newer result
            // is shown; otherwise the original search result is shown.
            GeocodeRequest point = isDefinedAt(position) ? addressTask : foundPoint;
            new GeocodeInfoDialog().show(activity, point);
        } else if (id == R.string.mmiClear) {
            marker.remove();
        } else if (id == R.string.mmiDefineAddress)
            defineAddress(position);
        else if (id == R.string.mmiSetAsFinish)
            mapScreen.setFinish(position);
        else if (id == R.string.mmiSetAsStart)
            mapScreen.setStart(position);
        else if (id == R.string.mmiRouteToFinish)
            routeBetween(position, mapScreen.getFinish());
        else if (id == R.string.mmiRouteFromStart)
            routeBetween(mapScreen.getStart(), position);
        else if (id == R.string.mmiRouteFromUser)
            routeBetween(mapScreen.currentLatLng(), position);
        else if (id == R.string.mmiAddToPoints)
            addPoint(foundPoint.address, "", position,
                    (Void) -> marker.remove());
    }
}
