/*
 * Stored route with summary statistics and bounds, plus a list of points kept apart in pointStore
 * and loaded on demand. init must set both static stores before use. Point loading, saving and
 * deleting run on BackgroundTask threads, and the load and save results come back to the UI thread
 * through runOnUiThread, only if the task was not cancelled.
 */
package vvv.locationtracker.model;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import vvv.locationtracker.gui.dialog.EditRouteDialog;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.database.DataProvider;
import app.locationtracker.data.table.RouteCoordsTable;
import app.locationtracker.data.table.RouteTable;

public class Track {
    private static RouteTable trackStore;
    private static RouteCoordsTable pointStore;

    public static void init(DataProvider provider) {
        Track.trackStore = provider.getRoutesTable();
        Track.pointStore = provider.getRouteCoordsTable();
    }

    public int id;
    public int type;
    public int count;
    public double distance;
    public double straightDistance;
    public long travelTime;
    public double latMax;
    public double latMin;
    public double lonMax;
    public double lonMin;
    public String name;
    public String note;
    public int state;
    public int groupId;
    public int ownerId;
    public int colorIndex;
    /**
     * Volatile because loadPointsAsync writes it on a background thread and the UI thread reads it
     * after the callback; it stays null until loaded.
     */
    public volatile ArrayList<LatLng> points;

    public Track() {
        this.id = -1;
        this.type = 0;
        this.count = 0;
        this.distance = 0;
        this.straightDistance = 0;
        this.travelTime = 0;
        this.latMax = 0;
        this.latMin = 0;
        this.lonMax = 0;
        this.lonMin = 0;
        this.name = "";
        this.note = "";
        this.state = 0;
        this.groupId = -1;
        this.ownerId = -1;
        this.colorIndex = -1;
        this.points = null;
    }

    public BackgroundTask loadPointsAsync(final Activity activity, final Callback<Void> callback) {
        return new BackgroundTask((BackgroundTask task) -> {
            // The task and count are both handed to loadCoords, and the result replaces points as
            // a whole.
            this.points = Track.pointStore.loadCoords(task, this.id, this.count);

            // A cancelled task skips the callback, though points may already hold the loaded list.
            if (!task.cancelled) {
                activity.runOnUiThread(() -> {
                    callback.onResult(null);
                });
            }
        }).start();
    }

    // The returned task is not started yet.
    public BackgroundTask savePointsAsync(final Activity context, final ArrayList<LatLng> routePoints, final Callback<Void> callback) {
        return new BackgroundTask((BackgroundTask task) -> {
            Track.pointStore.saveCoords(task, this.id, routePoints);

            // callback may be null here, unlike in loadPointsAsync, where it is called without a
            // check.
            if (!task.cancelled && callback != null) {
                context.runOnUiThread(() -> {
                    callback.onResult(null);
                });
            }
        });
    }

    public boolean save() {
        // Same rule as Spot.save: -1 means new, and a failed insert leaves id at -1 and returns
        // false.
        if (this.id == -1) {
            this.id = Track.trackStore.insert(this);

            return (this.id != -1);
        }

        return Track.trackStore.update(this);
    }

    public void delete() {
        // Runs on a new task and returns nothing, so the caller cannot tell when or whether both
        // deletes finished; the route row is deleted before its points.
        new BackgroundTask((BackgroundTask task) -> {
            Track.trackStore.delete(this);
            Track.pointStore.deleteCoords(this.id);
        }).start();
    }

    public static ArrayList<Track> loadByGroup(int groupId) {
        return Track.trackStore.loadByGroup(groupId);
    }

    public void showEditor(final Activity activity, final Callback<Void> callback) {
        EditRouteDialog dialog = new EditRouteDialog();

        dialog.show(activity, this, callback);
    }

    public boolean setState(int state) {
        // The field is set before storing, so a failed updateState still leaves the new state in
        // memory.
        this.state = state;

        return Track.trackStore.updateState(this);
    }
}
