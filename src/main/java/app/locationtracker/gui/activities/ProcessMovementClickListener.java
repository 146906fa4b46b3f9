/*
 * Forwards clicks to MainActivity.processMovement, which starts a movement search only when the
 * map is ready and no search is already running; instances come only from create.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class ProcessMovementClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ProcessMovementClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new ProcessMovementClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.processMovement(control);
    }
}
