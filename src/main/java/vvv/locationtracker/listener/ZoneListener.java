/*
 * Receives add, remove and update events for single Zone objects.
 */
package vvv.locationtracker.listener;

import vvv.locationtracker.model.Zone;

public interface ZoneListener {
    void onZoneAdded(Zone zone);
    void onZoneRemoved(Zone zone);
    void onZoneUpdated(Zone zone);
}
