/*
 * Edits a Spot's name, address and description in a popup and saves them when the user confirms.
 * show stores the point and callback for onConfirm to use later. Cancelling only closes the popup
 * and leaves the point unchanged.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.model.Spot;

public class EditPointDialog extends ButtonDialog {
    private Spot point;
    private Callback<Void> callback;
    private EditText nameInput;
    private EditText addressInput;
    private EditText descInput;

    /**
     * addressInput shows point.address and descInput shows point.description. onConfirm writes
     * back the same pairs, so the two methods must change together for values to round-trip.
     */
    public void show(Activity activity, Spot p, Callback<Void> onResult) {
        point = p;
        callback = onResult;
        init(activity, R.layout.dialog_edit_point);
        confirmButton.setText(R.string.saveCaps);
        ((TextView) contentView.findViewById(R.id.pteLaLo)).setText(
                point.latitude + "," + point.longitude);
        nameInput = contentView.findViewById(R.id.pteName);
        addressInput = contentView.findViewById(R.id.pteAddress);
        descInput = contentView.findViewById(R.id.pteDescription);
        nameInput.setText(point.name);
        addressInput.setText(point.address);
        descInput.setText(point.description);
        super.display();
    }

    @Override
    void onConfirm() {
        point.name = nameInput.getText().toString();
        point.address = addressInput.getText().toString();
        point.description = descInput.getText().toString();
        // The point is saved and the popup closed before the callback runs, so the callback sees
        // the stored values.
        point.save();
        dismiss();
        if (callback != null) callback.onResult(null);
    }
}
