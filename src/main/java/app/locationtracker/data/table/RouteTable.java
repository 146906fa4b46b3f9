/*
 * Persists Track objects in the routes table, including the coordinate count, distances, travel
 * time and a latitude and longitude bounding box. Like the other tables it uses its Column fields
 * as a one-row buffer: bindValues fills them before insert, update or delete, and buildTrack
 * copies a loaded row back out. Lists are selected by state and sorted by descending routeId
 * through a RowIterator, and createRecord lets that iterator build a Track per row.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vvv.locationtracker.model.Track;
import vvv.locationtracker.database.RowIterator;

public class RouteTable extends BaseTable {
	/**
	 * The key column is the only one given flags (7). It also starts at -1, as do the last three
	 * id columns.
	 */
	private final Column<Integer> routeIdColumn = new Column("routeId", Integer.valueOf(-1), 7);
	private final Column<Integer> routeTypeColumn = new Column("routeType", Integer.valueOf(0));
	private final Column<Integer> coordsCountColumn = new Column("coordsCount", Integer.valueOf(0));
	private final Column<Double> distanceColumn = new Column("distance", Double.valueOf(0));
	private final Column<Double> distStraightColumn = new Column("distStraight", Double.valueOf(0));
	private final Column<Long> travelTimeColumn = new Column("travelTime", Long.valueOf(0));
	private final Column<Double> latMaxColumn = new Column("latMax", Double.valueOf(0));
	private final Column<Double> latMinColumn = new Column("latMin", Double.valueOf(0));
	private final Column<Double> lonMaxColumn = new Column("lonMax", Double.valueOf(0));
	private final Column<Double> lonMinColumn = new Column("lonMin", Double.valueOf(0));
	private final Column<String> nameColumn = new Column("name", "");
	private final Column<String> descriptionColumn = new Column("description", "");
	private final Column<Integer> stateColumn = new Column("state", Integer.valueOf(0));
	private final Column<Integer> photoIdColumn = new Column("photoId", Integer.valueOf(-1));
	private final Column<Integer> voiceIdColumn = new Column("voiceId", Integer.valueOf(-1));
	private final Column<Integer> tagIdColumn = new Column("tagId", Integer.valueOf(-1));

	@Override
	Object createRecord() {
		return buildTrack();
	}

	public RouteTable(SQLiteDatabase database, String tableName) {
		super(database, tableName);

		setColumns(new Column[]{
				routeIdColumn,
				routeTypeColumn,
				coordsCountColumn,
				distanceColumn,
				distStraightColumn,
				travelTimeColumn,
				latMaxColumn,
				latMinColumn,
				lonMaxColumn,
				lonMinColumn,
				nameColumn,
				descriptionColumn,
				stateColumn,
				photoIdColumn,
				voiceIdColumn,
				tagIdColumn
		});
	}

	/**
	 * Several columns store fields with different names. description holds note, photoId holds
	 * groupId, voiceId holds ownerId and tagId holds colorIndex.
	 */
	private void bindValues(Track trip) {
		routeIdColumn.value = trip.id;
		routeTypeColumn.value = trip.type;
		coordsCountColumn.value = trip.count;
		distanceColumn.value = trip.distance;
		distStraightColumn.value = trip.straightDistance;
		travelTimeColumn.value = trip.travelTime;
		latMaxColumn.value = trip.latMax;
		latMinColumn.value = trip.latMin;
		lonMaxColumn.value = trip.lonMax;
		lonMinColumn.value = trip.lonMin;
		// Only the name and note are passed through escapeQuotes. The numeric fields are bound as
		// they are.
		nameColumn.value = escapeQuotes(trip.name);
		descriptionColumn.value = escapeQuotes(trip.note);
		stateColumn.value = trip.state;
		photoIdColumn.value = trip.groupId;
		voiceIdColumn.value = trip.ownerId;
		tagIdColumn.value = trip.colorIndex;
	}

	/**
	 * Mirrors bindValues field for field. A column added to one method must also be added to the
	 * other and to the constructor's array.
	 */
	Track buildTrack() {
		Track trip = new Track();
		trip.id = routeIdColumn.value.intValue();
		trip.type = routeTypeColumn.value.intValue();
		trip.count = coordsCountColumn.value.intValue();
		trip.distance = distanceColumn.value.doubleValue();
		trip.straightDistance = distStraightColumn.value.doubleValue();
		trip.travelTime = travelTimeColumn.value.longValue();
		trip.latMax = latMaxColumn.value.doubleValue();
		trip.latMin = latMinColumn.value.doubleValue();
		trip.lonMax = lonMaxColumn.value.doubleValue();
		trip.lonMin = lonMinColumn.value.doubleValue();
		trip.name = nameColumn.value;
		trip.note = descriptionColumn.value;
		trip.state = stateColumn.value.intValue();
		trip.groupId = photoIdColumn.value.intValue();
		trip.ownerId = voiceIdColumn.value.intValue();
		trip.colorIndex = tagIdColumn.value.intValue();
		return trip;
	}

	public int insert(Track trip) {
		bindValues(trip);
		// Returns the id that insertAndGetId reports for the new row.
		return insertAndGetId();
	}

	public boolean update(Track trip) {
		bindValues(trip);
		return updateAll();
	}

	/**
	 * Only the key and the state are refreshed before updateColumn. The other buffered values are
	 * left as they were.
	 */
	public boolean updateState(Track trip) {
		routeIdColumn.value = trip.id;
		stateColumn.value = trip.state;
		return updateColumn(stateColumn);
	}

	public boolean delete(Track trip) {
		// Deleting needs only the key, which deleteByKey reads from the buffer.
		routeIdColumn.value = trip.id;
		return deleteByKey();
	}

	private RowIterator<Track> iterateByState(int state) {
		// Filters with a clause such as state=2 and returns the highest routeId first. It returns
		// null when the query fails.
		Cursor cursor = query(stateColumn.equalsClause(state), routeIdColumn.name + " DESC", 0);
		return cursor != null ? new RowIterator(this, cursor) : null;
	}

	/**
	 * Collects every Track with the given state, despite the method's name. The iterator is closed
	 * after the last row.
	 */
	public ArrayList<Track> loadByGroup(int state) {
		ArrayList trips = new ArrayList();
		RowIterator<Track> rows = iterateByState(state);
		if (rows != null) {
			Track trip;
			while ((trip = rows.next()) != null) {
				trips.add(trip);
			}

			rows.close();
		}

		return trips;
	}
}
