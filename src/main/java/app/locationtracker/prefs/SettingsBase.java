/*
 * Shared base for the preference groups. It holds the Context that subclasses use to open their
 * SharedPreferences, and a listener list that notifyListeners calls in the order added, on the
 * calling thread.
 */
package app.locationtracker.prefs;

import android.content.Context;

import java.util.ArrayList;

public abstract class SettingsBase {

    Context context;
    private ArrayList<SettingsListener> listeners;

    SettingsBase(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    /**
     * Returns its argument so a caller can keep it for removeListener. Adding the same listener
     * twice means two calls per change.
     */
    public SettingsListener addListener(SettingsListener listener) {
        listeners.add(listener);
        return listener;
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners(SettingsBase settings) {
        for (SettingsListener listener : listeners) {
            listener.onSettingsChanged(settings);
        }
    }

    public abstract void resetSettings();


    /* LISTENER OF SETTINGS CHANGES */

    public interface SettingsListener {
        void onSettingsChanged(SettingsBase settings);
    }
}
