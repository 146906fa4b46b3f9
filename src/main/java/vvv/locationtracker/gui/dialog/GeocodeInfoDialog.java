/*
 * Turns the outcome of a geocode request into one text block and shows it in the info layout, with
 * no input collected. A failed status yields a single error message. A successful one yields the
 * formatted address, the resolved coordinates, an accuracy label chosen from locationType, and
 * what was originally asked for.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.maps.GeocodeRequest;

public class GeocodeInfoDialog extends BaseDialog {

  public void show(Activity activity, GeocodeRequest request) {

    init(activity, R.layout.message_info);

    StringBuilder sb = new StringBuilder();
    // status 1 means a result is available, the other codes are errors
    if (request.status != 1) {
      // A non-success status outside 2 to 7 matches no branch, so the builder stays empty and the
      // message view gets empty text.
      if (request.status == 2) {
        sb.append(activity.getString(R.string.errConnection));
      } else
      if (request.status == 3) {
        sb.append(activity.getString(R.string.httpNoOk));
      } else
      if (request.status == 4) {
        sb.append(activity.getString(R.string.notFound));
      } else
      if (request.status == 5) {
        sb.append(activity.getString(R.string.zeroResult));
      } else
      if (request.status == 6) {
        sb.append(activity.getString(R.string.requestDenied));
      } else
      if (request.status == 7) {
        sb.append(activity.getString(R.string.internalError));
      }
    } else {
      // Coordinates print as latitude,longitude in Java's default double form, for example 48.85
      // and 2.35 give "48.85,2.35".
      sb.append(request.formattedAddress).append("\n").append(request.resolvedLocation.latitude).append(",").append(request.resolvedLocation.longitude).append("\n");
      sb.append(activity.getString(R.string.accuracy)).append(" ");
      // A locationType outside 1 to 4 leaves nothing after the accuracy label, but the line is
      // still ended below.
      if (request.locationType == 1) {
        sb.append(activity.getString(R.string.accRoofTop));
      } else
      if (request.locationType == 2) {
        sb.append(activity.getString(R.string.accRangeInterpolated));
      } else
      if (request.locationType == 3) {
        sb.append(activity.getString(R.string.accGeometricCenter));
      } else
      if (request.locationType == 4) {
        sb.append(activity.getString(R.string.accApproximate));
      }
      sb.append("\n");
      sb.append(activity.getString(R.string.request)).append(" ");
      // An address request shows request.address. Any other request shows the requested
      // coordinates on a new line.
      if (request.byAddress) {
        sb.append(request.address);
      } else {
        sb.append("\n").append(request.location.latitude).append(",").append(request.location.longitude);
      }
    }

    ((TextView)contentView.findViewById(R.id.infoMessage)).setText(sb.toString());

    // display comes last, after the message text has been set.
    super.display();

  }

}
