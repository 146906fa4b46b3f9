/*
 * Robolectric tests of the menus that each kind of map object opens: new markers, saved points,
 * search results, points of interest, drawn routes and recorded tracks. Each test launches
 * MainActivity through Host and puts objects on the map with long presses, searches, POI taps or
 * simulated GPS fixes. It then opens a marker's menu with MapTapsTest.openMenu and picks items
 * with Host.tapMenu. Outcomes are read from the info dialog text, from the markers and polylines
 * Host.onMap returns, and from row counts in the app database. Tests that need web answers start
 * MapsWebServer before the launch.
 */
package app.locationtracker.gui.activities;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.locationtracker.receiver.ReceiverService;
import vvv.locationtracker.R;
import webservices.MapsWebServer;

import static app.locationtracker.gui.activities.MapTapsTest.addPoint;
import static app.locationtracker.gui.activities.MapTapsTest.count;
import static app.locationtracker.gui.activities.MapTapsTest.feed;
import static app.locationtracker.gui.activities.MapTapsTest.marker;
import static app.locationtracker.gui.activities.MapTapsTest.message;
import static app.locationtracker.gui.activities.MapTapsTest.openMenu;
import static app.locationtracker.gui.activities.MapTapsTest.startTracking;
import static app.locationtracker.gui.activities.MapTapsTest.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The menus of the objects on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMenusTest {

    /**
     * Menu item views carry the string resource of their label as their id, so a null lookup in
     * the open popup means the menu leaves that action out.
     */
    private static boolean offers(int item) {
        return Host.popup().findViewById(item) != null;
    }

    /**
     * Types into one field of the open editor dialog and presses its confirm button; callers read
     * marker titles and row counts right after, so the wait follows the click.
     */
    private static void confirm(int field, String text) {
        ((EditText) Host.popup().findViewById(field)).setText(text);
        Host.popup().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
    }

    @Test
    public void startAndFinishDecideTheRouteItemsOfTheOtherPlaces() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        map.performLongClick(new LatLng(45.2, -97.15));
        Marker first = marker(map, activity.getString(R.string.newMarker));
        map.performLongClick(new LatLng(45.3, -97.15));
        // Both long presses make markers with the same newMarker title, and marker() returns only
        // the first match, so the second one is taken by its index in the marker list.
        Marker second = Host.<Marker>onMap(map, "markers").get(1);

        openMenu(map, first);
        // With no start or finish chosen yet, a marker offers none of the three route items.
        assertFalse(offers(R.string.mmiRouteToFinish) || offers(R.string.mmiRouteFromStart) || offers(R.string.mmiRouteFromUser));
        Host.tapMenu(R.string.mmiSetAsFinish);
        openMenu(map, first);
        // A marker that is the finish offers no route to itself, while the other marker offers the
        // route to the finish but not yet the route from the start.
        assertFalse(offers(R.string.mmiRouteToFinish));
        openMenu(map, second);
        assertTrue(offers(R.string.mmiRouteToFinish) && !offers(R.string.mmiRouteFromStart));
        Host.tapMenu(R.string.mmiSetAsStart);
        openMenu(map, second);
        // Now the second marker is the start and the first stays the finish, so each offers only
        // the route that joins it to the other.
        assertFalse(offers(R.string.mmiRouteFromStart));
        openMenu(map, first);
        assertTrue(offers(R.string.mmiRouteFromStart) && !offers(R.string.mmiRouteToFinish));

        Host.tapMenu(R.string.mmiDetails);
        // A new marker's details are just the latitude and longitude of the long press, joined by
        // a comma.
        assertEquals("45.2,-97.15", message());
        openMenu(map, first);
        Host.tapMenu(R.string.mmiClear);
        assertEquals(1, Host.onMap(map, "markers").size());
    }

    @Test
    public void aPointIsEditedAndDeletedFromItsMenu() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        // The point is renamed through the editor's pteName field, and both the marker title and
        // its row in points must follow.
        Marker point = addPoint(map, new LatLng(45.2, -97.15), "Home");
        openMenu(map, point);
        Host.tapMenu(R.string.mmiEdit);
        confirm(R.id.pteName, "Work");
        assertEquals("Work", point.getTitle());
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE name='Work'"));

        openMenu(map, point);
        Host.tapMenu(R.string.mmiDelete);
        assertEquals(0, count("SELECT COUNT(*) FROM points"));
        assertTrue(Host.onMap(map, "markers").isEmpty());
    }

    @Test
    public void aFoundPlaceShowsItsAddressAndBecomesAPoint() throws Exception {
        MapsWebServer.start();
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        tapDrawer(activity, R.id.mmSearch);
        confirm(R.id.address, "Town Hall");
        // The found marker appears only once the search answer has come back, so the test waits
        // for it before fetching it.
        Host.waitFor(() -> marker(map, activity.getString(R.string.foundMarker)) != null);
        Marker found = marker(map, activity.getString(R.string.foundMarker));

        openMenu(map, found);
        Host.tapMenu(R.string.mmiDetails);
        // The details begin with the address line and then the found coordinates; startsWith
        // leaves room for the lines after them.
        assertTrue(message().startsWith("5 Market Square, Millbrook\n45.2012,-97.1385"));
        openMenu(map, found);
        Host.tapMenu(R.string.mmiAddToPoints);
        confirm(R.id.pteName, "Hall");
        // Saving the found place as a point replaces the found marker with one titled by the new
        // name at the same latitude.
        assertNull(marker(map, activity.getString(R.string.foundMarker)));
        assertEquals(45.2012, marker(map, "Hall").getPosition().latitude, 0);
    }

    @Test
    public void aPoiTapOpensItsMenuWhoseDetailsNameTheNewPoint() throws Exception {
        MapsWebServer.start();
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        // A POI tap opens its menu at once, without two marker taps, and leaves a marker carrying
        // the POI's label.
        map.performPoiClick(new PointOfInterest(new LatLng(45.20655, -97.1441), "mb-city-library", "Library"));
        Host.tapMenu(R.string.mmiDetails);
        // Place details come from the server, so the test waits until the details dialog has its
        // phone view.
        Host.waitFor(() -> Host.popup().findViewById(R.id.phone) != null);
        assertTrue(message().startsWith("City Library"));

        openMenu(map, marker(map, "Library"));
        Host.tapMenu(R.string.mmiAddToPoints);
        // The editor is filled with the name from the place details rather than the POI label, so
        // confirming it unchanged saves City Library and removes the Library marker.
        assertEquals("City Library", ((TextView) Host.popup().findViewById(R.id.pteName)).getText().toString());
        Host.popup().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
        assertNull(marker(map, "Library"));
        assertNotNull(marker(map, "City Library"));
    }

    @Test
    public void aRouteIsSavedFromItsMenuAndThenDeleted() throws Exception {
        MapsWebServer.start();
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        map.performLongClick(new LatLng(45.2031, -97.1502));
        // One tap opens the menu here, since the marker just placed is already the selected one;
        // openMenu's map tap would reset that.
        map.performMarkerClick(Host.<Marker>onMap(map, "markers").get(0));
        Host.tapMenu(R.string.mmiSetAsFinish);
        map.performLongClick(new LatLng(45.1851, -97.1633));
        map.performMarkerClick(Host.<Marker>onMap(map, "markers").get(1));
        Host.tapMenu(R.string.mmiRouteToFinish);
        Host.waitFor(() -> !Host.onMap(map, "polylines").isEmpty());
        Marker finish = marker(map, activity.getString(R.string.routeObject));

        openMenu(map, finish);
        // A route that is only drawn has no delete item until it is saved with add to routes.
        assertFalse(offers(R.string.mmiDelete));
        Host.tapMenu(R.string.mmiAddToRoutes);
        confirm(R.id.roeName, "Trip");
        // The coordinates are written after the editor closes, so the route row is checked only
        // once they exist.
        Host.waitFor(() -> count("SELECT COUNT(*) FROM routecoords") > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM routes WHERE name='Trip'"));
        assertEquals("Trip", finish.getTitle());

        openMenu(map, finish);
        Host.tapMenu(R.string.mmiDelete);
        // Deletion runs in the background, so both tables must be empty before the map is checked.
        Host.waitFor(() -> count("SELECT COUNT(*) FROM routes") + count("SELECT COUNT(*) FROM routecoords") == 0);
        assertTrue(Host.onMap(map, "polylines").isEmpty());
        assertNull(marker(map, "Trip"));
    }

    @Test
    public void aStoredTrackShowsItsFixesAndIsDeletedButTheCurrentOneIsNot() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        // The first session records two fixes and is stopped through the same drawer item that
        // started it; the second session, started after the first service unbinds, is the live
        // track with one fix.
        ServiceController<ReceiverService> first = startTracking(activity);
        feed(45.2, -97.15);
        feed(45.21, -97.15);
        tapDrawer(activity, R.id.mmStarStop);
        Host.afterUnbind(first, activity);
        startTracking(activity);
        feed(45.3, -97.15);
        Host.waitFor(() -> marker(map, activity.getString(R.string.trackObject)) != null);

        // The live tail starts at its start marker; its menu has no delete.
        openMenu(map, marker(map, activity.getString(R.string.start)));
        assertFalse(offers(R.string.mmiDelete));
        Host.tapMenu(R.string.mmiCoordinateDetails);
        assertTrue(message().endsWith("\n45.3,-97.15"));

        // The trackObject marker belongs to the stored track, so its coordinate details give that
        // track's first fix.
        Marker start = marker(map, activity.getString(R.string.trackObject));
        openMenu(map, start);
        Host.tapMenu(R.string.mmiCoordinateDetails);
        assertTrue(message().endsWith("\n45.2,-97.15"));
        // Its start marker and the marker of the fix.
        assertEquals(2, Host.<Marker>onMap(map, "markers").stream().filter(m -> m.getPosition().latitude == 45.2).count());
        openMenu(map, start);
        Host.tapMenu(R.string.mmiTrackDetails);
        // The stored track reports two points, one for each fix fed in the first session.
        assertTrue(message().contains(activity.getString(R.string.trackPoints) + " 2\n"));
        openMenu(map, start);
        Host.tapMenu(R.string.mmiEdit);
        confirm(R.id.treName, "Walk");
        assertEquals("Walk", start.getTitle());
        assertEquals(1, count("SELECT COUNT(*) FROM tracks WHERE name='Walk'"));

        openMenu(map, start);
        Host.tapMenu(R.string.mmiDelete);
        // Deleting the stored track removes its two fixes, both below latitude 45.25, while the
        // live track's fix at 45.3 and its tracks row stay, leaving one track.
        Host.waitFor(() -> count("SELECT COUNT(*) FROM coords WHERE latitude < 45.25") == 0);
        assertEquals(1, count("SELECT COUNT(*) FROM tracks"));
        assertNull(marker(map, "Walk"));
        assertTrue(Host.<Polyline>onMap(map, "polylines").stream().noneMatch(p -> p.getPoints().get(0).latitude == 45.2));
    }
}
