/*
 * Runs the main screen. onCreate opens the database, initializes the model types, starts the ad
 * banner and loads the three settings objects on a background task. Only after that, back on the
 * UI thread, does it bind the location receiver, the map controller and the main menu. Click
 * listeners in this package forward each button to one package-private action method here; those
 * methods check mapReady before touching the map and open most dialogs after the drawer closes.
 * The ready and resumePending flags let pause and resume detach and reattach receiver listeners
 * only after setup, and back presses run the newest registered back action before the activity
 * finishes.
 */
package app.locationtracker.gui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Completion;
import vvv.locationtracker.listener.Converter;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.model.Trip;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.database.DataProvider;
import app.locationtracker.prefs.MapSettings;
import app.locationtracker.prefs.ProgramSettings;
import app.locationtracker.prefs.ReceiverSettings;
import vvv.locationtracker.gui.dialog.GeocodeInfoDialog;
import vvv.locationtracker.gui.dialog.MessageDialog;
import vvv.locationtracker.gui.dialog.MovementsPeriodDialog;
import vvv.locationtracker.gui.dialog.SearchDialog;
import vvv.locationtracker.gui.dialog.TextDialog;
import vvv.locationtracker.gui.dialog.TimedMessageDialog;
import app.locationtracker.gui.fragments.HtmlDocFragment;
import app.locationtracker.gui.fragments.MapSettingsFragment;
import app.locationtracker.gui.fragments.ProgramSettingsFragment;
import app.locationtracker.gui.fragments.ReceiverSettingsFragment;
import vvv.locationtracker.gui.list.PointListFragment;
import vvv.locationtracker.gui.list.RouteListFragment;
import vvv.locationtracker.gui.list.TrackListFragment;
import app.locationtracker.gui.popup.IntMenuPopup;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.maps.GeocodeRequest;
import vvv.locationtracker.maps.TrackSearch;
import app.locationtracker.receiver.ReceiverConnection;
import vvv.locationtracker.util.AppUtils;

/**
 * Точка входа в приложение.
 */
public class MainActivity extends FragmentActivity implements Converter {

    /**
     * Set only at the end of initServices, after the background settings load. Until then onPause
     * and onResume leave the receiver and the menu alone, and it stays false when the database
     * fails to open.
     */
    private boolean ready;
    /**
     * Set by onPause once ready, so onResume refreshes only after a real pause; the first onResume
     * after creation skips the refresh.
     */
    private boolean resumePending;
    /**
     * Turns true only when the map initialization callback fires. Every use of mapController
     * checks it first.
     */
    private boolean mapReady;
    /**
     * Time of the last direct permission request, made without a rationale. A denial that returns
     * less than 500 ms after it leads to the offer to open the app's settings page.
     */
    private long permissionRequestTime;

    /**
     * Null when DataProvider.open fails. onCreate then skips model setup and service startup, and
     * onDestroy skips all teardown.
     */
    private DataProvider database;
    /**
     * Back-press handlers, newest at index 0, because registerBackAction inserts at the front.
     */
    private ArrayList<Completion> backStack;
    /**
     * Non-null while a movement search runs; processMovement refuses to start a second one until
     * the search callback clears it.
     */
    private BackgroundTask processingTask;

    private ProgramSettings preferences;
    private MapSettings mapSettings;
    private ReceiverSettings receiverSettings;
    private ReceiverConnection locationReceiver;
    private MapController mapController;
    /**
     * Created in onCreate but initialized only in initServices, so its drawer methods are meant
     * for use once ready is true.
     */
    private MainMenuController mainMenu;

    public ProgramSettings getPreferences() {
        return preferences;
    }
    public MapSettings getMapSettings() {
        return mapSettings;
    }
    public ReceiverSettings getReceiverSettings() {
        return receiverSettings;
    }
    public ReceiverConnection getLocationReceiver() {
        return locationReceiver;
    }
    public MapController getMapController() {
        return mapController;
    }

    /**
     * If the receiver connection is not bound, this goes through requestLocationPermission. That
     * method toggles at once when permission is already held, or later when the permission result
     * grants it.
     */
    void toggleTracking(View control) {
        mainMenu.closeDrawerQuietly();
        if (locationReceiver.isBound())
            locationReceiver.toggle();
        else
            requestLocationPermission();
    }

    /**
     * The list fragment is created only after the drawer has closed, and it gets a null map
     * controller while the map is not ready; the track and route lists below follow the same rule.
     */
    void showPointList(View control) {
        mainMenu.closeDrawer(action -> new PointListFragment().show(this, mapReady ? mapController : null));
    }

    void showTrackList(View control) {
        // The track list also receives the receiver's current track id.
        mainMenu.closeDrawer(action -> new TrackListFragment().show(this, locationReceiver.getTrackId(), mapReady ? mapController : null));
    }

    void showRouteList(View control) {
        mainMenu.closeDrawer(action -> new RouteListFragment().show(this, mapReady ? mapController : null));
    }

    /**
     * Runs at most one movement search at a time: it asks for a period, closes the drawer, then
     * starts TrackSearch and keeps the returned task. A click while a search runs only shows a
     * short timed message.
     */
    void processMovement(View control) {
        if (mapReady) {
            if (processingTask == null)
                new MovementsPeriodDialog().show(this, period -> mainMenu.closeDrawer(action -> processingTask = new TrackSearch().search(this, mapController, period, count -> {
                    // Cleared before the result is reported, so the next click can start a new
                    // search. A count of zero or less gets the no-tracks message instead of the
                    // count.
                    processingTask = null;
                    if (count > 0)
                        new MessageDialog().show(this, count + " " + getString(R.string.movementTracks));
                    else
                        new MessageDialog().showMessageId(this, R.string.movementWOTracks);
                })));
            else
                new TimedMessageDialog().showResource(this, R.string.alreadyProcessing);
        } else
            showMapNotReady();
    }

    /**
     * The search dialog has two paths. A name is geocoded and the result always appears in an info
     * dialog, but it is drawn on the map only when the map is ready and the status equals 1.
     * Entered coordinates go straight to the map when it is ready and are dropped otherwise.
     */
    void showSearch(View control) {
        mainMenu.closeDrawerQuietly();
        new SearchDialog().show(this, preferences.getSearchHistorySize(),
                name -> new GeocodeRequest().geocodeAddress(this, name, geocode -> {
                    new GeocodeInfoDialog().show(this, geocode);
                    if (mapReady && geocode.status == 1)
                        mapController.showGeocodeResult(geocode);
                }),
                coords -> {
                    if (mapReady)
                        mapController.showCoordinates(coords);
                });
    }

    /**
     * Menu items are matched by their string resource ids. The four map types store 1 to 4 in list
     * order, and the last item clears the map instead of changing the type.
     */
    void showMapTypeMenu(View control) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.msdMapTypeNormal);
        items.add(R.string.msdMapTypeSatellite);
        items.add(R.string.msdMapTypeTerrain);
        items.add(R.string.msdMapTypeHybrid);
        items.add(R.string.mmClearMap);
        IntMenuPopup menu = new IntMenuPopup();
        menu.showMenu(this, control, items, itemId -> {
            mainMenu.closeDrawerQuietly();
            if (itemId == R.string.msdMapTypeNormal)
                mapSettings.setMapType(1);
            else
                if (itemId == R.string.msdMapTypeSatellite)
                    mapSettings.setMapType(2);
                else
                    if (itemId == R.string.msdMapTypeTerrain)
                        mapSettings.setMapType(3);
                    else
                        if (itemId == R.string.msdMapTypeHybrid)
                            mapSettings.setMapType(4);
                        else
                            if (itemId == R.string.mmClearMap) {
                                if (mapReady)
                                    mapController.clearAll();
                            }
        });
        // Disables the item for the stored type so the current choice cannot be picked again; a
        // stored value outside 1 to 4 leaves every item enabled.
        int type = mapSettings.getMapType();
        if (type == 1)
            menu.findItemView(R.string.msdMapTypeNormal).setEnabled(false);
        else
            if (type == 2)
                menu.findItemView(R.string.msdMapTypeSatellite).setEnabled(false);
            else
                if (type == 3)
                    menu.findItemView(R.string.msdMapTypeTerrain).setEnabled(false);
                else
                    if (type == 4)
                        menu.findItemView(R.string.msdMapTypeHybrid).setEnabled(false);
    }

    /**
     * Launches the saved navigator package. If that package has no launch intent, an app picker
     * opens with request code 1, and onActivityResult then saves the choice and launches it.
     */
    void openNavigator(View control) {
        String packageName = preferences.getProgramNavigator();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
            startActivity(intent);
        else
            startActivityForResult(AppUtils.pickAppIntent(getString(R.string.maSelectNavigatorTitle)), 1);
        mainMenu.closeDrawerQuietly();
    }

    /**
     * Each choice opens its settings fragment only after the drawer has closed, and passes the
     * settings instance this activity holds.
     */
    void showSettingsMenu(View control) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmProgramSettings);
        items.add(R.string.mmMapSettings);
        items.add(R.string.mmReceiverSettings);
        new IntMenuPopup().showMenu(this, control, items, item -> mainMenu.closeDrawer(action -> {
            if (item == R.string.mmProgramSettings)
                new ProgramSettingsFragment().show(this, preferences);
            else
            if (item == R.string.mmMapSettings)
                new MapSettingsFragment().show(this, mapSettings);
            else
            if (item == R.string.mmReceiverSettings)
                new ReceiverSettingsFragment().show(this, receiverSettings);
        }));
    }

    /**
     * Each of the three document items loads an HTML file from the app's assets, with the file
     * name taken from a string resource; the recommend item shares the package name as text.
     */
    void showHelpMenu(View control) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.mmAboutProgram);
        items.add(R.string.mmTermsOfService);
        items.add(R.string.mmPrivacyPolicy);
        items.add(R.string.mmRecommend);
        new IntMenuPopup().showMenu(this, control, items, item -> mainMenu.closeDrawer(action -> {
            if (item == R.string.mmAboutProgram)
                new HtmlDocFragment().show(this, R.string.aboutProgramTitle,
                        "file:///android_asset/" + getString(R.string.aboutProgramFile));
            else
            if (item == R.string.mmTermsOfService)
                new HtmlDocFragment().show(this, R.string.termsOfServiceTitle,
                        "file:///android_asset/" + getString(R.string.termsOfServiceFile));
            else
            if (item == R.string.mmPrivacyPolicy)
                new HtmlDocFragment().show(this, R.string.privacyPolicyTitle,
                        "file:///android_asset/" + getString(R.string.privacyPolicyFile));
            else
            if (item == R.string.mmRecommend)
                AppUtils.shareText(this, getString(R.string.recommendProgramTitle), getPackageName());
        }));
    }

    /**
     * Finishes directly and skips any registered back actions.
     */
    void closeApp(View control) {
        finish();
    }

    /**
     * Works like the map type menu, but the stored codes are 1, 2, 34 and 4, and after a pick it
     * hides the quick menu instead of closing the drawer.
     */
    void showRouteTypeMenu(View control) {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.msdRouteTypeAutomobile);
        items.add(R.string.msdRouteTypeBus);
        items.add(R.string.msdRouteTypeBicycle);
        items.add(R.string.msdRouteTypePedestrian);
        IntMenuPopup menu = new IntMenuPopup();
        menu.showMenu(this, control, items, id -> {
            if (id == R.string.msdRouteTypeAutomobile)
                mapSettings.setRouteType(1);
            else
                if (id == R.string.msdRouteTypeBus)
                    mapSettings.setRouteType(2);
                else
                    if (id == R.string.msdRouteTypeBicycle)
                        mapSettings.setRouteType(34);
                    else
                        if (id == R.string.msdRouteTypePedestrian)
                            mapSettings.setRouteType(4);
            mainMenu.hideQuickMenuIfVisible();
        });
        // This check must use the same codes as the setter above, 34 included for the bicycle
        // item, or the current type is never disabled.
        int type = mapSettings.getRouteType();
        if (type == 1)
            menu.findItemView(R.string.msdRouteTypeAutomobile).setEnabled(false);
        else
            if (type == 2)
                menu.findItemView(R.string.msdRouteTypeBus).setEnabled(false);
            else
                if (type == 34)
                    menu.findItemView(R.string.msdRouteTypeBicycle).setEnabled(false);
                else
                    if (type == 4)
                        menu.findItemView(R.string.msdRouteTypePedestrian).setEnabled(false);
    }

    /**
     * Hides the quick menu first; this works whether or not the map is ready, as does the bearing
     * toggle below.
     */
    void toggleFixUserInCenter(View control) {
        mainMenu.hideQuickMenuIfVisible();
        mapSettings.toggleFixUserInCenter();
    }

    void toggleRotateMapByBearing(View control) {
        mainMenu.hideQuickMenuIfVisible();
        mapSettings.toggleRotateMapByBearing();
    }

    /**
     * Like the three methods after it, this needs the map: before the map callback fires it shows
     * the map-not-ready message instead.
     */
    void zoomIn(View control) {
        if (mapReady)
            mapController.zoomIn();
        else
            showMapNotReady();
    }

    void zoomOut(View control) {
        if (mapReady)
            mapController.zoomOut();
        else
            showMapNotReady();
    }

    void resetBearing(View control) {
        if (mapReady)
            mapController.resetBearing();
        else
            showMapNotReady();
    }

    void toggleTilt(View control) {
        if (mapReady)
            mapController.toggleTilt();
        else
            showMapNotReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears BackgroundTask's shared state before this instance starts its own settings task.
        BackgroundTask.clearAll();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every flag and field is reset at creation, so nothing depends on earlier state of the
        // object.
        mapReady = false;
        resumePending = false;
        ready = false;
        processingTask = null;
        backStack = new ArrayList<>();
        preferences = new ProgramSettings(this);
        mapSettings = new MapSettings(this);
        receiverSettings = new ReceiverSettings(this);
        locationReceiver = new ReceiverConnection();
        mapController = new MapController();
        mainMenu = new MainMenuController();
        database = DataProvider.open(this);
        // If the database failed to open, an error message is posted one second later and no
        // services start, so ready stays false and the lifecycle methods below do nothing.
        if (database != null) {
            Trip.init(database);
            Zone.init(database);
            Spot.init(database);
            Track.init(database);
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = findViewById(R.id.banner);
            adView.loadAd(adRequest);
            // Settings load off the UI thread. initServices runs on the UI thread only if the task
            // was not cancelled, so the receiver binding and the map read loaded values.
            new BackgroundTask(result -> {
                preferences.load();
                mapSettings.load();
                receiverSettings.load();
                if (!result.cancelled)
                    runOnUiThread(() -> initServices());
            }).start();
        } else
            new Handler().postDelayed(() -> new MessageDialog().showMessageId(this, R.string.dataOpenError), 1000);
    }

    /**
     * The receiver starts location at once only if the start-with-location setting is on and
     * permission is held. The map callback sets mapReady later, so ready can be true while
     * mapReady is still false.
     */
    private void initServices() {
        locationReceiver.bind(this, preferences.getLocationOnAtStart() && hasLocationPermission());
        mapController.initialize(this, map -> mapReady = true);
        mainMenu.initialize(this);
        ready = true;
    }

    /**
     * Adds nothing to the default handling, and the new intent is not stored.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (database != null) {
            // Waits up to 5000 ms for background tasks before the receiver, the map state and the
            // database are torn down.
            BackgroundTask.awaitAll(5000);
            locationReceiver.unbind(preferences.getLocationOffAtFinish());
            // Map state is saved only if the map became ready during this instance.
            if (mapReady)
                mapController.saveState();
            backStack = null;
            preferences = null;
            mapSettings = null;
            receiverSettings = null;
            locationReceiver = null;
            mapController = null;
            mainMenu = null;
            // The database is released last, after everything that could use it has been dropped.
            database.release(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only after a pause that happened once ready; the map part also waits for
        // mapReady.
        if (resumePending && ready) {
            resumePending = false;
            locationReceiver.attachListeners();
            mainMenu.refresh();
            if (mapReady)
                mapController.refreshState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before setup there are no listeners to detach, so a pause then leaves resumePending
        // false.
        if (ready) {
            resumePending = true;
            locationReceiver.detachListeners();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs only the newest action and does not remove it, so it runs again on each press until
        // unregisterBackAction drops it.
        if (backStack.size() > 0)
            backStack.get(0).onDone();
        else
            finish();
    }

    @Override
    public Completion registerBackAction(Completion action) {
        // Inserting at index 0 makes the latest registration win. Registering the same action
        // twice adds two entries.
        backStack.add(0, action);
        return action;
    }

    @Override
    public void unregisterBackAction(Completion action) {
        // ArrayList.remove drops only the first equal entry: an action registered twice needs two
        // calls, and an unknown action is ignored.
        backStack.remove(action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the navigator picker from openNavigator. A resolved choice is saved as a pair
        // of strings and launched with the returned intent, and a null resolution does nothing.
        if (requestCode == 1) {
            String[] app = AppUtils.resolveApp(this, resultCode, data);
            if (app != null) {
                preferences.setProgramNavigator(app[0], app[1]);
                startActivity(data);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int id, String[] permissions, int[] grantResults) {
        // Code 1 matches both requestPermissions calls. On a denial, the settings offer appears
        // only if the answer came under 500 ms after a direct request: a request at T answered at
        // T+200 shows it, while one answered at T+3000 does not. Requests made through the
        // rationale dialog do not update the time.
        if (id == 1) {
            if (hasLocationPermission())
                locationReceiver.toggle();
            else
                if (System.currentTimeMillis() - permissionRequestTime < 500)
                    new TextDialog().showText(this, getString(R.string.permissionLocationText) + "\n" + getString(R.string.openSettingsForGrantPermissions),
                            getString(R.string.openCaps),
                            unused -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()))));
        }
    }

    private boolean hasLocationPermission() {
        // Below Android M there are no runtime permissions, so the check passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * There are three paths: toggle if permission is already granted; show the rationale dialog,
     * whose button makes the request; or request directly and record the time for the quick-denial
     * check.
     */
    private void requestLocationPermission() {
        if (hasLocationPermission())
            locationReceiver.toggle();
        else
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                new TextDialog().showTextResource(this, R.string.permissionLocationText, R.string.allowCaps,
                        unused -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1));
            else {
                permissionRequestTime = System.currentTimeMillis();
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
    }

    private void showMapNotReady() {
        new MessageDialog().showMessageId(this, R.string.mapNotReady);
    }
}
