/*
 * Forwards a click to MainActivity.showMapTypeMenu and passes the clicked view on as the menu's
 * control; the private constructor leaves create as the only way in.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class MapTypeClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private MapTypeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new MapTypeClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showMapTypeMenu(control);
    }
}
