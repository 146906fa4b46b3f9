/*
 * Shows a summary of a recorded track in an information popup. It lists the name or a default
 * title, the start time, the finish and travel times if the track is finished, the point count,
 * the distance and an optional note. Times are shown to the minute.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.widget.TextView;

import vvv.locationtracker.R;
import vvv.locationtracker.model.Zone;
import vvv.locationtracker.util.AppUtils;

public class TrackInfoDialog extends BaseDialog {
    public void showTrackInfo(Activity activity, Zone track) {
        init(activity, R.layout.message_info);
        StringBuilder message = new StringBuilder();
        // name must not be null. An empty name falls back to the generic track label.
        if (track.name.length() > 0) {
            message.append(track.name);
        } else {
            message.append(activity.getString(R.string.trackObject));
        }
        message.append("\n");
        message.append(activity.getString(R.string.start)).append(" ").
                append(AppUtils.formatMinute(track.startAt)).append("\n");
        message.append(activity.getString(R.string.finish)).append(" ");
        // A finishAt of 0 marks a track that is not finished. Otherwise it is the finish time,
        // and finishAt minus startAt is the travel time.
        if (track.finishAt != 0) {
            message.append(AppUtils.formatMinute(track.finishAt)).append("\n");
            message.append(activity.getString(R.string.travelTime)).append(" ").
                    append(AppUtils.formatDuration(track.finishAt - track.startAt));
        } else {
            message.append(activity.getString(R.string.trackNotFinished));
        }
        message.append("\n");
        message.append(activity.getString(R.string.trackPoints)).append(" ").
                append(track.coordsCount).append("\n");
        message.append(activity.getString(R.string.trackDistance)).append(" ").
                append(AppUtils.formatDistance(activity, track.distance));
        // note must also not be null; an empty note adds nothing.
        if (track.note.length() > 0) {
            message.append("\n").append(track.note);
        }
        ((TextView) contentView.findViewById(R.id.infoMessage)).setText(message.toString());
        super.display();
    }
}
