/*
 * Receives the spot list when loaded, then per-spot add, remove and update events.
 */
package vvv.locationtracker.listener;

import java.util.ArrayList;

import vvv.locationtracker.model.Spot;

public interface SpotListener {
    void onSpotsLoaded(ArrayList<Spot> spots);
    void onSpotAdded(Spot spot);
    void onSpotRemoved(Spot spot);
    void onSpotUpdated(Spot spot);
}
