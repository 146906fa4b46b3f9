/*
 * Shows a message popup and closes it after a delay; the two-argument form waits 2000 ms.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.maps.BackgroundTask;

public class TimedMessageDialog extends BaseDialog {
    public void show(Activity activity, String message, long duration) {
        init(activity, R.layout.message_info);
        ((TextView) contentView.findViewById(R.id.infoMessage)).setText(message);
        super.display();
        // The sleep runs inside the task, and dismissal is posted back with runOnUiThread. An
        // interrupted sleep is ignored, so the popup closes early. A cancelled task skips the
        // dismissal.
        new BackgroundTask(task -> {
            try {
                Thread.sleep(duration);
            } catch (Exception ignored) { }
            if (!task.cancelled) activity.runOnUiThread(this::dismiss);
        })
        .start();
    }

    public void show(Activity activity, String message) {
        show(activity, message, 2000L);
    }

    public void showResource(Activity activity, int messageResID) {
        show(activity, activity.getString(messageResID));
    }
}
