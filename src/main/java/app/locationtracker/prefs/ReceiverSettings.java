/*
 * Keeps the provider and filter preferences in fields backed by the private SharedPreferences file
 * "ReceiverSettings". load fills each field from its stored key, falling back to the declared
 * initializer. Each setter updates one field and calls save, which commits all nine keys and then
 * notifies the listeners held by SettingsBase. resetSettings clears the file and reloads,
 * restoring the defaults. load must run after construction for stored values to take effect.
 */
package app.locationtracker.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class ReceiverSettings extends SettingsBase {
    private boolean activeMode = true;
    private boolean providerGPS = true;
    private boolean providerNetwork = false;
    private boolean filterGPS = true;
    private boolean filterWiFi = true;
    private boolean filterGSM = true;
    private int filterTimeSeconds = 0;
    private int filterDistanceMeters = 10;
    private int filterAccuracyMeters = 50;

    public ReceiverSettings(Context context) {
        super(context);
    }

    public void load() {
        // A context-less instance whose field initializers act as the fallback defaults, so each
        // default is declared only once.
        ReceiverSettings settings = new ReceiverSettings(null);
        SharedPreferences sp = context.getSharedPreferences("ReceiverSettings", Context.MODE_PRIVATE);
        activeMode = sp.getBoolean("activeMode", settings.activeMode);
        providerGPS = sp.getBoolean("providerGPS", settings.providerGPS);
        providerNetwork = sp.getBoolean("providerNetwork", settings.providerNetwork);
        filterGPS = sp.getBoolean("filterGPS", settings.filterGPS);
        filterWiFi = sp.getBoolean("filterWiFi", settings.filterWiFi);
        filterGSM = sp.getBoolean("filterGSM", settings.filterGSM);
        filterTimeSeconds = sp.getInt("filterTimeSeconds", settings.filterTimeSeconds);
        filterDistanceMeters = sp.getInt("filterDistanceMeters", settings.filterDistanceMeters);
        filterAccuracyMeters = sp.getInt("filterAccuracyMeters", settings.filterAccuracyMeters);
        notifyListeners(this);
    }

    @SuppressLint("ApplySharedPref")
    private void save() {
        SharedPreferences sp = context.getSharedPreferences("ReceiverSettings", Context.MODE_PRIVATE);
        // Writes all nine keys on every save. The synchronous commit finishes before the listeners
        // are notified.
        sp.edit()
                .putBoolean("activeMode", activeMode)
                .putBoolean("providerGPS", providerGPS)
                .putBoolean("providerNetwork", providerNetwork)
                .putBoolean("filterGPS", filterGPS)
                .putBoolean("filterWiFi", filterWiFi)
                .putBoolean("filterGSM", filterGSM)
                .putInt("filterTimeSeconds", filterTimeSeconds)
                .putInt("filterDistanceMeters", filterDistanceMeters)
                .putInt("filterAccuracyMeters", filterAccuracyMeters)
                .commit();
        notifyListeners(this);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void resetSettings() {
        SharedPreferences sp = context.getSharedPreferences("ReceiverSettings", Context.MODE_PRIVATE);
        // With every key removed, the following load restores each field's declared default and
        // notifies listeners once.
        sp.edit().clear().commit();
        load();
    }


    /* GET AND SET SETTINGS */

    public boolean getActiveMode() {
        return activeMode;
    }

    /**
     * Every setter stores its value unchecked and commits immediately, so each call triggers one
     * write and one round of listener calls.
     */
    public void setActiveMode(boolean value) {
        activeMode = value;
        save();
    }

    public boolean getProviderGPS() {
        return providerGPS;
    }

    public void setProviderGPS(boolean value) {
        providerGPS = value;
        save();
    }

    public boolean getProviderNetwork() {
        return providerNetwork;
    }

    public void setProviderNetwork(boolean value) {
        providerNetwork = value;
        save();
    }

    public boolean getFilterGPS() {
        return filterGPS;
    }

    public void setFilterGPS(boolean value) {
        filterGPS = value;
        save();
    }

    public boolean getFilterWiFi() {
        return filterWiFi;
    }

    public void setFilterWiFi(boolean value) {
        filterWiFi = value;
        save();
    }

    public boolean getFilterGSM() {
        return filterGSM;
    }

    public void setFilterGSM(boolean value) {
        filterGSM = value;
        save();
    }

    public int getFilterTimeSeconds() {
        return filterTimeSeconds;
    }

    /**
     * Saved as given with no range check; the defaults for time, distance and accuracy are 0, 10
     * and 50.
     */
    public void setFilterTimeSeconds(int value) {
        filterTimeSeconds = value;
        save();
    }

    public int getFilterDistanceMeters() {
        return filterDistanceMeters;
    }

    public void setFilterDistanceMeters(int value) {
        filterDistanceMeters = value;
        save();
    }

    public int getFilterAccuracyMeters() {
        return filterAccuracyMeters;
    }

    public void setFilterAccuracyMeters(int value) {
        filterAccuracyMeters = value;
        save();
    }
}
