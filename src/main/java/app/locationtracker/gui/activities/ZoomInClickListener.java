/*
 * Is built only through create and holds one activity for its whole life. Each click hides the
 * quick menu and flips the keep-user-centered map setting, even before the map is ready.
 */
package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.toggleFixUserInCenter.
 */
final class ZoomInClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ZoomInClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ZoomInClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.toggleFixUserInCenter(control);
    }
}
