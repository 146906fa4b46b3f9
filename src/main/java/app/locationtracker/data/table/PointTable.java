/*
 * Persists Spot objects in the points table through a shared column buffer. bindValues fills the
 * columns from a Spot before a write, and buildSpot reads them back after a row is loaded. Lists
 * are filtered by the state column and come back newest id first through a RowIterator.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vvv.locationtracker.model.Spot;
import vvv.locationtracker.database.RowIterator;

public class PointTable extends BaseTable {
	private final Column<Integer> idColumn = new Column("pointId", Integer.valueOf(-1), 7);
	private final Column<Double> latitudeColumn = new Column("latitude", Double.valueOf(0));
	private final Column<Double> longitudeColumn = new Column("longitude", Double.valueOf(0));
	private final Column<String> nameColumn = new Column("name", "");
	private final Column<String> addressColumn = new Column("address", "");
	private final Column<String> descriptionColumn = new Column("description", "");
	private final Column<Integer> stateColumn = new Column("state", Integer.valueOf(0));
	private final Column<Integer> photoIdColumn = new Column("photoId", Integer.valueOf(-1));
	private final Column<Integer> voiceIdColumn = new Column("voiceId", Integer.valueOf(-1));
	private final Column<Integer> tagIdColumn = new Column("tagId", Integer.valueOf(-1));

	@Override
	Object createRecord() {
		return buildSpot();
	}

	public PointTable(SQLiteDatabase database, String tableName) {
		super(database, tableName);

		setColumns(new Column[]{
				idColumn,
				latitudeColumn,
				longitudeColumn,
				nameColumn,
				addressColumn,
				descriptionColumn,
				stateColumn,
				photoIdColumn,
				voiceIdColumn,
				tagIdColumn
		});
	}

	private void bindValues(Spot spot) {
		idColumn.value = spot.id;
		latitudeColumn.value = spot.latitude;
		longitudeColumn.value = spot.longitude;
		// The three text fields are passed through escapeQuotes. buildSpot returns the stored text
		// without undoing this.
		nameColumn.value = escapeQuotes(spot.name);
		addressColumn.value = escapeQuotes(spot.address);
		descriptionColumn.value = escapeQuotes(spot.description);
		stateColumn.value = spot.state;
		// The photoId, voiceId and tagId columns store categoryId, groupId and ownerId. buildSpot
		// maps them back in the same pairing, so any change must update both methods.
		photoIdColumn.value = spot.categoryId;
		voiceIdColumn.value = spot.groupId;
		tagIdColumn.value = spot.ownerId;
	}

	Spot buildSpot() {
		Spot point = new Spot();
		point.id = idColumn.value.intValue();
		point.latitude = latitudeColumn.value.doubleValue();
		point.longitude = longitudeColumn.value.doubleValue();
		point.name = nameColumn.value;
		point.address = addressColumn.value;
		point.description = descriptionColumn.value;
		point.state = stateColumn.value.intValue();
		point.categoryId = photoIdColumn.value.intValue();
		point.groupId = voiceIdColumn.value.intValue();
		point.ownerId = tagIdColumn.value.intValue();
		return point;
	}

	public int insert(Spot point) {
		bindValues(point);
		// Returns the id from insertAndGetId, which the caller can assign to the Spot.
		return insertAndGetId();
	}

	public boolean update(Spot point) {
		bindValues(point);
		return updateAll();
	}

	/**
	 * Only the key and state are bound before updateColumn. The other columns keep whatever values
	 * they last held.
	 */
	public boolean updateState(Spot point) {
		idColumn.value = point.id;
		stateColumn.value = point.state;
		return updateColumn(stateColumn);
	}

	public boolean delete(Spot point) {
		idColumn.value = point.id;
		return deleteByKey();
	}

	private RowIterator<Spot> iterateByState(int state) {
		// Sorting by pointId DESC puts the highest ids first.
		Cursor cursor = query(stateColumn.equalsClause(state), idColumn.name + " DESC", 0);
		return cursor != null ? new RowIterator(this, cursor) : null;
	}

	/**
	 * Despite its name, this filters on the state column. It returns an empty list when the query
	 * fails or no row matches.
	 */
	public ArrayList<Spot> loadByGroup(int state) {
		ArrayList spots = new ArrayList();
		RowIterator<Spot> rows = iterateByState(state);
		if (rows != null) {
			Spot spot;
			while ((spot = rows.next()) != null) {
				spots.add(spot);
			}

			// Closing the iterator also closes its cursor.
			rows.close();
		}

		return spots;
	}
}
