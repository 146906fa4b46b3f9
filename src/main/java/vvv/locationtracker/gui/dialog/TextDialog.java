/*
 * Shows a message with a confirm button whose caption the caller chooses. Confirm closes the popup
 * and then runs the callback, while cancel only closes it.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;

public class TextDialog extends ButtonDialog {
    private Callback<Void> callback;

    public void showText(Activity activity, String text, String confirmCaption, Callback<Void> okCallback) {
        callback = okCallback;
        init(activity, R.layout.dlg_text);
        confirmButton.setText(confirmCaption);
        ((TextView) contentView.findViewById(R.id.text)).setText(text);
        super.display();
    }

    public void showTextResource(Activity activity, int textID, int confirmCaptionID, Callback<Void> okCallback) {
        // Both string resources are resolved through the activity before delegating, so both ids
        // must exist.
        showText(activity, activity.getString(textID), activity.getString(confirmCaptionID), okCallback);
    }

    @Override
    void onConfirm() {
        dismiss();
        if (callback != null) callback.onResult(null);
    }
}
