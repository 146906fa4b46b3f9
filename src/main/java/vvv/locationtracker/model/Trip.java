/*
 * Named saved-search entry backed by a history search table, which init must set before use.
 */
package vvv.locationtracker.model;

import java.util.ArrayList;

import vvv.locationtracker.database.DataProvider;
import app.locationtracker.data.table.HistorySearchTable;

public class Trip {
    private static HistorySearchTable tripStore;

    public static void init(DataProvider provider) {
        Trip.tripStore = provider.getHistorySearchTable();
    }

    public int id;
    public String name;

    public Trip() {
        id = -1;
        name = "";
    }

    public boolean save() {
        // Calls insert whatever id holds, and does not set id from the result.
        return Trip.tripStore.insert(this);
    }

    public boolean delete() {
        return Trip.tripStore.delete(this);
    }

    public static ArrayList<Trip> loadAll() {
        return Trip.tripStore.getAll();
    }

    @Override
    public String toString() {
        // Returning name lets list adapters that call toString show the trip by its name.
        return this.name;
    }

}
