/*
 * Finds the stored zones whose time span overlaps a given interval, draws each on the map, and
 * zooms the map to their combined bounds. search reads zones in order from Zone.newLoader on a
 * BackgroundTask and posts each match to mapController.addTrackView on the UI thread. At the end
 * it posts a zoom and the callback with the number of matches, unless the task was cancelled.
 * Cancelling the returned task stops the loop between zones.
 */
package vvv.locationtracker.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.database.RowIterator;
import vvv.locationtracker.model.Zone;
import app.locationtracker.gui.activities.MapController;

public class TrackSearch {
    /**
     * interval[0] is the start and interval[1] the end, both compared with zone times on the same
     * clock as System.currentTimeMillis.
     */
    public BackgroundTask search(Activity activity, MapController mapController, long[] interval, Callback<Integer> callback) {
        BackgroundTask task = new BackgroundTask((_task) -> {
            // The bounds start at opposite extremes, so the first match sets all four; with no
            // match they stay inverted, which is why the zoom is skipped when the count is 0.
            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = -Double.MAX_VALUE;
            double minLongitude = Double.MAX_VALUE;
            double maxLongitude = -Double.MAX_VALUE;
            int tracksCount = 0;

            RowIterator<Zone> zones = Zone.newLoader();
            if (zones != null) {
                long now = System.currentTimeMillis();
                Zone zone, nextZone;
                long zoneTime;
                zone = zones.next();
                while (!_task.cancelled && zone != null) {
                    // Zones are read one ahead because a zone with finishAt 0 takes its end from
                    // the next zone's start, or from now for the last zone.
                    nextZone = zones.next();
                    zoneTime = zone.finishAt;
                    // For example, a zone starting at 2000 with finishAt 0, followed by a zone
                    // starting at 5000, gets zoneTime 5000; with interval [1000, 3000] it matches,
                    // because 5000 >= 1000 and 2000 < 3000.
                    if (zoneTime == 0) {
                        if (nextZone != null) {
                            zoneTime = nextZone.startAt;
                        } else {
                            zoneTime = now;
                        }
                    }
                    // Overlap test: the zone ends at or after the start and begins before the end;
                    // zones with a coordsCount of 0 or less are skipped.
                    if (zoneTime >= interval[0] && zone.startAt < interval[1] && zone.coordsCount > 0) {
                        if (zone.latMax > maxLatitude) maxLatitude = zone.latMax;
                        if (zone.latMin < minLatitude) minLatitude = zone.latMin;
                        if (zone.lonMax > maxLongitude) maxLongitude = zone.lonMax;
                        if (zone.lonMin < minLongitude) minLongitude = zone.lonMin;
                        if (!_task.cancelled) {
                            // Copied to a final local so the posted lambda keeps this zone after
                            // zone moves on.
                            Zone _zone = zone;
                            activity.runOnUiThread(() -> mapController.addTrackView(_zone, false));
                        }
                        tracksCount++;
                    }
                    zone = nextZone;
                }
                zones.close();
            }

            LatLng northeast = new LatLng(maxLatitude, maxLongitude);
            LatLng southwest = new LatLng(minLatitude, minLongitude);
            int fTracksCount = tracksCount;

            if (!_task.cancelled) {
                activity.runOnUiThread(() -> {
                    if (fTracksCount > 0)
                        mapController.zoomToBounds(southwest, northeast);
                    callback.onResult(fTracksCount);
                });
            }
        });

        task.start();

        return task;
    }
}
