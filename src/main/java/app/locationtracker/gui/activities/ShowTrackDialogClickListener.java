package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.showPointList. The list opens without a map controller until
 * the map is ready.
 */
final class ShowTrackDialogClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ShowTrackDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ShowTrackDialogClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showPointList(control);
    }
}
