/*
 * Stored zone with a time span, bounds, counts and a boundary point list loaded on demand from
 * geoQuery. init must set zoneStore and geoQuery before any other call. Loading and deleting run
 * as BackgroundTask jobs, with load results returned on the UI thread through runOnUiThread when
 * not cancelled, while findNearest, save and setState run on the caller's thread. save only
 * updates, so this class never assigns a new id.
 */
package vvv.locationtracker.model;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import vvv.locationtracker.gui.dialog.EditTrackDialog;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.database.DataProvider;
import vvv.locationtracker.database.RowIterator;
import app.locationtracker.data.table.CoordsTable;
import app.locationtracker.data.table.TrackTable;

public class Zone {
    private static TrackTable zoneStore;
    private static CoordsTable geoQuery;

    public static void init(DataProvider provider) {
        Zone.zoneStore = provider.getTracksTable();
        Zone.geoQuery = provider.getCoordsTable();
    }

    /**
     * Returns the store's RowIterator unchanged; how rows are read is up to zoneStore.
     */
    public static RowIterator<Zone> newLoader() {
        return Zone.zoneStore.iterator();
    }

    public static ArrayList<Zone> loadByGroup(int groupId) {
        return Zone.zoneStore.loadByGroup(groupId);
    }

    public static Zone loadById(int id) {
        return Zone.zoneStore.loadById(id);
    }

    public int id;
    public long startAt;
    public int coordsCount;
    public double distance;
    public double latMax;
    public double latMin;
    public double lonMax;
    public double lonMin;
    public long finishAt;
    public String name;
    public String note;
    public int state;
    public int groupId;
    public int ownerId;
    public int categoryId;
    /**
     * Volatile because both load methods replace it on a background thread while the UI thread
     * reads it after the callback.
     */
    public volatile ArrayList<LatLng> boundary;

    public Zone() {
        this.id = -1;
        this.startAt = 0;
        this.coordsCount = 0;
        this.distance = 0;
        // The default box is inverted, latMax below latMin, as ReceiverService starts a track's box.
        this.latMax = -90;
        this.latMin = 90;
        this.lonMax = -180;
        this.lonMin = 180;
        this.finishAt = 0;
        this.name = "";
        this.note = "";
        this.state = 0;
        this.groupId = -1;
        this.ownerId = -1;
        this.categoryId = -1;
        this.boundary = null;
    }

    public BackgroundTask loadBoundaryAsync(final Activity activity, final Callback<Void> callback) {
        return new BackgroundTask((BackgroundTask task) -> {
            this.boundary = Zone.geoQuery.loadTrackPoints(task, this.id, this.coordsCount);

            if (!task.cancelled) {
                activity.runOnUiThread(() -> {
                    callback.onResult(null);
                });
            }
        }).start();
    }

    public BackgroundTask loadRangeAsync(final Activity activity, final TrackRecord start, final TrackRecord end, final Callback<Void> callback) {
        return new BackgroundTask((BackgroundTask task) -> {
            // A null start uses 0 as the lower time, so the range runs from time 0 up to end.time;
            // end must not be null, or the task fails when it reads end.time.
            this.boundary = Zone.geoQuery.loadTrackPointsBetween(task, this.id, start == null ? 0 : start.time, end.time);

            // The whole result replaces boundary, so after this call it holds only the range, not
            // the full zone.
            if (!task.cancelled) {
                activity.runOnUiThread(() -> {
                    callback.onResult(null);
                });
            }
        }).start();
    }

    public TrackRecord findNearest(double latitude, double longitude) {
        // Runs synchronously on the calling thread and returns whatever record findByPosition
        // picks for this zone's id.
        return Zone.geoQuery.findByPosition(this.id, latitude, longitude);
    }

    public boolean save() {
        // Only updateRecord is called, even when id is -1.
        return Zone.zoneStore.updateRecord(this);
    }

    public boolean setState(int state) {
        this.state = state;

        return Zone.zoneStore.updateState(this);
    }

    public void delete() {
        // The zone row is deleted first, then its coordinates by id, and no callback reports
        // completion.
        new BackgroundTask((BackgroundTask task) -> {
            Zone.zoneStore.deleteRecord(this);
            Zone.geoQuery.deleteCoords(this.id);
        }).start();
    }

    public void showEditor(final Activity activity, final Callback<Void> callback) {
        EditTrackDialog dialog = new EditTrackDialog();

        dialog.show(activity, this, callback);
    }
}
