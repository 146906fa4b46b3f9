package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.showTrackList. The list gets the current track id and the
 * map controller once the map is ready.
 */
final class ShowLocationDialogClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ShowLocationDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ShowLocationDialogClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showTrackList(control);
    }
}
