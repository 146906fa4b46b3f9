/*
 * Shows a route's computed figures as read-only labels and lets the user edit its name and note.
 * Confirming writes both texts back into the same Track object, saves it, closes the dialog and
 * then notifies the optional callback. show must run before onConfirm, because onConfirm reads the
 * route and the two fields that show stores.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.util.AppUtils;

public class EditRouteDialog extends ButtonDialog {

  private Callback<Void> callback;

  private Track route;

  private EditText nameField;

  private EditText descriptionField;

  public void show(Activity activity, Track route, Callback<Void> callback) {

    // Kept in fields because onConfirm runs later, from the confirm button, and needs both.
    this.route = route;
    this.callback = callback;

    // init has to come first, because every lookup below reads views from contentView.
    init(activity, R.layout.dialog_edit_route);

    confirmButton.setText(R.string.saveCaps);

    ((TextView)contentView.findViewById(R.id.roeDistance)).setText(activity.getString(R.string.roeDistance) + " " + AppUtils.formatDistance(activity, route.distance));
    ((TextView)contentView.findViewById(R.id.roeTime)).setText(activity.getString(R.string.roeTime) + " " + AppUtils.formatDuration(route.travelTime));
    ((TextView)contentView.findViewById(R.id.roeType)).setText(activity.getString(R.string.roeType) + " " + AppUtils.routeTypeName(activity, route.type));
    ((TextView)contentView.findViewById(R.id.roePoints)).setText(activity.getString(R.string.roePoints) + " " + route.count);
    ((TextView)contentView.findViewById(R.id.roeDistStraight)).setText(activity.getString(R.string.roeDistStraight) + " " + AppUtils.formatDistance(activity, route.straightDistance));

    nameField = contentView.findViewById(R.id.roeName);
    descriptionField = contentView.findViewById(R.id.roeDescription);

    nameField.setText(route.name);
    descriptionField.setText(route.note);

    super.display();

  }

  @Override
  void onConfirm() {

    // The edits go straight into the route object passed to show, so the caller's instance changes
    // even before save runs.
    route.name = nameField.getText().toString();
    route.note = descriptionField.getText().toString();

    route.save();

    // The callback runs only after save and dismiss and always receives null. A null callback is
    // simply skipped.
    dismiss();

    if (callback != null) {
      callback.onResult(null);
    }

  }

}
