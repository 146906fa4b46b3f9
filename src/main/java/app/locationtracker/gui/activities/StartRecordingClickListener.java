package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.zoomIn. It shows the map-not-ready message until the map
 * is initialized.
 */
final class StartRecordingClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private StartRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new StartRecordingClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.zoomIn(control);
    }
}
