package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.resetBearing. It shows the map-not-ready message until the
 * map is initialized.
 */
final class ResumeRecordingClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ResumeRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ResumeRecordingClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.resetBearing(control);
    }
}
