/*
 * A popup that keeps showing a wait message until code calls cancel or the user presses its
 * interrupt button. It subclasses PopupWindow directly rather than BaseDialog. Its dismiss
 * listener puts it back on screen whenever it closes while the cancelled flag is unset.
 */
package vvv.locationtracker.gui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;

public class WaitDialog extends PopupWindow {
    /**
     * Set to true only in cancel and finishWith. While it is false, every dismissal reopens the
     * popup.
     */
    private boolean cancelled = false;

    public WaitDialog show(Activity activity, int textId, Callback<Void> callback) {
        return show(activity, activity.getString(textId), callback);
    }

    @SuppressLint("ClickableViewAccessibility")
    public WaitDialog show(Activity activity, String text, Callback<Void> callback) {
        final View container = activity.findViewById(android.R.id.content);
        final View content = activity.getLayoutInflater().inflate(R.layout.dlg_wait_intrbl, null);
        // The shared layout's cancel button is hidden and its confirm button is relabelled, which
        // leaves a single interrupt button.
        content.findViewById(R.id.cancel).setVisibility(View.GONE);
        Button confirm = content.findViewById(R.id.confirm);
        confirm.setText(activity.getString(R.string.interruptCaps));
        confirm.setOnClickListener(v -> finishWith(callback));
        ((TextView) content.findViewById(R.id.text)).setText(text);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(content);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_dialog_background));
        setAnimationStyle(R.style.PopupDialog_Animation);
        setFocusable(true);
        // swallow touches outside the content so the popup is not closed by them
        setTouchInterceptor((v, event) -> {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            int width = content.getRight();
            int height = content.getBottom();
            return x < 0 || y < 0 || x > width || y > height;
        });
        // reopen unless dismissed on purpose
        setOnDismissListener(() -> {
            if (!cancelled) showAtLocation(container, Gravity.CENTER, 0, 0);
        });
        showAtLocation(container,Gravity.CENTER, 0, 0);
        // Returning this lets the caller keep the instance and call cancel when the work ends.
        return this;
    }

    public void cancel() {
        cancelled = true;
        dismiss();
    }

    private void finishWith(Callback<Void> callback) {
        // The flag is set before dismiss because dismiss runs the listener, which would otherwise
        // show the popup again.
        cancelled = true;
        dismiss();
        if (callback != null) callback.onResult(null);
    }
}
