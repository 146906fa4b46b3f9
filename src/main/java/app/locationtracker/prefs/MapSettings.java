/*
 * Keeps map display preferences in fields and stores them in the private SharedPreferences file
 * "MapSettings". The fields start at their declared defaults, and load replaces each one with the
 * stored value or that default. Every setter or toggle updates its fields and then has save commit
 * the whole set. load, save and therefore resetSettings end by notifying the listeners registered
 * on SettingsBase. load must run after construction, or stored values are never read.
 */
package app.locationtracker.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MapSettings extends SettingsBase {
    private boolean showZoomControls = true;
    private boolean showCompass = true;
    private int mainMenuPosition = 1;
    private int quickMenuPosition = 2;
    private int quickMenuOrientation = 2;
    private boolean autoHideQuickMenu = false;
    private int routeType = 1;
    private boolean showTail = true;
    private int mapType = 1;
    private int userMarkerImageIndex = 0;
    private boolean rotateMapByBearing = true;
    private boolean fixUserInCenter = true;


    public MapSettings(Context context) {
        super(context);
    }

    public void load() {
        // A throwaway instance with no context, used only to read the field initializers as
        // defaults, so each default is declared once.
        MapSettings settings = new MapSettings(null);
        SharedPreferences sp = context.getSharedPreferences("MapSettings", Context.MODE_PRIVATE);
        showZoomControls = sp.getBoolean("showZoomControls", settings.showZoomControls);
        showCompass = sp.getBoolean("showCompass", settings.showCompass);
        mainMenuPosition = sp.getInt("mainMenuPosition", settings.mainMenuPosition);
        quickMenuPosition = sp.getInt("quickMenuPosition", settings.quickMenuPosition);
        quickMenuOrientation = sp.getInt("quickMenuOrientation", settings.quickMenuOrientation);
        autoHideQuickMenu = sp.getBoolean("autoHideQuickMenu", settings.autoHideQuickMenu);
        routeType = sp.getInt("routeType", settings.routeType);
        showTail = sp.getBoolean("showTail", settings.showTail);
        mapType = sp.getInt("mapType", settings.mapType);
        userMarkerImageIndex = sp.getInt("userMarkerImageIndex", settings.userMarkerImageIndex);
        rotateMapByBearing = sp.getBoolean("rotateMapByBearing", settings.rotateMapByBearing);
        fixUserInCenter = sp.getBoolean("fixUserInCenter", settings.fixUserInCenter);
        // Listeners run on every load, including the one inside resetSettings.
        notifyListeners(this);
    }

    @SuppressLint("ApplySharedPref")
    private void save() {
        SharedPreferences sp = context.getSharedPreferences("MapSettings", Context.MODE_PRIVATE);
        // All twelve keys are written on each save, not only the changed one. commit writes
        // synchronously before listeners are told, which the lint suppression permits.
        sp.edit()
                .putBoolean("showZoomControls", showZoomControls)
                .putBoolean("showCompass", showCompass)
                .putInt("mainMenuPosition", mainMenuPosition)
                .putInt("quickMenuPosition", quickMenuPosition)
                .putInt("quickMenuOrientation", quickMenuOrientation)
                .putBoolean("autoHideQuickMenu", autoHideQuickMenu)
                .putInt("routeType", routeType)
                .putBoolean("showTail", showTail)
                .putInt("mapType", mapType)
                .putInt("userMarkerImageIndex", userMarkerImageIndex)
                .putBoolean("rotateMapByBearing", rotateMapByBearing)
                .putBoolean("fixUserInCenter", fixUserInCenter)
                .commit();
        notifyListeners(this);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void resetSettings() {
        SharedPreferences sp = context.getSharedPreferences("MapSettings", Context.MODE_PRIVATE);
        // Clearing removes every key, so the load that follows falls back to the field defaults
        // and notifies listeners once with them.
        sp.edit().clear().commit();
        load();
    }


    /* GET AND SET SETTINGS */

    public boolean getShowZoomControls() {
        return showZoomControls;
    }

    /**
     * Each setter stores its value without checks and saves at once, so one call means one commit
     * and one round of listener calls.
     */
    public void setShowZoomControls(boolean value) {
        showZoomControls = value;
        save();
    }

    public boolean getShowCompass() {
        return showCompass;
    }

    public void setShowCompass(boolean value) {
        showCompass = value;
        save();
    }

    public int getMainMenuPosition() {
        return mainMenuPosition;
    }

    public void setMainMenuPosition(int value) {
        mainMenuPosition = value;
        save();
    }

    public int getQuickMenuPosition() {
        return quickMenuPosition;
    }

    public void setQuickMenuPosition(int value) {
        quickMenuPosition = value;
        save();
    }

    public int getQuickMenuOrientation() {
        return quickMenuOrientation;
    }

    public void setQuickMenuOrientation(int value) {
        quickMenuOrientation = value;
        save();
    }

    public boolean getAutoHideQuickMenu() {
        return autoHideQuickMenu;
    }

    public void setAutoHideQuickMenu(boolean value) {
        autoHideQuickMenu = value;
        save();
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int value) {
        routeType = value;
        save();
    }

    public boolean getShowTail() {
        return showTail;
    }

    public void setShowTail(boolean value) {
        showTail = value;
        save();
    }

    /**
     * Flips the flag and saves; a second call restores the original value.
     */
    public void toggleShowTail() {
        showTail = !showTail;
        save();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        save();
    }

    public int getUserMarkerImageIndex() {
        return userMarkerImageIndex;
    }

    public void setUserMarkerImageIndex(int index) {
        this.userMarkerImageIndex = index;
        save();
    }

    public boolean getRotateMapByBearing() {
        return rotateMapByBearing;
    }

    public void setRotateMapByBearing(boolean value) {
        rotateMapByBearing = value;
        save();
    }

    public void toggleRotateMapByBearing() {
        rotateMapByBearing = !rotateMapByBearing;
        save();
    }

    public boolean getFixUserInCenter() {
        return fixUserInCenter;
    }

    public void setFixUserInCenter(boolean value) {
        fixUserInCenter = value;
        save();
    }

    /**
     * Also copies the new value into rotateMapByBearing. Turning centering off turns rotation off,
     * turning it on turns rotation on, and both go out in a single save.
     */
    public void toggleFixUserInCenter() {
        fixUserInCenter = !fixUserInCenter;
        rotateMapByBearing = fixUserInCenter;
        save();
    }
}
