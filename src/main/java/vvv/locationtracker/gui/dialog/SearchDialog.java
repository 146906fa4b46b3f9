/*
 * Asks for an address or a "latitude,longitude" pair and offers earlier queries as a history list.
 * show trims the stored history, builds the popup and wires a button that opens the list.
 * onConfirm records the query, then sends it to the coordinate callback if it parses as
 * coordinates, or to the text callback otherwise.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import vvv.locationtracker.R;
import app.locationtracker.gui.popup.ListPopup;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.model.Trip;

public class SearchDialog extends ButtonDialog {
    private Callback<String> textCallback;
    private Callback<double[]> coordCallback;
    private EditText addressInput;
    private List<Trip> history;
    private int maxHistory;

    public void show(Activity activity, int maxHistory, Callback<String> onText, Callback<double[]> onCoord) {
        this.maxHistory = maxHistory;
        textCallback = onText;
        coordCallback = onCoord;
        history = Trip.loadAll();
        // Entries past maxHistory are removed from the end, from storage and from the list. With 7
        // loaded and maxHistory 5, the last two go. With maxHistory 0 all of them go, and no
        // history button appears.
        while (history.size() > maxHistory) {
            history.get(history.size() - 1).delete();
            history.remove(history.size() - 1);
        }
        init(activity, R.layout.dialog_search);
        confirmButton.setText(R.string.findCaps);
        addressInput = contentView.findViewById(R.id.address);
        if (history.size() > 0) {
            View btn = contentView.findViewById(R.id.searchListFirstItem);
            TextView tv = contentView.findViewById(R.id.searchListFirstItemText);
            tv.setText(history.get(0).name);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
                // Picking an entry only copies its name into the input; the user still has to
                // confirm.
                new ListPopup().showList(activity, v, history, idx -> addressInput.setText(history.get(idx).name));
            });
        }
        super.display();
    }

    @Override
    void onConfirm() {
        String address = addressInput.getText().toString();
        // Empty input does nothing, and the popup stays open.
        if (address.length() > 0) {
            dismiss();
            saveToHistory(address);
            double[] coord = parseCoordinates(address);
            if (coord != null) {
                if (coordCallback != null) coordCallback.onResult(coord);
            } else {
                if (textCallback != null) textCallback.onResult(address);
            }
        }
    }

    // accepts "latitude,longitude" within valid ranges, otherwise null
    private double[] parseCoordinates(String address) {
        int i = address.indexOf(",");
        // The first comma must be neither the first nor the last character. "1,2,3" passes this
        // check but "2,3" fails to parse, and "95,10" parses but is out of range, so both return
        // null.
        if (i > 0 && i < address.length() - 1) {
            try {
                double lat = Double.valueOf(address.substring(0, i).trim());
                double lon = Double.valueOf(address.substring(i + 1).trim());
                if (lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180) {
                    return new double[] { lat, lon };
                }
            } catch (Exception ignored) { }
        }
        return null;
    }

    private void saveToHistory(String query) {
        if (maxHistory > 0) {
            Trip trip = new Trip();
            trip.name = query;
            trip.save();
            for (Trip t: history) {
                // A repeated query gets a new record and its older record is deleted, so it is not
                // stored twice.
                if (t.name.equals(query)) {
                    t.delete();
                    return;
                }
            }
            // Otherwise, if the list is already full, its last entry is deleted to make room for
            // the new one.
            if (history.size() == maxHistory) {
                history.get(history.size() - 1).delete();
            }
        }
    }
}
