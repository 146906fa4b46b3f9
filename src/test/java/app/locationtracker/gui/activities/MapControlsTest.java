/*
 * Checks the map controls on a launched main activity under Robolectric. These are the map type
 * menu and its Clear map item, the quick menu toggles, and the zoom, compass and tilt buttons. It
 * also checks that camera and map type return after a relaunch, and how showing all spots moves
 * the camera. Map state is read from the GoogleMap the activity uses, through Host.map and
 * Host.onMap. Tracking, fixes and saved points come from the MapTapsTest helpers.
 */
package app.locationtracker.gui.activities;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import vvv.locationtracker.R;
import vvv.locationtracker.model.Spot;

import static app.locationtracker.gui.activities.MapTapsTest.addPoint;
import static app.locationtracker.gui.activities.MapTapsTest.feed;
import static app.locationtracker.gui.activities.MapTapsTest.startTracking;
import static app.locationtracker.gui.activities.MapTapsTest.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Map type menu, quick menu and camera controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {

    /**
     * The resource id the button's drawable was created from, which Robolectric's shadow records;
     * the tests compare it to find which icon a toggle shows.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mapTypeMenuOffersTheOtherTypesAndClearMapKeepsOnlyTheUser() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        tapDrawer(activity, R.id.mmMap);
        // The menu disables the type already shown, and at launch that is Normal.
        assertFalse(Host.popup().findViewById(R.string.msdMapTypeNormal).isEnabled());
        Host.tapMenu(R.string.msdMapTypeTerrain);
        // GoogleMap's type constants: terrain is 3, hybrid 4 and satellite 2.
        assertEquals(3, map.getMapType());
        tapDrawer(activity, R.id.mmMap);
        assertFalse(Host.popup().findViewById(R.string.msdMapTypeTerrain).isEnabled());
        assertTrue(Host.popup().findViewById(R.string.msdMapTypeNormal).isEnabled());
        Host.tapMenu(R.string.msdMapTypeHybrid);
        assertEquals(4, map.getMapType());

        // Sets up what Clear map must keep and remove: a track with two fixes, a saved point named
        // Home, and whatever a long press at 45.4 adds.
        startTracking(activity);
        feed(45.2, -97.15);
        feed(45.21, -97.15);
        addPoint(map, new LatLng(45.3, -97.15), "Home");
        map.performLongClick(new LatLng(45.4, -97.15));
        tapDrawer(activity, R.id.mmMap);
        Host.tapMenu(R.string.mmClearMap);
        List<Marker> markers = Host.onMap(map, "markers");
        // Only two markers are left, each titled as the user or the start, so the Home marker and
        // the long-press one are gone.
        assertEquals(2, markers.size());
        assertTrue(markers.stream().allMatch(m -> m.getTitle().equals(activity.getString(R.string.userObject)) || m.getTitle().equals(activity.getString(R.string.start))));
        assertEquals(1, Host.onMap(map, "circles").size());
        // The longest line left still holds both fed fixes.
        assertEquals(2, Host.<Polyline>onMap(map, "polylines").stream().mapToInt(p -> p.getPoints().size()).max().getAsInt());
        // The user stays tappable.
        map.performCircleClick(Host.<Circle>onMap(map, "circles").get(0));
        // The popup for the user's circle offers the Hide tail item, which shows the user can
        // still be tapped.
        assertNotNull(Host.popup().findViewById(R.string.mmiHideTail));
    }

    @Test
    public void quickMenuShowsItsItemsAndSetsRouteTypeCentringAndRotation() {
        MainActivity activity = Host.launch().get();
        View routeType = activity.findViewById(R.id.qmRouteType);
        View fix = activity.findViewById(R.id.qmFixUserInCenter);
        View rotate = activity.findViewById(R.id.qmRotateMapByBearing);
        activity.findViewById(R.id.quickMenuButton).performClick();
        // After the first press the route type item is hidden; the second press shows the items
        // again.
        assertEquals(View.GONE, routeType.getVisibility());
        activity.findViewById(R.id.quickMenuButton).performClick();
        assertEquals(View.VISIBLE, rotate.getVisibility());

        routeType.performClick();
        // Automobile is the current type, so its item is disabled.
        assertFalse(Host.popup().findViewById(R.string.msdRouteTypeAutomobile).isEnabled());
        Host.tapMenu(R.string.msdRouteTypeBicycle);
        // Bicycle is stored as route type 34, and the button's icon changes with it.
        assertEquals(34, activity.getMapSettings().getRouteType());
        assertEquals(R.drawable.ic_qm_route_bicycle, icon(routeType));
        routeType.performClick();
        assertFalse(Host.popup().findViewById(R.string.msdRouteTypeBicycle).isEnabled());
        Host.tapMenu(R.string.msdRouteTypePedestrian);

        // Both start on; fixing in centre takes rotation with it, rotation goes alone.
        rotate.performClick();
        assertFalse(activity.getMapSettings().getRotateMapByBearing());
        assertEquals(R.drawable.ic_qm_rotation_off, icon(rotate));
        assertEquals(R.drawable.ic_qm_fix_in_center_on, icon(fix));
        fix.performClick();
        assertFalse(activity.getMapSettings().getFixUserInCenter());
        assertEquals(R.drawable.ic_qm_fix_in_center_off, icon(fix));
        // Centring back on brings back rotation, which had been turned off on its own.
        fix.performClick();
        assertTrue(activity.getMapSettings().getRotateMapByBearing());
        assertEquals(R.drawable.ic_qm_rotation_on, icon(rotate));
    }

    @Test
    public void zoomCompassAndTiltMoveTheCameraAndTheCompassFollowsTheBearing() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        activity.findViewById(R.id.zoomInc).performClick();
        activity.findViewById(R.id.zoomInc).performClick();
        activity.findViewById(R.id.zoomDec).performClick();
        // Two zooms in and one out leave a net +1, so this expects the launch zoom to be 2.
        assertEquals(3, map.getCameraPosition().zoom, 0.001);

        // The user turns the map: the compass turns back by as much.
        CameraPosition camera = map.getCameraPosition();
        // Turns the map to bearing 45 and keeps target, zoom and tilt as they were.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(camera.target, camera.zoom, camera.tilt, 45)));
        View compass = activity.findViewById(R.id.compassImage);
        // The compass image turns the other way by the same angle.
        assertEquals(-45, compass.getRotation(), 0.001);
        activity.findViewById(R.id.compass).performClick();
        // Pressing the compass sets the bearing back to north, and the image follows.
        assertEquals(0, map.getCameraPosition().bearing, 0.001);
        assertEquals(0, compass.getRotation(), 0.001);

        activity.findViewById(R.id.tilt).performClick();
        // The tilt button switches between 90 and 0.
        assertEquals(90, map.getCameraPosition().tilt, 0.001);
        activity.findViewById(R.id.tilt).performClick();
        assertEquals(0, map.getCameraPosition().tilt, 0.001);
    }

    @Test
    public void cameraAndMapTypeComeBackAtTheNextLaunch() {
        // The controller is kept so this activity can be taken through pause, stop and destroy,
        // which is when the camera and map type are expected to be stored.
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        GoogleMap map = Host.map(activity);
        // Target 45.2, -97.15, zoom 12, tilt 0 and bearing 30; the tilt button then sets tilt to
        // 90.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(45.2, -97.15), 12, 0, 30)));
        activity.findViewById(R.id.tilt).performClick();
        tapDrawer(activity, R.id.mmMap);
        Host.tapMenu(R.string.msdMapTypeSatellite);
        controller.pause().stop().destroy();

        // A second launch, which begins with Host.newProcess(), must bring back every value set
        // above.
        activity = Host.launch().get();
        CameraPosition camera = Host.map(activity).getCameraPosition();
        assertEquals(45.2, camera.target.latitude, 1e-5);
        assertEquals(-97.15, camera.target.longitude, 1e-5);
        assertEquals(12, camera.zoom, 0.001);
        assertEquals(30, camera.bearing, 0.001);
        assertEquals(90, camera.tilt, 0.001);
        assertEquals(2, Host.map(activity).getMapType());
        // The compass is set from the restored bearing at launch, turning -30 for bearing 30.
        assertEquals(-30, activity.findViewById(R.id.compassImage).getRotation(), 0.001);
    }

    @Test
    public void showAllFitsEveryPointAndAnEmptyListLeavesTheCameraAlone() {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        CameraPosition before = map.getCameraPosition();
        // An empty list gives nothing to fit, so target and zoom stay as they were.
        activity.getMapController().onSpotsLoaded(new ArrayList<>());
        assertEquals(before.target, map.getCameraPosition().target);
        assertEquals(before.zoom, map.getCameraPosition().zoom, 0);

        ArrayList<Spot> spots = new ArrayList<>();
        for (double[] place : new double[][]{{10, 20}, {12, 18}, {11, 19.5}}) {
            Spot spot = new Spot();
            // Ids 0, 1 and 2 are given so the three spots differ.
            spot.id = spots.size();
            spot.latitude = place[0];
            spot.longitude = place[1];
            spots.add(spot);
        }
        activity.getMapController().onSpotsLoaded(spots);
        CameraPosition camera = map.getCameraPosition();
        // Longitudes 18 to 20 put the centre at 19; the latitude check allows more tolerance than
        // the longitude one.
        assertEquals(19, camera.target.longitude, 1e-6);
        assertEquals(11, camera.target.latitude, 0.01);
        // A zoom above 5 shows the camera closed in on the three spots.
        assertTrue(camera.zoom > 5);
    }
}
