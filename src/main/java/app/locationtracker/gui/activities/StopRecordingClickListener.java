package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.toggleTilt. It shows the map-not-ready message until the map
 * is initialized.
 */
final class StopRecordingClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private StopRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new StopRecordingClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.toggleTilt(control);
    }
}
