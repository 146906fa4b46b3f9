/*
 * Keeps general program preferences in fields backed by the private SharedPreferences file
 * "ProgramSettings". load reads each key, falling back to the declared field defaults. Every
 * setter changes its field and then calls save, which commits all seven keys and notifies the
 * SettingsBase listeners. resetSettings clears the file and reloads, so the defaults return. load
 * must be called after construction to pick up stored values.
 */
package app.locationtracker.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class ProgramSettings extends SettingsBase {
    private boolean locationOnAtStart = false;
    private boolean locationOffAtFinish = false;
    private String programNavigator = "";
    private String programNavigatorName = "";
    private boolean keepScreenOn = true;
    private int bannerPosition = 1;
    private int searchHistorySize = 100;

    public ProgramSettings(Context context) {
        super(context);
    }

    public void load() {
        // A context-less instance used only for its field initializers, which serve as fallback
        // defaults.
        ProgramSettings settings = new ProgramSettings(null);
        SharedPreferences sp = context.getSharedPreferences("ProgramSettings", Context.MODE_PRIVATE);
        locationOnAtStart = sp.getBoolean("locationOnAtStart", settings.locationOnAtStart);
        locationOffAtFinish = sp.getBoolean("locationOffAtFinish", settings.locationOffAtFinish);
        programNavigator = sp.getString("programNavigator", settings.programNavigator);
        programNavigatorName = sp.getString("programNavigatorName", settings.programNavigatorName);
        keepScreenOn = sp.getBoolean("keepScreenOn", settings.keepScreenOn);
        bannerPosition = sp.getInt("bannerPosition", settings.bannerPosition);
        searchHistorySize = sp.getInt("searchHistorySize", settings.searchHistorySize);
        notifyListeners(this);
    }

    @SuppressLint("ApplySharedPref")
    private void save() {
        SharedPreferences sp = context.getSharedPreferences("ProgramSettings", Context.MODE_PRIVATE);
        // commit is synchronous, so the values are on disk before the listeners run.
        sp.edit()
                .putBoolean("locationOnAtStart", locationOnAtStart)
                .putBoolean("locationOffAtFinish", locationOffAtFinish)
                .putString("programNavigator", programNavigator)
                .putString("programNavigatorName", programNavigatorName)
                .putBoolean("keepScreenOn", keepScreenOn)
                .putInt("bannerPosition", bannerPosition)
                .putInt("searchHistorySize", searchHistorySize)
                .commit();
        notifyListeners(this);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void resetSettings() {
        SharedPreferences sp = context.getSharedPreferences("ProgramSettings", Context.MODE_PRIVATE);
        // After the clear, load finds no keys, so it restores the defaults and notifies listeners.
        sp.edit().clear().commit();
        load();
    }


    /* GET AND SET SETTINGS */

    public boolean getLocationOnAtStart() {
        return locationOnAtStart;
    }

    public void setLocationOnAtStart(boolean value) {
        locationOnAtStart = value;
        save();
    }

    public boolean getLocationOffAtFinish() {
        return locationOffAtFinish;
    }

    public void setLocationOffAtFinish(boolean value) {
        locationOffAtFinish = value;
        save();
    }

    public String getProgramNavigator() {
        return programNavigator;
    }

    public String getProgramNavigatorName() {
        return programNavigatorName;
    }

    /**
     * Both navigator strings change together and are written in the same commit.
     */
    public void setProgramNavigator(String programNavigator, String programNavigatorName) {
        this.programNavigator = programNavigator;
        this.programNavigatorName = programNavigatorName;
        save();
    }

    public boolean getKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean value) {
        keepScreenOn = value;
        save();
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(int value) {
        bannerPosition = value;
        save();
    }

    public int getSearchHistorySize() {
        return searchHistorySize;
    }

    /**
     * Stored as given, with no bounds check; the default is 100.
     */
    public void setSearchHistorySize(int value) {
        searchHistorySize = value;
        save();
    }
}
