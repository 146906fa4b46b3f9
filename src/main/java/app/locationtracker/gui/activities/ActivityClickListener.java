/*
 * Forwards each click on the view it is attached to into MainActivity.toggleTracking, passing that
 * view along; instances are built only through the static create factory.
 */
package app.locationtracker.gui.activities;

import android.view.View;

/**
 * Listener on the start/stop tracking menu item
 */
final class ActivityClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ActivityClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.toggleTracking(view);
    }
}
