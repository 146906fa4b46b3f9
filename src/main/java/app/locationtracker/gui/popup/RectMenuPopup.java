/*
 * Places the same string-id menu against a screen rectangle the caller supplies instead of a view.
 * After the popup is dismissed, the chosen item's string id goes to the stored callback.
 */
package app.locationtracker.gui.popup;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;

import vvv.locationtracker.listener.Callback;

public class RectMenuPopup extends AbstractMenuPopup {

    private Callback<Integer> selectListener;

    public void showMenuAtRect(Activity activity, Rect rect, ArrayList<Integer> stringIds, Callback<Integer> selectListener) {

        this.selectListener = selectListener;

        displayAtRect(activity, rect, stringIds);

        super.display();

    }



    @Override
    void onItemSelected(int position) {

        dismiss();
        selectListener.onResult(position);

    }

}
