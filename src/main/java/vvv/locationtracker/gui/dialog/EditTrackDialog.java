/*
 * Shows a track's start time, point count, distance and duration as read-only labels and lets the
 * user edit its name and note. Confirming writes both texts back into the same Zone object, saves
 * it, closes the dialog and then notifies the optional callback. show must run before onConfirm,
 * which reads the stored track and fields.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.util.AppUtils;

public class EditTrackDialog extends ButtonDialog {

  private Callback<Void> callback;

  private Zone track;

  private EditText nameField;

  private EditText descriptionField;

  public void show(Activity activity, Zone track, Callback<Void> callback) {

    // Stored for onConfirm, which runs later from the confirm button.
    this.track = track;
    this.callback = callback;

    // init must precede every findViewById call on contentView below.
    init(activity, R.layout.dialog_edit_track);

    confirmButton.setText(R.string.saveCaps);

    ((TextView)contentView.findViewById(R.id.treStartAt)).setText(activity.getString(R.string.treStartAt) + " " + AppUtils.formatMinute(track.startAt));
    ((TextView)contentView.findViewById(R.id.trePoints)).setText(activity.getString(R.string.trePoints) + " " + track.coordsCount);
    ((TextView)contentView.findViewById(R.id.treDistance)).setText(activity.getString(R.string.treDistance) + " " + AppUtils.formatDistance(activity, track.distance));
    // A finishAt of zero or less shows "not finished". Otherwise the duration is finishAt minus
    // startAt: 9000 and 3000 give 6000, in the same unit.
    String s = track.finishAt > 0 ? AppUtils.formatDuration(track.finishAt - track.startAt) : activity.getString(R.string.treNotFinished);
    ((TextView)contentView.findViewById(R.id.treTime)).setText(activity.getString(R.string.treTime) + " " + s);

    nameField = contentView.findViewById(R.id.treName);
    descriptionField = contentView.findViewById(R.id.treDescription);

    nameField.setText(track.name);
    descriptionField.setText(track.note);

    super.display();

  }

  @Override
  void onConfirm() {

    // Written into the Zone instance given to show, so the caller sees the new name and note on
    // that object.
    track.name = nameField.getText().toString();
    track.note = descriptionField.getText().toString();

    track.save();

    dismiss();

    // Called after save and dismiss, with a null result. A missing callback is allowed and
    // skipped.
    if (callback != null) {
      callback.onResult(null);
    }

  }

}
