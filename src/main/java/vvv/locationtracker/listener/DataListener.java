/*
 * Callback that is handed one TrackRecord per call.
 */
package vvv.locationtracker.listener;

import vvv.locationtracker.model.TrackRecord;

public interface DataListener {
    void onData(TrackRecord record);
}
