/*
 * Shows a summary of a route request in an information popup. A successful status gives the
 * distance and travel time, and each other known status gives one error line. The travel mode,
 * point count, straight-line distance and any instructions follow.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.maps.RouteRequest;
import vvv.locationtracker.util.AppUtils;

public class RouteInfoDialog extends BaseDialog {
    public void showRouteInfo(Activity activity, RouteRequest request) {
        init(activity, R.layout.message_info);
        StringBuilder message = new StringBuilder();
        // status 1 means the route was found, other values are error codes
        if (request.status == 1) {
            message.append(activity.getString(R.string.distance)).append(" ").
                    append(AppUtils.formatDistance(activity, request.routeDistance)).append("\n");
            message.append(activity.getString(R.string.travelTime)).append(" ").
                    append(AppUtils.formatDuration(request.duration));
        } else {
            // A status outside 1 to 7 adds no text here, so the message then starts with the line
            // break below.
            if (request.status == 2) {
                message.append(activity.getString(R.string.errConnection));
            } else if (request.status == 3) {
                message.append(activity.getString(R.string.httpNoOk));
            } else if (request.status == 4) {
                message.append(activity.getString(R.string.notFound));
            } else if (request.status == 5) {
                message.append(activity.getString(R.string.zeroResult));
            } else if (request.status == 6) {
                message.append(activity.getString(R.string.requestDenied));
            } else if (request.status == 7) {
                message.append(activity.getString(R.string.internalError));
            }
        }
        message.append("\n");
        message.append(activity.getString(R.string.type)).append(" ").
            append(AppUtils.routeTypeName(activity, request.travelMode)).append("\n");
        // request.path must not be null; its size is the number of route points.
        message.append(activity.getString(R.string.points)).append(" ").
                append(request.path.size()).append("\n");
        // straightDistance uses the same formatting as routeDistance: whole metres below 1000,
        // otherwise kilometres to one decimal.
        message.append(activity.getString(R.string.straight)).append(" ").
                append(AppUtils.formatDistance(activity, request.straightDistance));
        // Instructions are optional. If they are null or empty, the report ends at the
        // straight-line distance.
        if (request.instructions != null && request.instructions.length() > 0) {
            message.append("\n").append(request.instructions);
        }
        ((TextView) contentView.findViewById(R.id.infoMessage)).setText(message.toString());
        super.display();
    }
}
