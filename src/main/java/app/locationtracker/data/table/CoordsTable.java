/*
 * Maps rows of the coords table, which hold recorded position fixes, to TrackRecord objects and to
 * map points. The Column fields act as a one-row buffer: BaseTable loads them from a cursor, and
 * buildRecord copies them out. Queries are plain where strings built from the columns' clause
 * helpers.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.maps.BackgroundTask;

public class CoordsTable extends BaseTable {
	/**
	 * Only the id column is given flags (7). Every other column uses 0.
	 */
	private final Column<Integer> coordIdColumn = new Column("coordId", Integer.valueOf(-1), 7);
	private final Column<Integer> trackIdColumn = new Column("trackId", Integer.valueOf(-1));
	private final Column<Long> deviceTimeColumn = new Column("deviceTime", Long.valueOf(0));
	private final Column<Integer> modeColumn = new Column("mode", Integer.valueOf(0));
	private final Column<Long> providerTimeColumn = new Column("providerTime", Long.valueOf(0));
	private final Column<Double> latitudeColumn = new Column("latitude", Double.valueOf(0));
	private final Column<Double> longitudeColumn = new Column("longitude", Double.valueOf(0));
	private final Column<Double> altitudeColumn = new Column("altitude", Double.valueOf(0));
	private final Column<Float> bearingColumn = new Column("bearing", Float.valueOf(0));
	private final Column<Float> speedColumn = new Column("speed", Float.valueOf(0));
	private final Column<Float> accuracyColumn = new Column("accuracy", Float.valueOf(0));
	private final Column<Float> verticalAccuracyColumn = new Column("verticalAccuracy", Float.valueOf(0));
	private final Column<Float> bearingAccuracyColumn = new Column("bearingAccuracy", Float.valueOf(0));
	private final Column<Float> speedAccuracyColumn = new Column("speedAccuracy", Float.valueOf(0));

	@Override
	Object createRecord() {
		return buildRecord();
	}

	public CoordsTable(SQLiteDatabase database, String tableName) {
		super(database, tableName);

		// Positions 5 and 6 in this array are latitude and longitude. loadTrackPoints and
		// loadTrackPointsBetween read the cursor at those indexes, so reordering the array must
		// keep them in step.
		setColumns(new Column[]{
				coordIdColumn,
				trackIdColumn,
				deviceTimeColumn,
				modeColumn,
				providerTimeColumn,
				latitudeColumn,
				longitudeColumn,
				altitudeColumn,
				bearingColumn,
				speedColumn,
				accuracyColumn,
				verticalAccuracyColumn,
				bearingAccuracyColumn,
				speedAccuracyColumn
		});
	}

	/**
	 * Reads whatever values the columns currently hold, normally those of the row last loaded,
	 * into a new TrackRecord. The mode column goes into flags.
	 */
	TrackRecord buildRecord() {
		TrackRecord record = new TrackRecord();
		record.id = coordIdColumn.value.intValue();
		record.trackId = trackIdColumn.value.intValue();
		record.time = deviceTimeColumn.value.longValue();
		record.flags = modeColumn.value.intValue();
		record.providerTime = providerTimeColumn.value.longValue();
		record.latitude = latitudeColumn.value.doubleValue();
		record.longitude = longitudeColumn.value.doubleValue();
		record.altitude = altitudeColumn.value.doubleValue();
		record.bearing = bearingColumn.value.floatValue();
		record.speed = speedColumn.value.floatValue();
		record.accuracy = accuracyColumn.value.floatValue();
		record.verticalAccuracy = verticalAccuracyColumn.value.floatValue();
		record.bearingAccuracy = bearingAccuracyColumn.value.floatValue();
		record.speedAccuracy = speedAccuracyColumn.value.floatValue();
		return record;
	}

	public boolean deleteCoords(int trackId) {
		// Removes every fix of one track using a where clause such as trackId=4.
		return deleteWhere(trackIdColumn.equalsClause(trackId));
	}

	public TrackRecord findByPosition(int trackId, double latitude, double longitude) {
		// Matches coordinates by exact equality of their toString text, for example latitude=51.5,
		// so a point only matches if both values are stored exactly.
		String where = trackIdColumn.equalsClause(trackId) +
				" AND " + latitudeColumn.equalsClause(latitude) + " AND " + longitudeColumn.equalsClause(longitude);
		// loadFirst fills the columns from the first matching row. If no row matches, the result
		// is null.
		return loadFirst(where, null) ? buildRecord() : null;
	}

	/**
	 * numPoints only sets the list's initial capacity and does not limit the rows read. Rows come
	 * back ordered by coordId.
	 */
	public ArrayList<LatLng> loadTrackPoints(BackgroundTask task, int trackId, int numPoints) {
		ArrayList<LatLng> points = new ArrayList<LatLng>(numPoints);
		Cursor cursor = query(trackIdColumn.equalsClause(trackId),
				coordIdColumn.name, 0);
		if (cursor != null) {
			// Cancellation is checked before each row, so a cancelled task returns the points read
			// so far.
			while (!task.cancelled && cursor.moveToNext()) {
				points.add(new LatLng(cursor.getDouble(5), cursor.getDouble(6)));
			}

			// The cursor is closed even when the loop ends early because the task was cancelled.
			cursor.close();
		}

		return points;
	}

	public ArrayList<LatLng> loadTrackPointsBetween(
			BackgroundTask task, int trackId, long start, long finish) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// Both bounds are inclusive. For track 4, start 1000 and finish 2000 this builds trackId=4
		// AND deviceTime>=1000 AND deviceTime<=2000.
		String where = trackIdColumn.equalsClause(trackId) + " AND " + deviceTimeColumn.greaterOrEqualClause(start) + " AND " + deviceTimeColumn.lessOrEqualClause(finish);
		Cursor cursor = query(where,
				coordIdColumn.name, 0);
		if (cursor != null) {
			while (!task.cancelled && cursor.moveToNext()) {
				points.add(new LatLng(cursor.getDouble(5), cursor.getDouble(6)));
			}

			cursor.close();
		}

		return points;
	}
}
