/*
 * Places one tappable marker for a place result on the map and offers a context menu of actions on
 * its position. show creates the marker once and tags it with this overlay. Menu choices go
 * through onMenuItemSelected, either to mapScreen or to the inherited helpers. Place details are
 * fetched on demand into task. Once that request has finished with status 1, showDetails and the
 * add-to-points action both reuse it.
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
import vvv.locationtracker.gui.dialog.PlacingInfoDialog;
import vvv.locationtracker.gui.dialog.TimedMessageDialog;
import vvv.locationtracker.maps.PlaceDetailsRequest;
import vvv.locationtracker.util.AppUtils;

public class PoiOverlay extends MapObject {
    private String title;
    private String placeId;
    private LatLng position;
    /**
     * Created by the first show and reused by later calls.
     */
    private Marker marker = null;
    /**
     * Holds the most recent details request, and serves as the cached result once it has finished.
     */
    private PlaceDetailsRequest task = null;

    public PoiOverlay(Activity activity, MapController controller, String title, LatLng position, String placeId) {
        super(activity, controller);
        this.title = title;
        this.position = position;
        this.placeId = placeId;
    }

    public PoiOverlay show(boolean centerToMarker) {
        // Only the first call adds a marker. Later calls just reopen its info window and
        // optionally recenter.
        if (marker == null) {
            marker = mapScreen.addMarker(createMarkerOptions());
            // The tag ties the marker back to this overlay.
            marker.setTag(this);
        }
        marker.showInfoWindow();
        if (centerToMarker) mapScreen.moveCamera(marker.getPosition());
        return this;
    }

    private MarkerOptions createMarkerOptions() {
        Bitmap bitmap = AppUtils.loadTintedBitmap(activity, R.drawable.ic_marker_poi, null);
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.1f, 1f)
                .title(title)
                .position(position);
    }

    @Override public void showContextMenu(LatLng point) {
        ArrayList<Integer> menu = new ArrayList<>();
        menu.add(R.string.mmiDetails);
        menu.add(R.string.mmiClear);
        menu.add(R.string.mmiDefineAddress);
        menu.add(R.string.mmiSetAsStart);
        menu.add(R.string.mmiSetAsFinish);
        // Routing entries are added only when mapScreen allows them, so the menu holds 6 to 9
        // entries.
        if (mapScreen.canRouteToFinish(position)) menu.add(R.string.mmiRouteToFinish);
        if (mapScreen.canRouteFromStart(position)) menu.add(R.string.mmiRouteFromStart);
        if (mapScreen.hasCurrentPosition()) menu.add(R.string.mmiRouteFromUser);
        menu.add(R.string.mmiAddToPoints);
        RectMenuPopup popup = new RectMenuPopup();
        popup.showMenuAtRect(activity, mapScreen.toScreenRect(position), menu,
                item -> onMenuItemSelected(item));
    }

    private void onMenuItemSelected(int id) {
        if (id == R.string.mmiDetails) {
            showDetails();
        } else if (id == R.string.mmiClear) {
            removeMarker();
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
        } else if (id == R.string.mmiAddToPoints) {
            String name = title;
            String note = "";
            // Without finished details, the name is the search title and the note stays empty.
            // With details, the note joins address, phone and website with newlines, so an empty
            // address with phone "123" and website "w" gives "\n123\nw".
            if (hasDetails()) {
                name = task.name;
                if (task.address.length() > 0) note = task.address;
                if (task.phoneNumber.length() > 0) note += "\n" + task.phoneNumber;
                if (task.website.length() > 0) note += "\n" + task.website;
            }
            // Passes a callback that removes this marker and drops its view from mapScreen.
            addPoint(name, note, position, view -> removeMarker());
        }
    }

    private void showDetails() {
        // There are three cases. A finished successful request is shown from cache, a running one
        // only gets a notice, and no request or a failed one starts a new fetch that replaces
        // task.
        if (hasDetails()) {
            new PlacingInfoDialog().show(activity, task);
        } else if (task != null && task.isRunning()) {
            new TimedMessageDialog().showResource(activity, R.string.alreadyProcessing);
        } else {
            // The callback shows the response directly; later calls read the same result through
            // task.
            task = new PlaceDetailsRequest().fetchDetails(activity, title, position, placeId, response ->
                    new PlacingInfoDialog().show(activity, response));
        }
    }

    public String getPlaceId() {
        return placeId;
    }

    private boolean hasDetails() {
        // Status 1 is the only finished state treated as holding details, so any other status lets
        // showDetails fetch again.
        return task != null && !task.isRunning() && task.status == 1;
    }

    private void removeMarker() {
        marker.remove();
        mapScreen.removePoiView(this);
    }
}
