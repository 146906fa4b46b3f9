/*
 * Robolectric tests of the MainActivity features answered by MapsWebServer: search and its
 * history, define address, routes of each type, place details of points of interest, and the
 * messages shown when a request fails. Each test begins with the server started and the activity
 * launched. It ends by calling moveTo(null) and release, so a hold or moveTo in one test does not
 * carry into the next. Most checks read the message dialog after an action, the markers and
 * polylines on the map, or rows of db.sqlite, with coordinates compared as five-decimal text.
 */
package app.locationtracker.gui.activities;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import vvv.locationtracker.R;
import vvv.locationtracker.maps.RouteRequest;
import webservices.MapsWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, define address, routes and place details from MainActivity, answered by the
 * web-services stand-in (webservices.MapsWebServer and its places.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class MapsServicesTest {
    /**
     * Set again before every test by launch, together with the map of that activity.
     */
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void launch() throws Exception {
        MapsWebServer.start();
        activity = Host.launch().get();
        map = Host.map(activity);
    }

    @After
    public void restoreServer() {
        // Runs after each test, including a test that moved or held the server.
        MapsWebServer.moveTo(null);
        MapsWebServer.release();
    }

    private void drawer(int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
        // Unlike MapTapsTest.tapDrawer, this also waits for the drawer to close, so the popup or
        // list read next belongs to the chosen item.
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Opens the search dialog, types the text and confirms; the dialog view is returned so a test
     * can check that it stayed open or use its history row.
     */
    private View search(String text) {
        drawer(R.id.mmSearch);
        View dialog = Host.popup();
        ((EditText) dialog.findViewById(R.id.address)).setText(text);
        dialog.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
        return dialog;
    }

    private static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the action and waits for the message dialog that follows it; gives its text. */
    private static String message(Runnable action) {
        // The popup on screen before the action is noted, so the wait needs a different popup that
        // has an info message; a dialog left over from an earlier step never satisfies it.
        PopupWindow before = latest();
        action.run();
        Host.waitFor(() -> latest() != before && Host.popup().findViewById(R.id.infoMessage) != null);
        return ((TextView) Host.popup().findViewById(R.id.infoMessage)).getText().toString();
    }

    private List<Marker> markers(int titleId) {
        String title = activity.getString(titleId);
        // Collects every marker whose title is the given string resource, in map order.
        return Host.<Marker>onMap(map, "markers").stream().filter(m -> title.equals(m.getTitle())).collect(Collectors.toList());
    }

    private static String text(LatLng point) {
        // Locale.ROOT keeps the decimal point a dot whatever the device locale; for example 45.2
        // and -97.15 give "45.20000,-97.15000".
        return String.format(Locale.ROOT, "%.5f,%.5f", point.latitude, point.longitude);
    }

    private Marker put(double lat, double lng) {
        map.performLongClick(new LatLng(lat, lng));
        // Several new markers share one title, so the one just placed is told apart by its
        // position in five-decimal text; get() throws if no marker matches.
        return markers(R.string.newMarker).stream().filter(m -> text(m.getPosition()).equals(text(new LatLng(lat, lng)))).findFirst().get();
    }

    private void menu(Marker marker, int item) {
        // Two marker taps and then the item, with no map tap first, so whatever selection earlier
        // steps left stays in place.
        map.performMarkerClick(marker);
        map.performMarkerClick(marker);
        Host.tapMenu(item);
    }

    private void routeType(int item) {
        activity.findViewById(R.id.quickMenuButton).performClick();
        Host.waitFor(() -> true);
        activity.findViewById(R.id.qmRouteType).performClick();
        // The route type picked here applies to the route requests that follow.
        Host.tapMenu(item);
    }

    private List<String> rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(activity.getFilesDir(), "db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            // Gathers column 0 of each row in query order; an empty result gives an empty list.
            while (c.moveToNext())
                rows.add(c.getString(0));
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void searchFindsAnAddressOrGoesToCoordinatesAndOffersItsHistory() {
        // An address search shows the found address, its coordinates, the accuracy and the request
        // text in one dialog.
        assertEquals("20 Elm Street, Millbrook\n45.20655,-97.1441\nAccuracy: exact address\nRequest: city library",
                message(() -> search("city library")));
        Marker found = markers(R.string.foundMarker).get(0);
        assertEquals("45.20655,-97.14410", text(found.getPosition()));
        assertEquals("45.20655,-97.14410", text(map.getCameraPosition().target));

        // Text that reads as coordinates puts a new marker there and moves the camera to it, with
        // no request and no dialog.
        search("45.2, -97.15");
        assertEquals("45.20000,-97.15000", text(markers(R.string.newMarker).get(0).getPosition()));
        assertEquals("45.20000,-97.15000", text(map.getCameraPosition().target));

        // An empty field does nothing: the dialog stays and nothing is saved.
        View dialog = search("");
        assertTrue(latest().isShowing());
        assertSame(dialog, Host.popup());
        // The empty search stored nothing, so the history holds the two earlier searches, newest
        // first by recId.
        assertEquals(List.of("45.2, -97.15", "city library"), rows("SELECT recText FROM historysearch ORDER BY recId DESC"));

        // The newest search is offered first; tapping it lists them all, and a pick fills the field.
        dialog.findViewById(R.id.cancel).performClick();
        drawer(R.id.mmSearch);
        dialog = Host.popup();
        // The history row shows only the newest search; tapping it opens the full list, and
        // picking position 1, the older search, fills the address field of the still-open dialog.
        assertEquals("45.2, -97.15", ((TextView) dialog.findViewById(R.id.searchListFirstItemText)).getText().toString());
        dialog.findViewById(R.id.searchListFirstItem).performClick();
        ListView list = Host.popup().findViewById(R.id.popupList);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("city library", ((EditText) dialog.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void onlyTwoNumbersInRangeAroundOneCommaAreCoordinates() {
        // Spaces around the numbers are ignored, and 90,-180 sits right on the limits, so both
        // become markers.
        search(" 12.5 , 40 ");
        search("90,-180");
        assertEquals(List.of("12.50000,40.00000", "90.00000,-180.00000"),
                markers(R.string.newMarker).stream().map(m -> text(m.getPosition())).collect(Collectors.toList()));
        // Anything else is an address: it goes to geocoding, whose dialog follows.
        for (String address : new String[]{"90.5,0", "0,180.5", "1,2,3", ",5", "5,", "NaN,0", "north,5"})
            message(() -> search(address));
        assertEquals(2, markers(R.string.newMarker).size());
    }

    @Test
    public void historyIsTrimmedToItsSizeAndKeepsOneEntryPerSearch() {
        String history = "SELECT recText FROM historysearch ORDER BY recId DESC";
        for (String coordinates : new String[]{"1,1", "2,2", "3,3"})
            search(coordinates);
        // Three coordinate searches give three history rows, newest first.
        assertEquals(List.of("3,3", "2,2", "1,1"), rows(history));

        // The new size applies when the dialog opens; a repeated search moves to the top, and a
        // new one drops the oldest.
        activity.getPreferences().setSearchHistorySize(2);
        search("2,2");
        // With size 2, repeating "2,2" moves it to the top and the list is cut to two, so "1,1"
        // goes.
        assertEquals(List.of("2,2", "3,3"), rows(history));
        search("4,4");
        // A new search "4,4" then pushes out the oldest remaining entry, "3,3".
        assertEquals(List.of("4,4", "2,2"), rows(history));

        activity.getPreferences().setSearchHistorySize(0);
        search("5,5");
        // Size 0 keeps no entries at all, and the search dialog then hides its history row.
        assertEquals(List.of(), rows(history));
        drawer(R.id.mmSearch);
        assertEquals(View.GONE, Host.popup().findViewById(R.id.searchListFirstItem).getVisibility());
    }

    @Test
    public void defineAddressShowsTheNearestAddressAndKnowsItTheNextTime() {
        Marker marker = put(45.2062, -97.1437);
        String address = "20 Elm Street, Millbrook\n45.20655,-97.1441\nAccuracy: exact address\nRequest: \n45.2062,-97.1437";
        // The message joins the nearest address's lines with an empty request and then the spot
        // that was asked about.
        assertEquals(address, message(() -> menu(marker, R.string.mmiDefineAddress)));
        // Asked again for the same spot, the known answer is shown without a request.
        MapsWebServer.stop();
        // With the server stopped the same text still comes back, so the answer was kept from the
        // first request.
        assertEquals(address, message(() -> menu(marker, R.string.mmiDefineAddress)));

        // A point added there takes the address, which the points list shows as such.
        menu(marker, R.string.mmiAddToPoints);
        Host.popup().findViewById(R.id.confirm).performClick();
        drawer(R.id.mmPoints);
        Host.waitFor(() -> activity.findViewById(R.id.ptlAddress) != null);
        // Confirming the point editor with its default fields keeps the address, which the points
        // list shows in ptlAddress.
        assertEquals("20 Elm Street, Millbrook", ((TextView) activity.findViewById(R.id.ptlAddress)).getText().toString());
    }

    @Test
    public void aRouteKeepsItsStraightLineUntilTheAnswerArrives() throws Exception {
        LatLng from = new LatLng(45.21312, -97.12418);
        LatLng to = new LatLng(45.20451, -97.15323);
        MapsWebServer.hold();
        RouteRequest[] done = new RouteRequest[1];
        // fetchRoute returns at once and fills request.path later; while the server holds its
        // answer, the path stays the two endpoints.
        RouteRequest request = new RouteRequest().fetchRoute(activity, from, to, 1, r -> done[0] = r);
        // Twenty checks 10 ms apart hold the path at the straight line for about 200 ms.
        for (int i = 0; i < 20; i++, Thread.sleep(10))
            assertEquals(List.of(from, to), request.path);
        MapsWebServer.release();
        Host.waitFor(() -> done[0] != null);
        // Once the held answer is released and the callback has run, the path holds the route's 6
        // points.
        assertEquals(6, request.path.size());
    }

    @Test
    public void aRouteToTheFinishIsDrawnWithItsInfoAndAddedToRoutes() {
        Marker start = put(45.21312, -97.12418);
        Marker finish = put(45.20451, -97.15323);
        menu(finish, R.string.mmiSetAsFinish);
        assertEquals("Distance: 3.2 km\nTravel time: 0:05\nType: Car\nPoints: 6\nStraight-line distance: 2.5 km",
                message(() -> menu(start, R.string.mmiRouteToFinish)));

        // Each step's polyline decoded: south first, then west, between the two endpoints.
        List<String> points = Host.<Polyline>onMap(map, "polylines").get(0).getPoints().stream().map(MapsServicesTest::text).collect(Collectors.toList());
        assertEquals(List.of("45.21312,-97.12418", "45.21312,-97.12418", "45.20451,-97.12418", "45.20451,-97.12418",
                "45.20451,-97.15323", "45.20451,-97.15323"), points);
        List<Marker> ends = markers(R.string.routeObject);
        // The route's two end markers come first start and then finish in map order, each with its
        // role as snippet.
        assertEquals("Start 45.21312,-97.12418", ends.get(0).getSnippet() + " " + text(ends.get(0).getPosition()));
        assertEquals("Finish 45.20451,-97.15323", ends.get(1).getSnippet() + " " + text(ends.get(1).getPosition()));

        // Added to routes: the editor, then the wait dialog while the points are written.
        map.performInfoWindowClick(ends.get(1));
        Host.tapMenu(R.string.mmiAddToRoutes);
        View editor = Host.popup();
        ((EditText) editor.findViewById(R.id.roeName)).setText("To campus");
        editor.findViewById(R.id.confirm).performClick();
        View wait = Host.popup();
        // Confirming the editor first shows a wait dialog with the savingRoute text; it detaches
        // once the points are written.
        assertEquals(activity.getString(R.string.savingRoute), ((TextView) wait.findViewById(R.id.text)).getText().toString());
        Host.waitFor(() -> !wait.isAttachedToWindow());
        // SQLite's printf with the same format gives the saved coordinates as the same
        // five-decimal text, in the drawn order.
        assertEquals(points, rows("SELECT printf('%.5f,%.5f', latitude, longitude) FROM routecoords ORDER BY coordId"));

        drawer(R.id.mmRoutes);
        Host.waitFor(() -> activity.findViewById(R.id.rolName) != null);
        assertEquals("To campus", ((TextView) activity.findViewById(R.id.rolName)).getText().toString());
        // The routes list packs distance, time, point count in parentheses and the straight-line
        // distance in parentheses into one line.
        assertEquals("3.2 km 0:05 (6) (2.5 km)", ((TextView) activity.findViewById(R.id.rolRouteInfo)).getText().toString());
    }

    @Test
    public void aBusRouteFromTheStartListsItsTransitStepsAndShowsItsWholeBounds() {
        Marker start = put(45.2045, -97.1532);
        Marker finish = put(45.2131, -97.1241);
        menu(start, R.string.mmiSetAsStart);
        routeType(R.string.msdRouteTypeBus);
        // A bus route's info adds one line per step, walking, the bus ride with its stops and end
        // stations, then walking again.
        assertEquals("Distance: 2.6 km\nTravel time: 0:11\nType: Bus\nPoints: 8\nStraight-line distance: 2.5 km\n"
                        + "Walk 282 m\nBus No_7, 2.1 km, 4 stops\nFrom: Central Station\nTo: University Campus\nWalk 232 m",
                message(() -> menu(finish, R.string.mmiRouteFromStart)));
        // The first route marker sits on the start, since this route runs from the start to the
        // finish.
        assertEquals("45.20450,-97.15320", text(markers(R.string.routeObject).get(0).getPosition()));

        // The camera fits the route's bounds: the first stop lies south of both endpoints.
        CameraPosition shown = map.getCameraPosition();
        // Fitting these bounds with padding 100 must give the same target and zoom as the route
        // view, with latitude 45.2031 below both endpoints, 45.2045 and 45.2131.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(45.2031, -97.1532), new LatLng(45.2131, -97.1241)), 100));
        assertEquals(text(map.getCameraPosition().target), text(shown.target));
        assertEquals(map.getCameraPosition().zoom, shown.zoom, 1e-6);
    }

    @Test
    public void aWalkingRouteFromTheUserStartsAtTheUsersPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Tracking is started and fed one fix so that the user's position is 45.195,-97.148 before
        // the route is asked for.
        drawer(R.id.mmStarStop);
        Host.startService(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.195);
        fix.setLongitude(-97.148);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.waitFor(() -> true);

        Marker marker = put(45.2062, -97.1437);
        routeType(R.string.msdRouteTypePedestrian);
        assertEquals("Distance: 1.6 km\nTravel time: 0:19\nType: Walking\nPoints: 6\nStraight-line distance: 1.3 km",
                message(() -> menu(marker, R.string.mmiRouteFromUser)));
        // The route's first marker lies at the user's fix, not at the tapped marker.
        assertEquals("45.19500,-97.14800", text(markers(R.string.routeObject).get(0).getPosition()));
    }

    @Test
    public void aPoiTapOpensItsDetailsAndAddsItToPoints() {
        map.performPoiClick(new PointOfInterest(new LatLng(45.2031, -97.1502), "mb-central-station", "Central Station"));
        String details = message(() -> Host.tapMenu(R.string.mmiDetails));
        // The details dialog lists the place name, rating, address and POI coordinates.
        assertEquals("Central Station\nRating: 4.1\n1 Station Square, Millbrook\n45.2031,-97.1502", details);
        View dialog = Host.popup();
        // Phone, place link and site are all shown for a place that has them.
        for (int id : new int[]{R.id.phone, R.id.placeUrl, R.id.siteUrl})
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        assertEquals("+1 555-0101", ((TextView) dialog.findViewById(R.id.phone)).getText().toString());
        assertEquals("https://centralstation.example.org/", ((TextView) dialog.findViewById(R.id.siteUrl)).getText().toString());

        // A place without phone and site shows neither.
        map.performPoiClick(new PointOfInterest(new LatLng(45.2008, -97.137), "mb-market-square", "Market Square"));
        message(() -> Host.tapMenu(R.string.mmiDetails));
        assertEquals(View.GONE, Host.popup().findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, Host.popup().findViewById(R.id.siteUrl).getVisibility());
        // The place link stays visible even when phone and site are missing.
        assertEquals(View.VISIBLE, Host.popup().findViewById(R.id.placeUrl).getVisibility());

        Marker poi = Host.<Marker>onMap(map, "markers").stream().filter(m -> "Central Station".equals(m.getTitle())).findFirst().get();
        menu(poi, R.string.mmiAddToPoints);
        View editor = Host.popup();
        assertEquals("Central Station", ((TextView) editor.findViewById(R.id.pteName)).getText().toString());
        // The point editor takes the place name, and the description joins address, phone and site
        // with newlines.
        assertEquals("1 Station Square, Millbrook\n+1 555-0101\nhttps://centralstation.example.org/",
                ((TextView) editor.findViewById(R.id.pteDescription)).getText().toString());
        editor.findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
        assertEquals(List.of("Central Station"), rows("SELECT name FROM points"));
        List<Marker> named = Host.<Marker>onMap(map, "markers").stream().filter(m -> "Central Station".equals(m.getTitle())).collect(Collectors.toList());
        assertEquals(1, named.size());
        // The saved point gets a new marker object under the same title, and the POI marker leaves
        // the map, so one marker has that name.
        assertNotSame(poi, named.get(0));
    }

    @Test
    public void theDialogsTellEachFailure() {
        Marker marker = put(45.2062, -97.1437);
        // A request still running is not sent twice.
        MapsWebServer.hold();
        menu(marker, R.string.mmiDefineAddress);
        // With the first define-address request held, asking again at once brings
        // alreadyProcessing.
        assertEquals(activity.getString(R.string.alreadyProcessing), message(() -> menu(marker, R.string.mmiDefineAddress)));
        MapsWebServer.release();
        // After the release, the held answer's dialog follows with no further action.
        assertTrue(message(() -> {}).startsWith("20 Elm Street, Millbrook\n"));

        MapsWebServer.moveTo("maps.example.com");
        // While the server is moved to another host, the request fails with httpNoOk.
        assertEquals(activity.getString(R.string.httpNoOk), message(() -> search("town hall")));
        MapsWebServer.moveTo(null);
        assertEquals(activity.getString(R.string.zeroResult), message(() -> search("no such street")));
        // A blank search of spaces is sent and denied, while an empty field is not sent at all.
        assertEquals(activity.getString(R.string.requestDenied), message(() -> search("  ")));

        map.performPoiClick(new PointOfInterest(new LatLng(45.2, -97.15), "mb-closed-cafe", "Closed Cafe"));
        // A place whose details are not found shows its name, its coordinates and notFound.
        assertEquals("Closed Cafe\n45.2,-97.15\n" + activity.getString(R.string.notFound), message(() -> Host.tapMenu(R.string.mmiDetails)));

        MapsWebServer.stop();
        Marker finish = put(45.2131, -97.1241);
        menu(finish, R.string.mmiSetAsFinish);
        // With the server stopped, the route keeps its straight line of 2 points and the message
        // starts with errConnection.
        assertEquals(activity.getString(R.string.errConnection) + "\nType: Car\nPoints: 2\nStraight-line distance: 1.7 km",
                message(() -> menu(marker, R.string.mmiRouteToFinish)));
    }
}
