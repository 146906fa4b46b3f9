/*
 * Forwards clicks to MainActivity.showSettingsMenu, which opens a popup for program, map and
 * receiver settings; the private constructor means instances come only from create.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new SettingsClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showSettingsMenu(control);
    }
}
