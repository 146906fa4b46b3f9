/*
 * Forwards clicks to MainActivity.showRouteTypeMenu, which shows the route type popup with the
 * current type disabled; the private constructor means instances come only from create.
 */
package app.locationtracker.gui.activities;

import android.view.View;

final class RouteTypeClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private RouteTypeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(MainActivity activity) {
        return new RouteTypeClickListener(activity);
    }

    @Override
    public void onClick(View control) {
        activity.showRouteTypeMenu(control);
    }
}
