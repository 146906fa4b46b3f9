/*
 * Places a draggable marker at a point picked on the map and offers a context menu of actions for
 * it. show adds the marker once and opens its info window. updatePosition keeps the stored
 * position in step with the coordinate it is given. Every menu action in onMenuSelected works on
 * that stored position through the MapObject helpers or the controller.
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
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.util.AppUtils;
import app.locationtracker.gui.activities.MapController;
import app.locationtracker.gui.popup.RectMenuPopup;

public class NewMarker extends MapObject {
    private Marker marker = null;
    private LatLng position;
    private String title;

    public NewMarker(Activity parent, MapController controller, LatLng point) {
        super(parent, controller);
        position = point;
        title = parent.getString(R.string.newMarker);
    }

    /**
     * The marker is added only on the first call; later calls reopen its info window and, if
     * centered, move the camera to it.
     */
    public NewMarker show(boolean centered) {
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
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.loadTintedBitmap(activity,
                R.drawable.ic_marker_new, null));
        // The marker is draggable, so its position can change after creation, and updatePosition
        // is how the stored position follows it.
        return new MarkerOptions().icon(icon).title(title)
                .position(position).draggable(true);
    }

    @Override
    public void updatePosition(LatLng coord) {
        position = coord;
    }

    @Override
    public void showContextMenu(LatLng coordinate) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmiDetails);
        items.add(R.string.mmiClear);
        items.add(R.string.mmiDefineAddress);
        items.add(R.string.mmiSetAsStart);
        items.add(R.string.mmiSetAsFinish);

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
            // Details shows the raw coordinates as "latitude,longitude", for example "10.5,20.25".
            String coords = position.latitude + "," + position.longitude;
            new MessageDialog().show(activity, coords);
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
            addPoint("", "", position, (Void) -> marker.remove());
    }
}
