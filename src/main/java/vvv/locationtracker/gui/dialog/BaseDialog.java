/*
 * Wraps a focusable PopupWindow around an inflated layout and centers it over the activity's
 * window. Subclasses call init first, fill in contentView, then call display. Both display and
 * dismiss use the popup that init created.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import vvv.locationtracker.R;

public class BaseDialog {
    Activity activity;
    View contentView;
    PopupWindow popup;
    private View decorView;

    void init(Activity activity, int layoutResID) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        contentView = activity.getLayoutInflater().inflate(layoutResID, null);
        // The last argument makes the popup focusable, so text fields inside it can take keyboard
        // input.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_dialog_background));
        popup.setAnimationStyle(R.style.PopupDialog_Animation);
    }

    void display() {
        popup.showAtLocation(decorView, Gravity.CENTER, 0, 0);
    }

    void dismiss() {
        popup.dismiss();
    }
}
