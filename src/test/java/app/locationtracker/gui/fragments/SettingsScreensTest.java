/*
 * Drives the three settings screens of MainActivity under Robolectric and checks three things:
 * each control writes its settings object, the main screen, map and menus follow the stored
 * values, and reset brings the defaults back. open reaches a screen through the drawer. flip,
 * number and radio each work one kind of control and read the store back through a supplier. The
 * small readers gravity, checked, bannerLast and keptOn look at the main screen. Each test starts
 * from its own Host.launch, and the map test first starts tracking so that the tail and the user
 * marker exist.
 */
package app.locationtracker.gui.fragments;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import app.locationtracker.gui.activities.Host;
import app.locationtracker.gui.activities.MainActivity;
import app.locationtracker.prefs.MapSettings;
import app.locationtracker.prefs.ProgramSettings;
import app.locationtracker.prefs.ReceiverSettings;
import vvv.locationtracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Settings menu in the drawer, then one of its items; returns the screen once it is shown. */
    public static View open(MainActivity activity, int item) {
        // The drawer has to be fully open before the settings item is tapped, so each click is
        // followed by a wait on the drawer's state.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.mmSettings).performClick();
        // Host.tapMenu picks the entry by its string resource, so item is a string id such as
        // R.string.mmProgramSettings, not a view id.
        Host.tapMenu(item);
        // The screen counts as shown once the drawer has closed and a view with the resetToDefault
        // id exists; every settings screen used here carries that button.
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START) && activity.findViewById(R.id.resetToDefault) != null);
        // The root view of the reset button is returned, so callers' findViewById calls reach
        // every control of the shown screen.
        return activity.findViewById(R.id.resetToDefault).getRootView();
    }

    /** The switch stores its flip, its row "<id>_" flips it back; the switch follows the store. */
    private static void flip(View screen, int id, BooleanSupplier stored) {
        SwitchCompat control = screen.findViewById(id);
        // The stored value is read first and the switch must already show it, so a switch out of
        // step with its store fails before any click.
        boolean before = stored.getAsBoolean();
        assertEquals(before, control.isChecked());
        // Clicking the switch itself must store the opposite value.
        control.performClick();
        assertEquals(!before, stored.getAsBoolean());
        Context c = screen.getContext();
        // The row's id is found by name: the switch's resource entry name plus an underscore, e.g.
        // psdKeepScreenOn gives psdKeepScreenOn_, looked up as an id in the app's package.
        screen.findViewById(c.getResources().getIdentifier(c.getResources().getResourceEntryName(id) + "_", "id", c.getPackageName())).performClick();
        // The row click flips the store back, so flip leaves every value as it found it and later
        // steps still see the starting value.
        assertEquals(before, stored.getAsBoolean());
        assertEquals(before, control.isChecked());
    }

    /** A number field stores a number on its editor action; a negative one shows the error and stores nothing. */
    private static void number(View screen, int id, IntSupplier stored) {
        EditText field = screen.findViewById(id);
        int before = stored.getAsInt();
        // A negative number goes in first; IME_ACTION_DONE is the editor action that makes the
        // field store its text.
        field.setText("-4");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(field.getError());
        // The rejected input must leave the stored value untouched.
        assertEquals(before, stored.getAsInt());
        // The accepted input is the old value plus 7, so number leaves the store raised by 7: a
        // search history size of 100 becomes 107, which the restart check in the first test
        // expects.
        field.setText(String.valueOf(before + 7));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(before + 7, stored.getAsInt());
    }

    /**
     * Clicks one radio button and checks that the stored code equals value; the last radio clicked
     * in a group is the one left in effect.
     */
    private static void radio(View screen, int id, int value, IntSupplier stored) {
        screen.findViewById(id).performClick();
        assertEquals(value, stored.getAsInt());
    }

    /**
     * The cast holds only for views laid out in a FrameLayout; the tests read it for the main menu
     * button and the quick menu.
     */
    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    private static boolean checked(View screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * True when the banner is the last child of the LinearLayout that holds it.
     */
    private static boolean bannerLast(MainActivity activity) {
        View banner = activity.findViewById(R.id.banner);
        LinearLayout column = (LinearLayout) banner.getParent();
        return column.indexOfChild(banner) == column.getChildCount() - 1;
    }

    /**
     * Tests the window's flags for the FLAG_KEEP_SCREEN_ON bit.
     */
    private static boolean keptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void programSettingsStoreEachControlTheScreenFollowsAndValuesSurviveARestart() {
        // The controller is kept so this activity can be torn down and a new one launched later in
        // the test.
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        ProgramSettings settings = activity.getPreferences();
        View screen = open(activity, R.string.mmProgramSettings);
        flip(screen, R.id.psdLocationOnAtStart, settings::getLocationOnAtStart);
        flip(screen, R.id.psdLocationOffAtFinish, settings::getLocationOffAtFinish);
        flip(screen, R.id.psdKeepScreenOn, settings::getKeepScreenOn);
        // Search history size goes from its default 100 to 107 here, the value checked after the
        // restart.
        number(screen, R.id.psdSearchHistorySize, settings::getSearchHistorySize);
        radio(screen, R.id.psdBannerPositionBottom, 2, settings::getBannerPosition);
        // One more click on keep-screen-on, this time not flipped back, leaves that setting off;
        // the checks below show its default is on.
        screen.findViewById(R.id.psdKeepScreenOn).performClick();

        // The main screen follows at once: banner below the map, screen may sleep.
        assertTrue(bannerLast(activity));
        assertFalse(keptOn(activity));

        // Tearing the activity down and launching a new one shows the values come back from
        // storage, not from the old instance.
        controller.pause().stop().destroy();
        activity = Host.launch().get();
        // The new activity has its own ProgramSettings, so the old reference is replaced before
        // reading.
        settings = activity.getPreferences();
        assertEquals(2, settings.getBannerPosition());
        assertEquals(107, settings.getSearchHistorySize());
        assertFalse(settings.getKeepScreenOn() || keptOn(activity));
        assertTrue(bannerLast(activity));

        screen = open(activity, R.string.mmProgramSettings);
        assertTrue(checked(screen, R.id.psdBannerPositionBottom));
        // Reset restores 100 for the history size, keep-screen-on on and the banner at the top;
        // the store, the field, the buttons and the main screen must all show it.
        screen.findViewById(R.id.resetToDefault).performClick();
        assertEquals(100, settings.getSearchHistorySize());
        assertEquals("100", ((EditText) screen.findViewById(R.id.psdSearchHistorySize)).getText().toString());
        assertTrue(checked(screen, R.id.psdKeepScreenOn) && checked(screen, R.id.psdBannerPositionTop));
        assertTrue(keptOn(activity) && !bannerLast(activity));

        // Any other position leaves the banner out, and the next change puts it back.
        settings.setBannerPosition(0);
        // The value is set directly, without the screen, and the main screen still follows: after
        // 0 the banner view is gone from the hierarchy.
        assertEquals(null, activity.findViewById(R.id.banner));
        settings.setBannerPosition(2);
        assertTrue(bannerLast(activity));
    }

    @Test
    public void mapSettingsStoreEachControlAndTheMapAndMenusFollow() throws Exception {
        MainActivity activity = Host.launch().get();
        GoogleMap map = Host.map(activity);
        MapSettings settings = activity.getMapSettings();
        // A user position, so the tail and the user marker are on the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Tracking is started with the same drawer steps open uses, through the start/stop item.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.mmStarStop).performClick();
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        // Host.startService brings the receiver service up; the location below is simulated only
        // after it.
        Host.startService(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.2);
        fix.setLongitude(-97.15);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waiting for exactly one polyline makes sure the tail is drawn before the user marker is
        // looked up.
        Host.waitFor(() -> Host.onMap(map, "polylines").size() == 1);
        // The user marker is found by its title, the userObject string; get() fails the test if
        // none is on the map.
        Marker user = Host.<Marker>onMap(map, "markers").stream()
                .filter(m -> activity.getString(R.string.userObject).equals(m.getTitle())).findFirst().get();

        View screen = open(activity, R.string.mmMapSettings);
        // Codes 1 to 4 match GoogleMap's normal, satellite, terrain and hybrid types, and the map
        // must take each at once; normal comes last so the map ends as it began.
        for (int[] r : new int[][]{{R.id.msdMapTypeSatellite, 2}, {R.id.msdMapTypeTerrain, 3}, {R.id.msdMapTypeHybrid, 4}, {R.id.msdMapTypeNormal, 1}}) {
            radio(screen, r[0], r[1], settings::getMapType);
            assertEquals(r[1], map.getMapType());
        }
        // Route codes are 1, 2, 4 and 34; bicycle, 34, is clicked last so the icon check below
        // sees it.
        for (int[] r : new int[][]{{R.id.msdRouteTypeBus, 2}, {R.id.msdRouteTypePedestrian, 4}, {R.id.msdRouteTypeAutomobile, 1}, {R.id.msdRouteTypeBicycle, 34}})
            radio(screen, r[0], r[1], settings::getRouteType);
        // Bicycle is the code that the quick menu, the route menu and the directions request know.
        ImageView routeIcon = activity.findViewById(R.id.qmRouteType);
        // The quick menu's route icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_qm_route_bicycle, shadowOf(routeIcon.getDrawable()).getCreatedFromResId());
        assertTrue(checked(screen, R.id.msdRouteTypeBicycle));

        // Index 0 is unused so the loop's position p, 1 to 4, indexes both arrays directly.
        int[] mainIds = {0, R.id.msdMainMenuPositionTopStart, R.id.msdMainMenuPositionTopEnd, R.id.msdMainMenuPositionBottomStart, R.id.msdMainMenuPositionBottomEnd};
        int[] quickIds = {0, R.id.msdQuickMenuPositionTopStart, R.id.msdQuickMenuPositionTopEnd, R.id.msdQuickMenuPositionBottomStart, R.id.msdQuickMenuPositionBottomEnd};
        // Each pass puts both menus at the same corner; the loop ends at 4, which leaves the main
        // menu button at the bottom end corner.
        for (int p = 1; p <= 4; p++) {
            radio(screen, mainIds[p], p, settings::getMainMenuPosition);
            radio(screen, quickIds[p], p, settings::getQuickMenuPosition);
        }
        assertEquals(Gravity.BOTTOM | Gravity.END, gravity(activity.findViewById(R.id.mainMenuButton)));
        // Orientation 1 is vertical and 2 horizontal; the quick menu is left horizontal.
        radio(screen, R.id.msdQuickMenuOrientationVertical, 1, settings::getQuickMenuOrientation);
        LinearLayout quickMenu = activity.findViewById(R.id.quickMenuLayout);
        assertEquals(LinearLayout.VERTICAL, quickMenu.getOrientation());
        radio(screen, R.id.msdQuickMenuOrientationHorizontal, 2, settings::getQuickMenuOrientation);

        flip(screen, R.id.msdFixUserInCenter, settings::getFixUserInCenter);
        flip(screen, R.id.msdRotateMapByBearing, settings::getRotateMapByBearing);
        flip(screen, R.id.msdAutoHideQuickMenu, settings::getAutoHideQuickMenu);
        flip(screen, R.id.msdShowZoomControls, settings::getShowZoomControls);
        flip(screen, R.id.msdShowCompass, settings::getShowCompass);
        // Each flip returns its switch to where it started, so each single click that follows sets
        // the opposite of its start value; the expected results show auto-hide starts off and zoom
        // controls, compass and tail start on.
        flip(screen, R.id.msdShowTail, settings::getShowTail);

        // Auto-hide folds the quick menu's items; zoom controls, compass and tail go.
        screen.findViewById(R.id.msdAutoHideQuickMenu).performClick();
        assertEquals(View.GONE, routeIcon.getVisibility());
        screen.findViewById(R.id.msdShowZoomControls).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.zoomControlLayout).getVisibility());
        screen.findViewById(R.id.msdShowCompass).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.compassAndTilt).getVisibility());
        screen.findViewById(R.id.msdShowTail).performClick();
        // With the tail off no polyline is left on the map.
        assertTrue(Host.onMap(map, "polylines").isEmpty());

        // The marker row cycles through the three images, on the screen and on the map.
        ImageView image = screen.findViewById(R.id.msdUserMarkerImage);
        // Starting from index 0, each row click advances the image by one modulo 3: 0 to 1, 1 to
        // 2, 2 back to 0.
        for (int index : new int[]{1, 2, 0}) {
            // The marker's icon object is read before the click and compared by identity after, so
            // the map marker must get a new icon on each change.
            Object icon = icon(user);
            screen.findViewById(R.id.msdUserMarkerImage_).performClick();
            assertEquals(index, settings.getUserMarkerImageIndex());
            assertEquals(new int[]{R.drawable.ic_marker_user0, R.drawable.ic_marker_user1, R.drawable.ic_marker_user2}[index],
                    shadowOf(image.getDrawable()).getCreatedFromResId());
            assertNotSame(icon, icon(user));
        }

        // Reset restores route type 1, shows the zoom controls again and brings the tail back as
        // one polyline.
        screen.findViewById(R.id.resetToDefault).performClick();
        assertEquals(1, settings.getRouteType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoomControlLayout).getVisibility());
        assertEquals(1, Host.onMap(map, "polylines").size());
        assertTrue(checked(screen, R.id.msdRouteTypeAutomobile));
    }

    @Test
    public void receiverSettingsStoreEachControlAndProvidersAreOnlyEditableInActiveMode() {
        MainActivity activity = Host.launch().get();
        ReceiverSettings settings = activity.getReceiverSettings();
        View screen = open(activity, R.string.mmReceiverSettings);
        // After these flips every switch is as it started; the three number fields each end 7
        // above their starting values.
        flip(screen, R.id.rsdActiveMode, settings::getActiveMode);
        flip(screen, R.id.rsdProviderGPS, settings::getProviderGPS);
        flip(screen, R.id.rsdProviderNetwork, settings::getProviderNetwork);
        flip(screen, R.id.rsdFilterGPS, settings::getFilterGPS);
        flip(screen, R.id.rsdFilterWiFi, settings::getFilterWiFi);
        flip(screen, R.id.rsdFilterGSM, settings::getFilterGSM);
        number(screen, R.id.rsdFilterTime, settings::getFilterTimeSeconds);
        number(screen, R.id.rsdFilterDistance, settings::getFilterDistanceMeters);
        number(screen, R.id.rsdFilterAccuracy, settings::getFilterAccuracyMeters);

        View gps = screen.findViewById(R.id.rsdProviderGPS), network = screen.findViewById(R.id.rsdProviderNetwork);
        // With active mode on, both provider switches are enabled and the GPS row takes clicks.
        assertTrue(gps.isEnabled() && network.isEnabled() && screen.findViewById(R.id.rsdProviderGPS_).isClickable());
        // The active-mode row click turns active mode off, since it is on at this point; both
        // provider switches and both rows must then stop responding.
        screen.findViewById(R.id.rsdActiveMode_).performClick();
        assertFalse(settings.getActiveMode());
        assertFalse(gps.isEnabled() || network.isEnabled());
        assertFalse(screen.findViewById(R.id.rsdProviderGPS_).isClickable() || screen.findViewById(R.id.rsdProviderNetwork_).isClickable());

        // Reset turns active mode on again, re-enables the provider switches and writes distance
        // 10 to both store and field.
        screen.findViewById(R.id.resetToDefault).performClick();
        assertTrue(settings.getActiveMode() && gps.isEnabled() && network.isEnabled());
        assertEquals(10, settings.getFilterDistanceMeters());
        assertEquals("10", ((EditText) screen.findViewById(R.id.rsdFilterDistance)).getText().toString());
    }

    /**
     * The quick-menu button sits at the end of the menu that touches its corner: first when
     * vertical at a top corner or horizontal at a start corner, else last; auto-hide folds the
     * items but never the button.
     */
    @Test
    public void theQuickMenuButtonSitsAtItsCornersEndAndAutoHideKeepsIt() {
        MainActivity activity = Host.launch().get();
        MapSettings settings = activity.getMapSettings();
        LinearLayout quickMenu = activity.findViewById(R.id.quickMenuLayout);
        View button = activity.findViewById(R.id.quickMenuButton);
        // Indexed by corner 1 to 4, with index 0 unused: true where the button comes first. Corner
        // 1, top start, is first in both orientations; corner 4, bottom end, is last in both;
        // corner 2 is first only when vertical.
        boolean[] firstVertical = {false, true, true, false, false}, firstHorizontal = {false, true, false, true, false};
        int[] corners = {0, Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END, Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};
        for (int corner = 1; corner <= 4; corner++) {
            settings.setQuickMenuPosition(corner);
            assertEquals(corners[corner], gravity(quickMenu));
            settings.setQuickMenuOrientation(1);
            // The quick menu holds four children, so last means index 3.
            assertEquals(4, quickMenu.getChildCount());
            assertEquals("vertical " + corner, firstVertical[corner] ? 0 : 3, quickMenu.indexOfChild(button));
            settings.setQuickMenuOrientation(2);
            assertEquals("horizontal " + corner, firstHorizontal[corner] ? 0 : 3, quickMenu.indexOfChild(button));
        }
        // With auto-hide on, only the child that is the button stays visible.
        settings.setAutoHideQuickMenu(true);
        for (int i = 0; i < 4; i++)
            assertEquals(quickMenu.getChildAt(i) == button ? View.VISIBLE : View.GONE, quickMenu.getChildAt(i).getVisibility());
        // A setting changed while the items are out folds them again.
        button.performClick();
        // The fix-user-in-center item stands for the folded items: visible after the button click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qmFixUserInCenter).getVisibility());
        // Turning off the compass is a setting unrelated to the quick menu, yet the item must be
        // GONE again right after it.
        settings.setShowCompass(false);
        assertEquals(View.GONE, activity.findViewById(R.id.qmFixUserInCenter).getVisibility());
    }

    /**
     * Reads Marker's field named icon by reflection so the test can compare icon objects by
     * identity; setAccessible lets the read through whatever the field's access modifier.
     */
    private static Object icon(Marker marker) throws ReflectiveOperationException {
        Field field = Marker.class.getDeclaredField("icon");
        field.setAccessible(true);
        return field.get(marker);
    }
}
