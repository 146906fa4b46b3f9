/*
 * Maps the track table's rows to Zone objects and back, keeping one Column field per table column
 * as a shared row buffer. Each public method first writes the key, and any changed values, into
 * those fields, then calls a BaseTable helper that builds SQL from them. Reads fill the fields
 * from a cursor, and buildZone copies them into a new Zone. Because the fields are shared, values
 * from one call stay until the next call overwrites them.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vvv.locationtracker.model.Zone;
import vvv.locationtracker.database.RowIterator;

public class TrackTable extends BaseTable {

    private final Column<Integer> trackId = new Column<>("trackId", -1, 7); // PRIMARY KEY AUTOINCREMENT
    private final Column<Long> startAt = new Column<>("startAt", 0L);
    private final Column<Integer> coordsCount = new Column<>("coordsCount", 0);
    private final Column<Double> distance = new Column<>("distance", 0.0);
    private final Column<Double> latMax = new Column<>("latMax", 0.0);
    private final Column<Double> latMin = new Column<>("latMin", 0.0);
    private final Column<Double> lonMax = new Column<>("lonMax", 0.0);
    private final Column<Double> lonMin = new Column<>("lonMin", 0.0);
    private final Column<Long> finishAt = new Column<>("finishAt", 0L);
    private final Column<String> name = new Column<>("name", "");
    private final Column<String> description = new Column<>("description", "");
    private final Column<Integer> state = new Column<>("state", 0);
    private final Column<Integer> photoId = new Column<>("photoId", -1);
    private final Column<Integer> voiceId = new Column<>("voiceId", -1);
    private final Column<Integer> tagId = new Column<>("tagId", -1);


    public TrackTable(SQLiteDatabase database, String tableName) {
        super(database, tableName);
        // trackId is listed first, so BaseTable treats it as the key and leaves it out of inserts.
        setColumns(new Column[] { trackId, startAt, coordsCount, distance, latMax, latMin, lonMax, lonMin, finishAt,
                name, description, state, photoId, voiceId, tagId });
    }


    Zone buildZone() {
        Zone zone = new Zone();
        zone.id = trackId.value;
        zone.startAt = startAt.value;
        zone.coordsCount = coordsCount.value;
        zone.distance = distance.value;
        zone.latMax = latMax.value;
        zone.latMin = latMin.value;
        zone.lonMax = lonMax.value;
        zone.lonMin = lonMin.value;
        zone.finishAt = finishAt.value;
        zone.name = name.value;
        zone.note = description.value;
        zone.state = state.value;
        // Column and Zone names differ here: photoId feeds groupId, voiceId feeds ownerId and
        // tagId feeds categoryId. updateRecord maps them back the same way.
        zone.groupId = photoId.value;
        zone.ownerId = voiceId.value;
        zone.categoryId = tagId.value;
        return zone;
    }

    public boolean updateRecord(Zone zone) {
        trackId.value = zone.id;
        name.value = escapeQuotes(zone.name);
        description.value = escapeQuotes(zone.note);
        state.value = zone.state;
        photoId.value = zone.groupId;
        voiceId.value = zone.ownerId;
        tagId.value = zone.categoryId;
        // Only these six columns are written; startAt, coordsCount, distance, the lat and lon
        // bounds and finishAt keep their stored values.
        return updateColumns(new Column[] { name, description, state, photoId, voiceId, tagId });
    }

    public boolean updateState(Zone zone) {
        trackId.value = zone.id;
        state.value = zone.state;
        return updateColumn(state);
    }

    public boolean deleteRecord(Zone zone) {
        trackId.value = zone.id;
        return deleteByKey();
    }

    public Zone loadById(int id) {
        trackId.value = id;
        // Returns null when no row has this id; on success the buffer holds that row.
        return loadByKey() ? buildZone() : null;
    }

    public RowIterator<Zone> iterator() {
        Cursor c = queryAll();
        // Null when the query fails; otherwise the returned iterator holds the cursor and must be
        // closed.
        return c != null? new RowIterator<>(this, c) : null;
    }

    private RowIterator<Zone> iterateByState(int state) {
        // this.state is needed because the parameter shadows the field. A limit of 0 means no
        // LIMIT clause, and rows come newest key first.
        Cursor c = query(this.state.equalsClause(state), trackId.name + " DESC", 0);
        return c != null? new RowIterator<>(this, c) : null;
    }

    public ArrayList<Zone> loadByGroup(int state) {
        Zone record;
        ArrayList<Zone> records = new ArrayList<>();
        // Collects every zone whose state matches, newest first, until next gives null. It returns
        // an empty list when the query fails.
        RowIterator<Zone> iter = iterateByState(state);
        if (iter != null) {
            while ((record = iter.next()) != null) {
                records.add(record);
            }
            iter.close();
        }
        return records;
    }

    @Override
    Object createRecord() {
        return buildZone();
    }
}
