/*
 * Builds a multi-line text report about one recorded location and shows it in an information
 * popup. Each line is a resource label followed by a value. The provider and source lines each
 * pick one label from a chain of checks on the record, and several numeric fields are added only
 * when they are non-zero. The text is assembled in a StringBuilder and set on the layout's message
 * view just before the popup is displayed.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.util.AppUtils;

public class LocationInfoDialog extends BaseDialog {
    /**
     * Shows time, provider, source, provider time and accuracy, then the optional fields, and
     * finally "lat,lon".
     */
    public void showLocationInfo(Activity activity, TrackRecord location) {
        init(activity, R.layout.message_info);
        StringBuilder message = new StringBuilder();
        message.append(activity.getString(R.string.ciCoordinateInfo));
        message.append("\n");
        message.append(AppUtils.formatMillis(location.time));
        message.append("\n");
        message.append(activity.getString(R.string.ciProvider)).append(" ");
        // The checks run in order and the first true one wins, so a record that matches more than
        // one mode gets the earliest label. A record that matches none gets the unknown label.
        if (location.isModeOne())
            message.append(activity.getString(R.string.ciGPS));
        else if (location.isModeTwo())
            message.append(activity.getString(R.string.ciNetwork));
        else if (location.isModeThree())
            message.append(activity.getString(R.string.ciPassive));
        else if (location.isModeFour())
            message.append(activity.getString(R.string.ciFused));
        else if (location.isModeFive())
            message.append(activity.getString(R.string.ciMock));
        else
            message.append(activity.getString(R.string.ciUnknown));
        message.append("\n");
        message.append(activity.getString(R.string.ciSource)).append(" ");
        // The source line uses its own set of checks, and only the GPS case adds a number. If
        // getLevel returns 7, the line reads: the source label, the GPS label, 7, then the
        // satellites label.
        if (location.isStateOne()) {
            message.append(activity.getString(R.string.ciGPS)).append(" ");
            message.append(location.getLevel()).append(" ");
            message.append(activity.getString(R.string.ciSatellites));
        } else if (location.isStateTwo())
            message.append(activity.getString(R.string.ciWiFi));
        else if (location.isStateThree())
            message.append(activity.getString(R.string.ciCellStation));
        else if (location.isStateFour())
            message.append(activity.getString(R.string.ciMock));
        else
            message.append(activity.getString(R.string.ciUnknown));
        message.append("\n");
        // providerTime is formatted as a date and time, the same way as time.
        message.append(AppUtils.formatMillis(location.providerTime));
        message.append("\n");
        // Accuracy is always printed, even when it is 0, unlike the optional fields below.
        message.append(activity.getString(R.string.ciAccuracy)).append(" ");
        message.append(location.accuracy);
        // A zero value counts as absent and is left out, so a real 0 is never shown.
        if (location.verticalAccuracy != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciVerticalAccuracy)).append(" ");
            message.append(location.verticalAccuracy);
        }
        if (location.bearingAccuracy != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciBearingAccuracy)).append(" ");
            message.append(location.bearingAccuracy);
        }
        if (location.speedAccuracy != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciSpeedAccuracy)).append(" ");
            message.append(location.speedAccuracy);
        }
        if (location.speed != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciSpeed)).append(" ");
            // speed goes through formatSpeed, so it appears in m/s, km/h and mph.
            message.append(AppUtils.formatSpeed(activity, location.speed));
        }
        if (location.bearing != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciBearing)).append(" ");
            // Bearing and altitude are appended as raw numbers with no unit label.
            message.append(location.bearing);
        }
        if (location.altitude != 0) {
            message.append("\n");
            message.append(activity.getString(R.string.ciAltitude)).append(" ");
            message.append(location.altitude);
        }
        message.append("\n");
        // The last line holds the raw coordinates, for example 55.75,37.62, with no rounding
        // applied here.
        message.append(location.latitude).append(",").append(location.longitude);
        ((TextView) contentView.findViewById(R.id.infoMessage)).setText(message.toString());
        super.display();
    }
}
