/*
 * Receives add, remove and update events for single Track objects.
 */
package vvv.locationtracker.listener;

import vvv.locationtracker.model.Track;

public interface TrackListener {
    void onTrackAdded(Track track);
    void onTrackRemoved(Track track);
    void onTrackUpdated(Track track);
}
