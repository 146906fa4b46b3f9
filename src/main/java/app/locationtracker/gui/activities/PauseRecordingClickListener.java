package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.zoomOut. It shows the map-not-ready message until the map
 * is initialized.
 */
final class PauseRecordingClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private PauseRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new PauseRecordingClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.zoomOut(control);
    }
}
