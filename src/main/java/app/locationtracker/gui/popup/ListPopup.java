/*
 * Shows a list of trips in a popup below, or if there is no room, above, an anchor view. It
 * reports the tapped row's position to a callback, closing the popup first. The listener is stored
 * before display so clicks can reach it.
 */
package app.locationtracker.gui.popup;

import android.app.Activity;
import android.view.View;

import java.util.List;

import vvv.locationtracker.model.Trip;
import vvv.locationtracker.listener.Callback;

public class ListPopup extends AbstractListPopup<Trip> {

    private Callback<Integer> selectListener;

    public void showList(Activity activity, View anchorView, List<Trip> listItems, Callback<Integer> selectListener) {

        this.selectListener = selectListener;

        displayAt(activity, anchorView, listItems);


        super.display();

    }




    @Override
    void onItemSelected(int position) {

        dismiss();
        selectListener.onResult(position);

    }
}
