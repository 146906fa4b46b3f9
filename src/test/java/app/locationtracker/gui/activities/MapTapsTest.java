/*
 * Robolectric tests of taps on the map itself, plus static helpers that MapMenusTest imports. A
 * long press places a marker, a first tap on it only selects it and shows its info window, and a
 * second tap on the same marker opens its menu; openMenu and addPoint follow those steps.
 * startTracking and feed start a tracking session and push simulated GPS fixes, and count reads
 * one number from the app's SQLite file. The helpers keep no state of their own and act on
 * whatever activity Host has launched.
 */
package app.locationtracker.gui.activities;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import app.locationtracker.receiver.ReceiverService;
import vvv.locationtracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on the map and its objects; the helpers serve the other map tests too. */
@RunWith(RobolectricTestRunner.class)
public class MapTapsTest {

    /**
     * Gives the newest popup window the shadow application has recorded; tests compare it by
     * identity before and after a tap to tell whether that tap opened a popup.
     */
    static PopupWindow latestPopup() {
        Host.waitFor(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker in Host.onMap order whose title equals the given one, or null;
        // with several equal titles the earlier marker wins.
        return Host.<Marker>onMap(map, "markers").stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    static String message() {
        // Reads the info text of the popup on screen; a popup without an infoMessage view makes
        // getText fail on null.
        return ((TextView) Host.popup().findViewById(R.id.infoMessage)).getText().toString();
    }

    /** A map tap clears the selection; the first marker tap selects, the second opens the menu. */
    static void openMenu(GoogleMap map, Marker marker) {
        // The point (0,0) lies far from every marker the tests place near 45,-97, so this tap
        // lands on the bare map.
        map.performClick(new LatLng(0, 0));
        map.performMarkerClick(marker);
        map.performMarkerClick(marker);
        Host.waitFor(() -> true);
    }

    static void tapDrawer(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        // The item is clicked only once the drawer is open; unlike MapsServicesTest.drawer, this
        // helper does not wait for the drawer to close again.
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
        Host.waitFor(() -> true);
    }

    static ServiceController<ReceiverService> startTracking(MainActivity activity) {
        // The permission is granted before the drawer tap so the start item finds it in place; the
        // returned controller lets a caller unbind the service later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapDrawer(activity, R.id.mmStarStop);
        return Host.startService(activity);
    }

    static void feed(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each fix gets 5 m accuracy and the current time.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Host.waitFor(() -> true);
    }

    static long count(String sql) {
        // Opens the database read-only on every call and reads column 0 of the first row, so the
        // query must yield a row, as COUNT(*) always does; the cursor and database are closed even
        // when the read throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(), "db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    /** Long press, then "add to points" in the new marker's menu, saved under this name. */
    static Marker addPoint(GoogleMap map, LatLng place, String name) {
        map.performLongClick(place);
        openMenu(map, marker(map, RuntimeEnvironment.getApplication().getString(R.string.newMarker)));
        Host.tapMenu(R.string.mmiAddToPoints);
        ((EditText) Host.popup().findViewById(R.id.pteName)).setText(name);
        Host.popup().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
        // Returns null if saving under this name did not leave a marker with that title on the
        // map.
        return marker(map, name);
    }

    @Test
    public void longPressPutsAMarkerASecondTapOpensItsMenuAndADraggedPointIsSaved() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        map.performLongClick(new LatLng(45.2, -97.15));
        Marker marker = marker(map, activity.getString(R.string.newMarker));
        assertEquals(45.2, marker.getPosition().latitude, 0);

        map.performClick(new LatLng(0, 0));
        // Baseline popup after the map tap; the first marker tap must leave it unchanged while
        // showing the info window.
        PopupWindow none = latestPopup();
        map.performMarkerClick(marker);
        assertSame(none, latestPopup());
        assertTrue(marker.isInfoWindowShown());
        map.performMarkerClick(marker);
        Host.tapMenu(R.string.mmiAddToPoints);
        ((EditText) Host.popup().findViewById(R.id.pteName)).setText("Home");
        Host.popup().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
        assertNull(marker(map, activity.getString(R.string.newMarker)));
        Marker point = marker(map, "Home");
        // The saved row holds exactly the long-pressed latitude, 45.2.
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE name='Home' AND latitude=45.2"));

        // Dragging a saved point moves its row to the drop position, 45.21,-97.16.
        map.performMarkerDrag(point, new LatLng(45.21, -97.16));
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE latitude=45.21 AND longitude=-97.16"));
        // An info-window click opens the menu just as a second marker tap would.
        map.performInfoWindowClick(point);
        Host.tapMenu(R.string.mmiDetails);
        assertEquals("Home\n45.21,-97.16", message());
    }

    @Test
    public void onlyASecondTapOnTheSameMarkerOpensItsMenu() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        map.performLongClick(new LatLng(45.2, -97.15));
        map.performLongClick(new LatLng(45.3, -97.15));
        Marker first = Host.<Marker>onMap(map, "markers").get(0);
        Marker second = Host.<Marker>onMap(map, "markers").get(1);
        // Baseline popup: only the last tap on the first marker, straight after another tap on it,
        // may replace it.
        PopupWindow none = latestPopup();
        // The second marker's window was open, so the first tap on the first marker only
        // selects it; a tap on the other marker in between, or on the map, starts over.
        map.performMarkerClick(first);
        map.performMarkerClick(second);
        map.performMarkerClick(first);
        map.performClick(new LatLng(0, 0));
        map.performMarkerClick(first);
        assertSame(none, latestPopup());
        map.performMarkerClick(first);
        assertNotSame(none, latestPopup());
        // The menu opened belongs to a plain marker, which offers set as start.
        assertNotNull(Host.popup().findViewById(R.string.mmiSetAsStart));
    }

    @Test
    public void tappingTheAccuracyCircleOpensTheUserMenuWhereItWasTouched() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        startTracking(activity);
        feed(45.2, -97.15);
        feed(45.201, -97.15);
        Circle circle = Host.<Circle>onMap(map, "circles").get(0);
        long now = SystemClock.uptimeMillis();
        // The touch at 30,40 on the touchable view comes first, since a circle click carries only
        // the circle and no screen position.
        activity.findViewById(R.id.touchable).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
        map.performCircleClick(circle);

        int[] origin = new int[2];
        activity.findViewById(R.id.touchable).getLocationInWindow(origin);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) Host.popup().getRootView().getLayoutParams();
        // The menu window sits at the touch point in window coordinates, the view's origin plus 30
        // and plus 40, within one pixel.
        assertEquals(origin[0] + 30, at.x, 1);
        assertEquals(origin[1] + 40, at.y, 1);
        Host.tapMenu(R.string.mmiDetails);
        // The user menu's details end with the newest fix, 45.201,-97.15, not the first one.
        assertTrue(message().endsWith("\n45.201,-97.15"));

        // The tail goes and comes back from the same menu.
        map.performCircleClick(circle);
        Host.tapMenu(R.string.mmiHideTail);
        // Hiding the tail removes every polyline from the map.
        assertTrue(Host.onMap(map, "polylines").isEmpty());
        map.performCircleClick(circle);
        Host.tapMenu(R.string.mmiShowTail);
        // The new tail loads the track's earlier fixes in the background.
        Host.waitFor(() -> Host.<Polyline>onMap(map, "polylines").stream().anyMatch(p -> p.getPoints().size() == 2));
    }
}
