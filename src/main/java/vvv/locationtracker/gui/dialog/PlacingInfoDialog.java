/*
 * Turns a place-details request into a text block and optional extra views in the placing layout.
 * On failure it shows the query, the requested coordinates and an error message for the status. On
 * success it shows the name, the rating and address when present, and the resolved coordinates. It
 * also reveals separate phone, place-link and website views, each only when its field is
 * non-empty.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.maps.PlaceDetailsRequest;

public class PlacingInfoDialog extends BaseDialog {

  public void show(Activity activity, PlaceDetailsRequest request) {

    init(activity, R.layout.placing_info);

    StringBuilder sb = new StringBuilder();

    // status 1 means a result is available, the other codes are errors
    if (request.status != 1) {

      // The query and requested coordinates head the text so the user sees what failed. A status
      // outside 2 to 7 then adds no message.
      sb.append(request.query).append("\n").append(request.location.latitude).append(",").append(request.location.longitude).append("\n");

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

      sb.append(request.name);
      // A rating of exactly 0.0 counts as absent, and its line is left out.
      if (request.rating != 0.0) {
        sb.append("\n").append(activity.getString(R.string.rating)).append(" ").append(request.rating);
      }
      // address, phoneNumber, url and website are tested with length(), so the success path
      // expects all four to be non-null.
      if (request.address.length() > 0) {
        sb.append("\n").append(request.address);
      }
      sb.append("\n").append(request.resolvedLocation.latitude).append(",").append(request.resolvedLocation.longitude);
      // The phone view appears only when a number exists. Tapping it sends ACTION_DIAL with a
      // "tel:" URI, which opens the dialer prefilled and does not place the call.
      if (request.phoneNumber.length() > 0) {
        TextView phoneView = contentView.findViewById(R.id.phone);
        phoneView.setText(request.phoneNumber);
        phoneView.setVisibility(View.VISIBLE);
        phoneView.setOnClickListener(v -> {
          Intent intent = new Intent(Intent.ACTION_DIAL);
          intent.setData(Uri.parse("tel:" + request.phoneNumber));
          activity.startActivity(intent);
        });
      }
      // The place link and the website are shown as plain text in their own views. No click
      // handler is set on either here.
      if (request.url.length() > 0) {
        TextView urlView = contentView.findViewById(R.id.placeUrl);
        urlView.setText(request.url);
        urlView.setVisibility(View.VISIBLE);
      }
      if (request.website.length() > 0) {
        TextView urlView = contentView.findViewById(R.id.siteUrl);
        urlView.setText(request.website);
        urlView.setVisibility(View.VISIBLE);
      }

    }

    ((TextView)contentView.findViewById(R.id.infoMessage)).setText(sb.toString());

    super.display();

  }

}
