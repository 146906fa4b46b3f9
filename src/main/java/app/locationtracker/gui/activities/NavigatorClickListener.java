/*
 * Forwards clicks to MainActivity.openNavigator, which launches the saved navigator app or asks
 * the user to pick one; instances come only from create.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class NavigatorClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private NavigatorClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new NavigatorClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.openNavigator(control);
    }
}
