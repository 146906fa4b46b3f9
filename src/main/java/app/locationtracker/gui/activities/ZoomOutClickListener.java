/*
 * Is built only through create and tied to one activity. Each click hides the quick menu and flips
 * the rotate-by-bearing map setting, which needs no ready map.
 */
package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.toggleRotateMapByBearing.
 */
final class ZoomOutClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ZoomOutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ZoomOutClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.toggleRotateMapByBearing(control);
    }
}
