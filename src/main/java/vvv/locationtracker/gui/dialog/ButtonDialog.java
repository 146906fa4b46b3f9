/*
 * Adds a confirm button and a cancel button to the base popup. Cancel closes it, confirm passes
 * control to the subclass's onConfirm, and every close hides the soft keyboard first.
 */
package vvv.locationtracker.gui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Button;

import vvv.locationtracker.R;
import vvv.locationtracker.util.AppUtils;

abstract class ButtonDialog extends BaseDialog {
    Button confirmButton;
    Button cancelButton;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void init(Activity activity, int layoutResID) {
        super.init(activity, layoutResID);
        // swallow touches outside the content so the popup is not closed by them
        popup.setTouchInterceptor((v, event) -> {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            int width = contentView.getRight();
            int height = contentView.getBottom();
            // Event coordinates are relative to the popup, so a value below zero or past the
            // content's right or bottom edge lies outside it. Returning true consumes that touch.
            return x < 0 || y < 0 || x > width || y > height;
        });
        // The layout passed to init must contain views with these ids. If one is missing, the
        // button is null and the listener call below fails.
        confirmButton = contentView.findViewById(R.id.confirm);
        cancelButton = contentView.findViewById(R.id.cancel);
        confirmButton.setOnClickListener(view -> onConfirm());
        cancelButton.setOnClickListener(view -> dismiss());
    }

    @Override
    void dismiss() {
        AppUtils.hideKeyboard(activity, contentView);
        super.dismiss();
    }

    abstract void onConfirm();
}
