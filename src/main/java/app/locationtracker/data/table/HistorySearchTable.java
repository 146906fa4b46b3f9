/*
 * Stores Trip id and name pairs in a two-column table. Each write first binds the trip into the
 * column buffer and then calls a BaseTable operation. Reads walk all rows in descending order
 * through a RowIterator, which rebuilds each Trip with createRecord.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vvv.locationtracker.model.Trip;
import vvv.locationtracker.database.RowIterator;

public class HistorySearchTable extends BaseTable {
	private final Column<Integer> idColumn = new Column("recId", Integer.valueOf(-1), 7);
	private final Column<String> textColumn = new Column("recText", "");

	@Override
	Object createRecord() {
		return buildTrip();
	}

	public HistorySearchTable(SQLiteDatabase database, String tableName) {
		super(database, tableName);

		setColumns(new Column[]{
				idColumn,
				textColumn
		});
	}

	/**
	 * The name passes through escapeQuotes before it is stored. buildTrip hands the stored text
	 * back without any reverse step.
	 */
	private void bindValues(Trip trip) {
		idColumn.value = trip.id;
		textColumn.value = escapeQuotes(trip.name);
	}

	Trip buildTrip() {
		Trip trip = new Trip();
		trip.id = idColumn.value.intValue();
		trip.name = textColumn.value;
		return trip;
	}

	public boolean insert(Trip trip) {
		bindValues(trip);
		return insert();
	}

	public boolean update(Trip trip) {
		bindValues(trip);
		return updateAll();
	}

	public boolean delete(Trip trip) {
		// Deleting needs only the key, so the text column keeps its earlier value.
		idColumn.value = trip.id;
		return deleteByKey();
	}

	public RowIterator<Trip> iterateAll() {
		Cursor cursor = queryAllDescending();
		// Returns null when the query gives no cursor, and getAll then returns an empty list.
		return cursor != null ? new RowIterator(this, cursor) : null;
	}

	public ArrayList<Trip> getAll() {
		ArrayList<Trip> trips = new ArrayList();
		RowIterator<Trip> rows = iterateAll();
		if (rows != null) {
			Trip trip;
			// RowIterator.next returns null once the cursor is past the last row.
			while ((trip = rows.next()) != null) {
				trips.add(trip);
			}

			rows.close();
		}

		return trips;
	}
}
