/*
 * Wires the drawer, quick menu, zoom and compass views of the main activity to click listeners,
 * then keeps their look in step with program settings, map settings, tracking state and map
 * bearing. initialize must run first. It looks up every view into the fields that all other
 * methods use, registers change listeners on the settings objects, the location receiver and the
 * map controller, and applies the current state once. closeDrawer leaves a one-shot completion in
 * pendingCallback, which the drawer listener runs once the drawer has actually closed. Quick menu
 * items are shown or hidden in place, and auto-hiding depends on a flag taken from map settings.
 */
package app.locationtracker.gui.activities;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.listener.Completion;
import app.locationtracker.prefs.MapSettings;
import app.locationtracker.prefs.ProgramSettings;
import app.locationtracker.prefs.SettingsBase;
import vvv.locationtracker.gui.dialog.MessageDialog;

/**
 * Main menu drawer and quick menu buttons
 */
public class MainMenuController {

    /**
     * Set only by initialize, and every other method dereferences it or the view fields, so none
     * of them may be called before initialize.
     */
    private MainActivity activity;
    private View bannerView; // Banner
    /**
     * Captured once at initialize, before any removal, because once updateProgramState detaches
     * the banner its getParent() no longer leads back to this layout.
     */
    private LinearLayout bannerParent; // Layout that the banner moves in
    private View menuButton; // Main menu ("hamburger") button
    private DrawerLayout drawer; // Views of main menu
    private TextView starStopName, navigatorName; // Name of start/stop and navigator menu items
    private View quickMenuButton; // Quick menu button
    private LinearLayout quickMenu; // Quick menu
    private AppCompatImageButton routeTypeButton; // Type of route
    private AppCompatImageButton fixCenterButton; // Fix user position in center button
    private AppCompatImageButton rotateButton; // Rotate map by bearing button
    private View compassAndTilt, compassImage; // Compass
    /**
     * Holds at most one completion. A second closeDrawer call while the drawer is still open
     * replaces the first, and the first then never runs.
     */
    private Callback<Void> pendingCallback = null; // Completion to run after closing drawer
    /**
     * Set from map settings in updateMapState; while false, hideQuickMenuIfVisible does nothing.
     */
    private boolean autoHideQuickMenu = false; // Auto hiding of quick menu

    /*
     * Initialize controller and add it to activity
     */
    void initialize(MainActivity activity) {
        this.activity = activity;
        bannerView = activity.findViewById(R.id.banner);
        bannerParent = (LinearLayout)bannerView.getParent();
        menuButton = activity.findViewById(R.id.mainMenuButton);
        drawer = (DrawerLayout)activity.findViewById(R.id.drawerLayout);
        starStopName = (TextView)activity.findViewById(R.id.mmStarStopName);
        navigatorName = (TextView)activity.findViewById(R.id.mmNavigatorName);
        quickMenuButton = activity.findViewById(R.id.quickMenuButton);
        quickMenu = (LinearLayout)activity.findViewById(R.id.quickMenuLayout);
        routeTypeButton = (AppCompatImageButton)activity.findViewById(R.id.qmRouteType);
        fixCenterButton = (AppCompatImageButton)activity.findViewById(R.id.qmFixUserInCenter);
        rotateButton = (AppCompatImageButton)activity.findViewById(R.id.qmRotateMapByBearing);
        compassAndTilt = activity.findViewById(R.id.compassAndTilt);
        compassImage = activity.findViewById(R.id.compassImage);
        // Toggles the drawer on the start edge, so the same button both opens and closes it.
        menuButton.setOnClickListener(view -> {
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                drawer.openDrawer(GravityCompat.START);
        });
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Keeps the handle returned by registerBackAction so that exactly this entry can be
            // unregistered when the drawer closes.
            private Completion backAction;
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // While the drawer is open, Back closes the drawer instead of doing the activity's
                // usual back handling.
                backAction = activity.registerBackAction(() -> drawer.closeDrawer(GravityCompat.START));
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activity.unregisterBackAction(backAction);
                // Runs the stored completion only after the close has finished, not when it was
                // requested.
                if (pendingCallback != null) {
                    pendingCallback.onResult(null);
                    // Cleared after running, so a later close by swipe or Back does not run it
                    // again.
                    pendingCallback = null;
                }
            }
        });
        // Start/stop tracking
        activity.findViewById(R.id.mmStarStop).setOnClickListener(ActivityClickListener.create(activity));
        // Points
        activity.findViewById(R.id.mmPoints).setOnClickListener(ShowTrackDialogClickListener.create(activity));
        // Tracks
        activity.findViewById(R.id.mmTracks).setOnClickListener(ShowLocationDialogClickListener.create(activity));
        // Routes
        activity.findViewById(R.id.mmRoutes).setOnClickListener(ShowDataDialogClickListener.create(activity));
        // Movements
        activity.findViewById(R.id.mmMovements).setOnClickListener(ProcessMovementClickListener.create(activity));
        // Search
        activity.findViewById(R.id.mmSearch).setOnClickListener(ImportTracksClickListener.create(activity));
        // Map type
        activity.findViewById(R.id.mmMap).setOnClickListener(MapTypeClickListener.create(activity));
        // Navigator settings
        activity.findViewById(R.id.mmNavigator).setOnClickListener(NavigatorClickListener.create(activity));
        // Settings
        activity.findViewById(R.id.mmSettings).setOnClickListener(SettingsClickListener.create(activity));
        // About
        activity.findViewById(R.id.mmAbout).setOnClickListener(MainActionClickListener.create(activity));
        // Exit
        activity.findViewById(R.id.mmExit).setOnClickListener(MainSecondaryClickListener.create(activity));
        // Quick menu
        quickMenuButton.setOnClickListener((view) -> toggleQuickMenuItems(view));
        // Route type in quick menu
        routeTypeButton.setOnClickListener(RouteTypeClickListener.create(activity));
        // Fix user position in center in quick menu
        fixCenterButton.setOnClickListener(ZoomInClickListener.create(activity));
        // Rotate map by bearing in quick menu
        rotateButton.setOnClickListener(ZoomOutClickListener.create(activity));
        // Zoom in
        activity.findViewById(R.id.zoomInc).setOnClickListener(StartRecordingClickListener.create(activity));
        // Zoom out
        activity.findViewById(R.id.zoomDec).setOnClickListener(PauseRecordingClickListener.create(activity));
        // Compass
        activity.findViewById(R.id.compass).setOnClickListener(ResumeRecordingClickListener.create(activity));
        // Tilt
        activity.findViewById(R.id.tilt).setOnClickListener(StopRecordingClickListener.create(activity));
        // Each settings or state change reapplies the matching view state, and bearing changes
        // from the map rotate the compass image.
        activity.getPreferences().addListener(this::updateProgramState);
        activity.getMapSettings().addListener(this::updateMapState);
        activity.getLocationReceiver().addStateListener(this::updateStartStopLabel);
        activity.getMapController().setBearingListener(this::setCompassRotation);
        // Applies the current values once so the views match the present state before any change
        // notification arrives.
        updateProgramState(activity.getPreferences());
        updateMapState(activity.getMapSettings());
        updateStartStopLabel(activity.getLocationReceiver().getTrackingState());
    }

    /*
     * Close drawer and run completion when it will be closed
     */
    void closeDrawer(Callback<Void> completion) {
        // If the drawer is open, the completion waits in pendingCallback until onDrawerClosed; if
        // it is already closed, a non-null completion runs at once. A null completion is stored or
        // skipped, so nothing runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            pendingCallback = completion;
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (completion != null)
            completion.onResult(null);
    }

    /*
     * Just close drawer without calling completion
     */
    void closeDrawerQuietly() {
        // Passes null, which closes an open drawer and leaves pendingCallback null, so the close
        // runs no callback.
        closeDrawer(null);
    }

    void hideQuickMenuIfVisible() {
        // The visibility of the child at index 1 stands for the state of all items, and toggling
        // flips every item, so visible items become hidden.
        if (autoHideQuickMenu && quickMenu.getChildAt(1).getVisibility() == View.VISIBLE)
            toggleQuickMenuItems(null);
    }

    /*
     * Update tracking state
     */
    void refresh() {
        // Re-reads the tracking state directly instead of waiting for a state listener call.
        updateStartStopLabel(activity.getLocationReceiver().getTrackingState());
    }

    /*
     * Apply program settings: keep screen on, banner position and navigator name
     */
    private void updateProgramState(SettingsBase settings) {
        // Prevent display from sleeping if it is a setting
        ProgramSettings programSettings = (ProgramSettings)settings;
        if (programSettings.getKeepScreenOn())
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set banner position
        // Removing first avoids adding a view that still has a parent. Positions other than 1 and
        // 2 leave the banner detached.
        bannerParent.removeView(bannerView);
        // Position 1 inserts the banner as the first child and position 2 appends it as the last.
        if (programSettings.getBannerPosition() == 1)
            bannerParent.addView(bannerView, 0);
        else if (programSettings.getBannerPosition() == 2)
            bannerParent.addView(bannerView);
        String customName = programSettings.getProgramNavigatorName();
        // An empty custom name falls back to the default menu string; the code expects
        // getProgramNavigatorName to return non-null.
        navigatorName.setText((customName.length() > 0) ? customName : activity.getString(R.string.mmNavigator));
    }

    /*
     * Update settings of quick menu appearance
     */
    private void updateMapState(SettingsBase settings) {
        // The cast assumes this method is only registered on, and called with, MapSettings.
        MapSettings mapSettings = (MapSettings)settings;
        setGravity(menuButton, mapSettings.getMainMenuPosition());
        int orientation = mapSettings.getQuickMenuOrientation();
        // Only value 1 gives a vertical menu; every other value, including 2, gives a horizontal
        // one.
        quickMenu.setOrientation((orientation == 1) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The button is removed and re-added so its index can change with the menu's position and
        // orientation.
        quickMenu.removeView(quickMenuButton);
        int menuPosition = mapSettings.getQuickMenuPosition();
        // The button goes first when the menu sits on the start side and orientation is 2, or at
        // the top and orientation is 1. For example, position 4 with orientation 1 appends it,
        // placing it at the bottom next to the corner. Orientation values other than 1 or 2 always
        // append.
        if ((menuPosition == 1 || menuPosition == 3) && mapSettings.getQuickMenuOrientation() == 2 ||
            (menuPosition == 1 || menuPosition == 2) && mapSettings.getQuickMenuOrientation() == 1)
            quickMenu.addView(quickMenuButton, 0);
        else
            quickMenu.addView(quickMenuButton);
        setGravity(quickMenu, menuPosition);
        autoHideQuickMenu = mapSettings.getAutoHideQuickMenu();
        // Applies the flag right away, so turning auto-hide on collapses quick menu items that are
        // currently shown.
        hideQuickMenuIfVisible();
        int routeType = mapSettings.getRouteType();
        // Route type values with no matching branch leave the current icon unchanged.
        if (routeType == 1)
            routeTypeButton.setImageResource(R.drawable.ic_qm_route_car);
        else if (routeType == 2)
            routeTypeButton.setImageResource(R.drawable.ic_qm_route_bus);
        else if (routeType == 34)
            routeTypeButton.setImageResource(R.drawable.ic_qm_route_bicycle);
        else if (routeType == 4)
            routeTypeButton.setImageResource(R.drawable.ic_qm_route_pedestrian);
        fixCenterButton.setImageResource(mapSettings.getFixUserInCenter() ?
                R.drawable.ic_qm_fix_in_center_on : R.drawable.ic_qm_fix_in_center_off);
        rotateButton.setImageResource(mapSettings.getRotateMapByBearing() ?
                R.drawable.ic_qm_rotation_on : R.drawable.ic_qm_rotation_off);
        // GONE rather than INVISIBLE, so hidden controls take up no layout space.
        activity.findViewById(R.id.zoomControlLayout).setVisibility(
                (mapSettings.getShowZoomControls()) ? View.VISIBLE : View.GONE);
        compassAndTilt.setVisibility(
                (mapSettings.getShowCompass()) ? View.VISIBLE : View.GONE);
    }

    /*
     * Update start/stop label
     */
    private void updateStartStopLabel(int trackStatus) {
        // Status 2 shows the start label and 1 the stop label. Status 3 shows a message and leaves
        // the label as it was, and any other value does nothing.
        if (trackStatus == 2)
            starStopName.setText(R.string.mmStartTracking);
        else if (trackStatus == 1)
            starStopName.setText(R.string.mmStopTracking);
        else if (trackStatus == 3)
            new MessageDialog().showMessageId(activity, R.string.defineLocationImpossible);
    }

    /*
     * Set gravity of view
     */
    private void setGravity(final View view, int position) {
        // Positions outside 1 to 4 leave NO_GRAVITY.
        int gravity = Gravity.NO_GRAVITY;
        if (position == 1)
            gravity = Gravity.TOP | Gravity.START;
        else if (position == 2)
            gravity = Gravity.TOP | Gravity.END;
        else if (position == 3)
            gravity = Gravity.BOTTOM | Gravity.START;
        else if (position == 4)
            gravity = Gravity.BOTTOM | Gravity.END;
        // The cast requires the view's parent to be a FrameLayout. Calling setLayoutParams with
        // the changed object applies the new gravity.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
        lp.gravity = gravity;
        view.setLayoutParams(lp);
    }

    /*
     * Hide/show all buttons of quick menu
     */
    private void toggleQuickMenuItems(View view) {
        // Each item except the toggle button flips independently, so items that start out of step
        // stay out of step. The view argument is not used, which is why callers may pass null.
        for (int i = 0; i < quickMenu.getChildCount(); i++) {
            View child = quickMenu.getChildAt(i);
            if (child != quickMenuButton) {
                if (child.getVisibility() == View.VISIBLE)
                    child.setVisibility(View.GONE);
                else
                    child.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * Rotate compass with bearing
     */
    private void setCompassRotation(float bearing) {
        // The image is turned opposite to the map: at a bearing of 30 it rotates by -30.
        compassImage.setRotation(-bearing);
    }
}
