/*
 * Shows a menu of string-resource buttons next to an anchor view, and after closing it hands the
 * chosen item to a callback stored before display.
 */
package app.locationtracker.gui.popup;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import vvv.locationtracker.listener.Callback;

public class IntMenuPopup extends AbstractMenuPopup
{

    private Callback<Integer> selectListener;

    public void showMenu(Activity activity, View anchorView, ArrayList<Integer> stringIds, Callback<Integer> selectListener) {

        this.selectListener = selectListener;

        displayAt(activity, anchorView, stringIds);

        super.display();

    }




    @Override
    void onItemSelected(int position) {

        dismiss();
        // The value here is the clicked button's view id, which AbstractMenuPopup set to that
        // item's string resource id.
        selectListener.onResult(position);

    }

}
