package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.showSearch. Results are drawn on the map only after the map is
 * ready.
 */
final class ImportTracksClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ImportTracksClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ImportTracksClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showSearch(control);
    }
}
