/*
 * Persisted map spot: instances hold the fields, and the static spotStore, set by init, does all
 * storage. save inserts or updates depending on id, setState writes just the state, and showEditor
 * opens an edit dialog on this spot.
 */
package vvv.locationtracker.model;

import android.app.Activity;

import java.util.ArrayList;

import vvv.locationtracker.gui.dialog.EditPointDialog;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.database.DataProvider;
import app.locationtracker.data.table.PointTable;

public class Spot {
    private static PointTable spotStore;

    /**
     * Must run before any other static or instance call, since spotStore stays null until then.
     */
    public static void init(DataProvider provider) {
        Spot.spotStore = provider.getPointsTable();
    }

    public static ArrayList<Spot> loadByGroup(int groupId) {
        return Spot.spotStore.loadByGroup(groupId);
    }

    public int id;
    public double latitude;
    public double longitude;
    public String name;
    public String description;
    public String address;
    public int state;
    public int categoryId;
    public int groupId;
    public int ownerId;

    public Spot() {
        id = -1;
        latitude = 0;
        longitude = 0;
        name = "";
        description = "";
        address = "";
        state = 0;
        categoryId = -1;
        groupId = -1;
        ownerId = -1;
    }

    public boolean save() {
        // An id of -1 means not stored yet; insert returns the new id, and a returned -1 makes
        // save return false.
        if (this.id == -1) {
            this.id = Spot.spotStore.insert(this);

            return (this.id != -1);
        }

        return Spot.spotStore.update(this);
    }

    public boolean delete() {
        return Spot.spotStore.delete(this);
    }

    public void showEditor(final Activity activity, final Callback<Void> callback) {
        EditPointDialog dialog = new EditPointDialog();

        dialog.show(activity, this, callback);
    }

    public boolean setState(int state) {
        // The field changes first, so it keeps the new value even if updateState returns false.
        this.state = state;

        return Spot.spotStore.updateState(this);
    }
}
