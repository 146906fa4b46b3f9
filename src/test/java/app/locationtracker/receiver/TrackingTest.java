/*
 * Runs the location-tracking path under Robolectric: ReceiverService fed with simulated locations,
 * its records in the db.sqlite database, and its state codes and foreground notification. It also
 * checks how MainActivity's drawer, map and permission dialogs follow the service. Helpers build
 * locations, push them through the shadow LocationManager, query the database read-only, and start
 * tracking the way a user does: grant the location permission, tap the drawer's start/stop item,
 * then Host.startService. Some tests create the service alone through createService, with no
 * activity, and drive it through ReceiverSettings changes and restartTracking.
 */
package app.locationtracker.receiver;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.locationtracker.gui.activities.Host;
import app.locationtracker.gui.activities.MainActivity;
import app.locationtracker.prefs.ReceiverSettings;
import vvv.locationtracker.R;
import vvv.locationtracker.gui.map.TrackMapObject;
import vvv.locationtracker.gui.map.TrackOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a location stamped with the current time; extras always gets a Bundle, holding one
     * int under extra when a key is given, e.g. satellites set to 7.
     */
    private static Location fix(String provider, double lat, double lng, float accuracy, float speed, float bearing, String extra, int value) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        if (extra != null)
            extras.putInt(extra, value);
        location.setExtras(extras);
        return location;
    }

    private void feed(Location location) {
        // Host.waitFor with an always-true condition follows the delivery, the settle step these
        // tests use after each simulated event.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Host.waitFor(() -> true);
    }

    private long count(String sql) {
        // Opens the app's db.sqlite read-only for each query; the query must return a row, as the
        // value is taken from the first column of the first row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes before the database, since try-with-resources finishes before finally
        // runs.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    private static String text(Notification notification) {
        // The notification must carry an EXTRA_TEXT for toString to have something to read.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void tapStartStop(MainActivity activity) {
        // Opens the drawer, waits until it is open, taps start/stop and waits for it to close; the
        // same tap starts or ends tracking.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.mmStarStop).performClick();
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    private ServiceController<ReceiverService> startTracking(MainActivity activity) {
        // Granting the permission first lets the tap start tracking at once instead of asking;
        // Host.startService then gives the test the service's controller.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapStartStop(activity);
        return Host.startService(activity);
    }

    @Test
    public void trackingFromTheDrawerRecordsFixesShowsTheUserAndStops() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        ServiceController<ReceiverService> service = startTracking(activity);
        TextView label = activity.findViewById(R.id.mmStarStopName);
        assertEquals(activity.getString(R.string.mmStopTracking), label.getText().toString());
        // The track id keys the SQL checks on the coords and tracks tables.
        int trackId = service.get().getTrackId();

        // Two GPS locations 0.001 degree of latitude apart: one degree of latitude is about 111
        // km, so the track distance is about 111 m, checked as an integer.
        feed(fix(LocationManager.GPS_PROVIDER, 45.2, -97.15, 5, 0, 0, "satellites", 7));
        feed(fix(LocationManager.GPS_PROVIDER, 45.201, -97.15, 5, 4.5f, 90, "satellites", 8));

        // Both the row count in coords and the tracks row's coordsCount must be 2.
        assertEquals(2, count("SELECT COUNT(*) FROM coords WHERE trackId=" + trackId));
        assertEquals(2, count("SELECT coordsCount FROM tracks WHERE trackId=" + trackId));
        assertEquals(111, count("SELECT CAST(distance AS INTEGER) FROM tracks WHERE trackId=" + trackId));
        // A GPS fix with satellites locks: state 5.
        assertEquals(5, service.get().getState());
        // Once locked, the notification text names GPS.
        assertTrue(text(shadowOf(service.get()).getLastForegroundNotification()).contains(activity.getString(R.string.notifGPS)));

        // The user marker turns by the bearing; the map follows the user and turns to the
        // direction of travel; the circle shows the accuracy; the tail holds both fixes.
        Marker user = Host.<Marker>onMap(map, "markers").stream()
                .filter(m -> activity.getString(R.string.userObject).equals(m.getTitle())).findFirst().get();
        // The second location drives the map: position 45.201, bearing 90 on both marker and
        // camera, and a tail polyline holding both points.
        assertEquals(45.201, user.getPosition().latitude, 1e-9);
        assertEquals(90, user.getRotation(), 0.001);
        assertEquals(45.201, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(90, map.getCameraPosition().bearing, 0.001);
        Circle circle = Host.<Circle>onMap(map, "circles").get(0);
        // The accuracy circle's radius equals the location's 5 m accuracy.
        assertEquals(5, circle.getRadius(), 0.001);
        assertEquals(0xff008000, circle.getStrokeColor());
        assertTrue(Host.<Polyline>onMap(map, "polylines").stream().anyMatch(p -> p.getPoints().size() == 2));

        // Its menu's details show the speed under "Speed" and the bearing under "Bearing".
        map.performMarkerClick(user);
        map.performMarkerClick(user);
        // Details is picked from the marker's menu; its text is read from the popup's infoMessage
        // view.
        Host.tapMenu(R.string.mmiDetails);
        String details = ((TextView) Host.popup().findViewById(R.id.infoMessage)).getText().toString();
        // The speed 4.5 must be followed by a space, and the bearing shows as 90.0.
        assertTrue(details, details.contains(activity.getString(R.string.ciSpeed) + " 4.5 "));
        assertTrue(details, details.contains(activity.getString(R.string.ciBearing) + " 90.0"));

        // Tapping start/stop again ends tracking: the service stops itself, the track row gets a
        // finishAt above 0 and the drawer label turns back to start.
        tapStartStop(activity);
        Host.afterUnbind(service, activity);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, count("SELECT COUNT(*) FROM tracks WHERE finishAt > 0 AND trackId=" + trackId));
        assertEquals(activity.getString(R.string.mmStartTracking), label.getText().toString());
    }

    @Test
    public void permissionIsAskedWithItsRationaleAndADenialOffersTheAppSettings() {
        MainActivity activity = Host.launch().get();
        // With the rationale flag set, the tap shows an explaining dialog and asks nothing until
        // it is confirmed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        tapStartStop(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Host.popup().findViewById(R.id.confirm).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Without a rationale the request goes out at once; an answer that comes back at once is
        // the system's denial, so the dialog offers the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        tapStartStop(activity);
        // Request code 1 with result -1, PackageManager.PERMISSION_DENIED, is delivered by hand as
        // the system's reply.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        Host.popup().findViewById(R.id.confirm).performClick();
        // Confirming now opens the app's details page in system settings, and no service is
        // started.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Granted: tracking starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Result 0 is PERMISSION_GRANTED; after it a service start is queued.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void withNoProviderTheDrawerSaysSoAndASettingsChangeRestartsTracking() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before launch, so tracking finds no usable provider: state 3 and the
        // impossible-location popup.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Host.launch().get();
        ServiceController<ReceiverService> service = startTracking(activity);
        Host.waitFor(() -> true);
        assertEquals(3, service.get().getState());
        assertEquals(activity.getString(R.string.defineLocationImpossible),
                ((TextView) Host.popup().findViewById(R.id.infoMessage)).getText().toString());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Enabling the network provider in the system and in the settings brings state 4 with no
        // restartTracking call from the test.
        activity.getReceiverSettings().setProviderNetwork(true);
        assertEquals(4, service.get().getState());
    }

    @Test
    public void updateStateCountsOnlyProvidersThatAreRequestedEnabledAndAccepted() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The service is only created, not started or bound, and runs on the default receiver
        // settings.
        ServiceController<ReceiverService> service = createService();
        // Active mode asks GPS only (the defaults): GPS counts, not locked yet.
        assertEquals(4, service.get().getState());
        assertTrue(text(shadowOf(service.get()).getLastForegroundNotification()).endsWith(app.getString(R.string.notifGPS)));
        // Turning GPS off drops the state to 3 with the impossible-location text; turning it back
        // on restores 4.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.waitFor(() -> true);
        assertEquals(3, service.get().getState());
        assertEquals(app.getString(R.string.notifLocationImpossible), text(shadowOf(service.get()).getLastForegroundNotification()));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.waitFor(() -> true);
        assertEquals(4, service.get().getState());

        // Settings decide the mask: network asked too, GPS no longer accepted: network only (4),
        // and a GPS fix no longer locks.
        ReceiverSettings settings = new ReceiverSettings(app);
        settings.load();
        settings.setProviderNetwork(true);
        settings.setFilterGPS(false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        service.get().restartTracking();
        String text = text(shadowOf(service.get()).getLastForegroundNotification());
        // The notification must name WiFi and no longer GPS.
        assertTrue(text, text.contains(app.getString(R.string.notifWiFi)) && !text.contains(app.getString(R.string.notifGPS)));
        // A GPS location with satellites, which locks in the first test, leaves the state at 4
        // here because GPS is no longer accepted.
        feed(fix(LocationManager.GPS_PROVIDER, 45.2, -97.15, 5, 0, 0, "satellites", 7));
        assertEquals(4, service.get().getState());

        // Passive mode marks every provider requested.
        settings.setActiveMode(false);
        // Passive mode with GPS accepted again: the same kind of location now locks, state 5.
        settings.setFilterGPS(true);
        service.get().restartTracking();
        feed(fix(LocationManager.GPS_PROVIDER, 45.3, -97.15, 5, 0, 0, "satellites", 7));
        assertEquals(5, service.get().getState());
    }

    private static ServiceController<ReceiverService> createService() {
        // Host.newProcess runs before the service is built; the service is created but never
        // started.
        Host.newProcess();
        return Robolectric.buildService(ReceiverService.class).create();
    }

    @Test
    public void fixesAfterTheFirstArePassedOnlyThroughTheAccuracyAndSourceFilters() {
        ReceiverSettings settings = new ReceiverSettings(app);
        settings.load();
        // WiFi locations are refused before the service is even created.
        settings.setFilterWiFi(false);
        ServiceController<ReceiverService> service = createService();
        // The first fix is taken as it is, however poor.
        feed(fix(LocationManager.GPS_PROVIDER, 45.2, -97.15, 500, 0, 0, null, 0));
        assertEquals(1, service.get().pointCount);
        // Accuracy 51 is refused while 50 further down passes, so 50 m is the limit in force and
        // is itself accepted.
        feed(fix(LocationManager.GPS_PROVIDER, 45.21, -97.15, 51, 0, 0, null, 0));
        assertEquals(1, service.get().pointCount);
        // This location would pass on accuracy, but its networkLocationType extra marks it as
        // WiFi, so the disabled WiFi filter drops it.
        Location wifi = fix(LocationManager.GPS_PROVIDER, 45.22, -97.15, 10, 0, 0, null, 0);
        wifi.getExtras().putString("networkLocationType", "wifi");
        feed(wifi);
        assertEquals(1, service.get().pointCount);
        feed(fix(LocationManager.GPS_PROVIDER, 45.23, -97.15, 50, 0, 0, null, 0));
        assertEquals(2, service.get().pointCount);
        // Only accepted locations widen the bounds: 45.2 and 45.23, never the refused 45.21 or
        // 45.22.
        assertEquals(45.23, service.get().maxLat, 1e-9);
        assertEquals(45.2, service.get().minLat, 1e-9);
    }

    @Test
    public void theNotificationsStopActionEndsTrackingAndTheDrawerFollows() {
        MainActivity activity = Host.launch().get();
        ServiceController<ReceiverService> service = startTracking(activity);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The stop intent is taken from the notification's first action and handed to the service
        // by Host.deliver, as if that button were pressed.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Host.deliver(service, stop, activity);
        Host.waitFor(() -> true);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The activity's receiver must also be unbound and the drawer label back to start.
        assertFalse(activity.getLocationReceiver().isBound());
        assertEquals(activity.getString(R.string.mmStartTracking), ((TextView) activity.findViewById(R.id.mmStarStopName)).getText().toString());
    }

    @Test
    public void aNewTrackRestartsTheTail() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        ServiceController<ReceiverService> first = startTracking(activity);
        // The first track gets two locations, 45.2 and 45.21, and then ends.
        feed(fix(LocationManager.GPS_PROVIDER, 45.2, -97.15, 5, 0, 0, null, 0));
        feed(fix(LocationManager.GPS_PROVIDER, 45.21, -97.15, 5, 0, 0, null, 0));
        tapStartStop(activity);
        Host.afterUnbind(first, activity);

        startTracking(activity);
        feed(fix(LocationManager.GPS_PROVIDER, 45.3, -97.15, 5, 0, 0, null, 0));
        // The finished track is drawn as a track once it has loaded; the tail starts anew.
        Host.waitFor(() -> Host.<Polyline>onMap(map, "polylines").stream().anyMatch(p -> p.getTag() instanceof TrackMapObject));
        List<Polyline> tail = Host.<Polyline>onMap(map, "polylines").stream().filter(p -> p.getTag() instanceof TrackOverlay).collect(Collectors.toList());
        // No tail polyline may hold 45.21 from the first track, and one must hold only the new
        // location at 45.3.
        assertFalse(tail.stream().anyMatch(p -> p.getPoints().stream().anyMatch(point -> point.latitude == 45.21)));
        assertTrue(tail.stream().anyMatch(p -> p.getPoints().size() == 1 && p.getPoints().get(0).latitude == 45.3));
    }

    @Test
    public void closingTheAppStopsRecordingOnlyWithLocationOffAtFinish() {
        // Runs once with location-off-at-finish false and once true, each on a fresh launch with
        // tracking started before the activity is destroyed.
        for (boolean off : new boolean[]{false, true}) {
            ActivityController<MainActivity> controller = Host.launch();
            controller.get().getPreferences().setLocationOffAtFinish(off);
            ServiceController<ReceiverService> service = startTracking(controller.get());
            controller.pause().stop().destroy();
            Host.afterUnbind(service, controller.get());
            // The service must have stopped itself exactly when the flag is true.
            assertEquals(off, shadowOf(service.get()).isStoppedBySelf());
        }
    }
}
