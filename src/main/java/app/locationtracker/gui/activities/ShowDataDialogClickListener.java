package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Forwards clicks to MainActivity.showRouteList. The list opens without a map controller until
 * the map is ready.
 */
final class ShowDataDialogClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ShowDataDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ShowDataDialogClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showRouteList(control);
    }
}
