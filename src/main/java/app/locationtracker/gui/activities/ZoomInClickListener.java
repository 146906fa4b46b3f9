package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.zoomIn, which toggles keeping the user centered on the map.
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
        activity.zoomIn(control);
    }
}
