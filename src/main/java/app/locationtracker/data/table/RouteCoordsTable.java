/*
 * Stores the ordered list of coordinates for each route and loads them back as map points.
 * saveCoords writes raw value tuples through insertValues, and loadCoords reads latitude and
 * longitude by cursor index. Rows are grouped by routeId and ordered by coordId, so the order of
 * insertion defines the order of loading.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;

import vvv.locationtracker.model.Point2;
import vvv.locationtracker.maps.BackgroundTask;

public class RouteCoordsTable extends BaseTable {
	private final Column<Integer> coordIdColumn = new Column("coordId", Integer.valueOf(-1), 7);
	private final Column<Integer> routeIdColumn = new Column("routeId", Integer.valueOf(-1));
	private final Column<Double> latitudeColumn = new Column("latitude", Double.valueOf(0));
	private final Column<Double> longitudeColumn = new Column("longitude", Double.valueOf(0));

	@Override
	Object createRecord() {
		return buildPoint();
	}

	public RouteCoordsTable(SQLiteDatabase database, String tableName) {
		super(database, tableName);

		setColumns(new Column[]{
				coordIdColumn,
				routeIdColumn,
				latitudeColumn,
				longitudeColumn
		});
	}

	Point2 buildPoint() {
		Point2 point = new Point2();
		point.id = coordIdColumn.value.intValue();
		point.groupId = routeIdColumn.value.intValue();
		point.latitude = latitudeColumn.value.doubleValue();
		point.longitude = longitudeColumn.value.doubleValue();
		return point;
	}

	// Tries one multi-row insert first, then falls back to inserting row by row
	public boolean saveCoords(BackgroundTask task, int routeId, ArrayList<LatLng> coords) {
		// The batch path is skipped for an empty list or when checkModernSqlite is false, leaving
		// the per-row loop to do the work.
		if (checkModernSqlite() && !coords.isEmpty()) {
			StringBuilder values = new StringBuilder();
			Iterator<LatLng> iterator = coords.iterator();

			while (iterator.hasNext()) {
				LatLng point = iterator.next();
				// Each point becomes a tuple with its trailing comma. Route 7 at (1.5, 2.5) adds
				// (7,1.5,2.5), to the text.
				values.append("(");
				values.append(routeId);
				values.append(",");
				values.append(point.latitude);
				values.append(",");
				values.append(point.longitude);
				values.append("),");
			}

			// Drops the comma after the last tuple. The list is known to be non-empty here, so the
			// length is at least one.
			values.setLength(values.length() - 1);
			// If the batch insert fails, or the task is already cancelled, control falls through
			// to the per-row loop below.
			if (!task.cancelled && insertValues(values.toString())) {
				return true;
			}
		}

		Iterator<LatLng> iterator = coords.iterator();

		LatLng point;
		// Returns true once every point is inserted, including at once for an empty list. It
		// returns false at the first failed insert or cancellation, and rows already written stay
		// in place.
		do {
			if (!iterator.hasNext()) {
				return true;
			}

			point = iterator.next();
		} while (!task.cancelled && insertValues("(" + routeId + "," + point.latitude + "," + point.longitude + ")"));

		return false;
	}

	public ArrayList<LatLng> loadCoords(BackgroundTask task, int routeId, int numPoints) {
		ArrayList<LatLng> points = new ArrayList<LatLng>(numPoints);
		Cursor cursor = query(routeIdColumn.equalsClause(routeId),
				coordIdColumn.name, 0);
		if (cursor != null) {
			while (!task.cancelled && cursor.moveToNext()) {
				// Indexes 2 and 3 are the latitude and longitude positions in the column array set
				// in the constructor.
				points.add(new LatLng(cursor.getDouble(2), cursor.getDouble(3)));
			}

			cursor.close();
		}

		return points;
	}

	public boolean deleteCoords(int routeId) {
		return deleteWhere(routeIdColumn.equalsClause(routeId));
	}
}
