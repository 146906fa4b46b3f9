/*
 * Checks the app's SQLite tables through the model classes, each test under Robolectric against a
 * newly opened database. The setup releases any database left open, opens DataProvider and gives
 * it to Spot, Zone and Track before any static loader or save runs. Two helpers write rows
 * straight into the database. track() adds a tracks row and reads back its id. coord() adds one
 * fix to coords. The tests cover listing by state, round trips of text with quotes, coordinates
 * kept apart by id and deleted with their owner, and the SQLite version check answered through a
 * shadow.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.locationtracker.gui.activities.Host;
import vvv.locationtracker.database.DataProvider;
import vvv.locationtracker.maps.BackgroundTask;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.model.TrackRecord;
import vvv.locationtracker.model.Trip;
import vvv.locationtracker.model.Zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    /**
     * Handed to every coordinate save and load below; its callback does nothing.
     */
    private final BackgroundTask task = new BackgroundTask(t -> { });
    private DataProvider data;

    @Before
    public void open() {
        // Releases a database an earlier test in this JVM may have left open, so each test starts
        // from a newly opened provider.
        Host.newProcess();
        data = DataProvider.open(RuntimeEnvironment.getApplication());
        // The models load and save through static methods, so each one needs the provider before a
        // test touches it.
        Spot.init(data);
        Zone.init(data);
        Track.init(data);
    }

    private int track(long start, long finish, int state) {
        // Only start, finish and state vary; every row gets coordsCount 2, distance 150.5,
        // latitude bounds 45 to 46, longitude bounds 7 to 8, empty name and description, and -1
        // for the photo, voice and tag ids, which the edit test later expects unchanged.
        data.getDatabase().execSQL("INSERT INTO tracks (startAt,coordsCount,distance,latMax,latMin,lonMax,lonMin,finishAt,name,description,state,photoId,voiceId,tagId)"
                + " VALUES (?,2,150.5,46,45,8,7,?,'','',?,-1,-1,-1)", new Object[]{start, finish, state});
        // Ordering by trackId DESC makes the first loaded row the one just inserted; -1 comes back
        // only if nothing loads.
        return data.getTracksTable().loadFirst(null, "trackId DESC") ? data.getTracksTable().buildZone().id : -1;
    }

    private void coord(int trackId, long time, double lat, double lng, float accuracy) {
        // providerTime is given the same value as deviceTime, which findNearest's result is later
        // checked against; mode is 1 and the other measurements are zero.
        data.getDatabase().execSQL("INSERT INTO coords (trackId,deviceTime,mode,providerTime,latitude,longitude,altitude,bearing,speed,accuracy,"
                + "verticalAccuracy,bearingAccuracy,speedAccuracy) VALUES (?,?,1,?,?,?,0,0,0,?,0,0,0)", new Object[]{trackId, time, time, lat, lng, accuracy});
    }

    private static Spot spot(int state) {
        Spot spot = new Spot();
        spot.state = state;
        spot.save();
        return spot;
    }

    private static Track route(int state) {
        Track route = new Track();
        route.state = state;
        route.save();
        return route;
    }

    @Test
    public void eachFilterListsTheRowsOfItsStateNewestFirst() {
        // ids[kind][row], where kind 0 is spots, 1 is routes and 2 is recorded tracks, each made
        // four times in the same order.
        int[][] ids = new int[3][4];
        // Rows 0 and 3 share state 0, so that filter must return two ids and show their order.
        int[] states = {0, 1, 2, 0};
        for (int i = 0; i < 4; i++) {
            ids[0][i] = spot(states[i]).id;
            ids[1][i] = route(states[i]).id;
            ids[2][i] = track(1000, 2000, states[i]);
        }
        for (int state = 0; state < 3; state++) {
            // Expected row indexes, newest first: state 0 gives rows 3 then 0, and states 1 and 2
            // give just the row made with that state.
            List<Integer> rows = state == 0 ? List.of(3, 0) : List.of(state);
            for (int kind = 0; kind < 3; kind++) {
                int[] id = ids[kind];
                List<?> loaded = kind == 0 ? Spot.loadByGroup(state).stream().map(s -> s.id).collect(Collectors.toList())
                        : kind == 1 ? Track.loadByGroup(state).stream().map(r -> r.id).collect(Collectors.toList())
                        : Zone.loadByGroup(state).stream().map(z -> z.id).collect(Collectors.toList());
                // Turns the expected row indexes into that kind's ids; for state 0 and spots this
                // is [ids[0][3], ids[0][0]].
                assertEquals(rows.stream().map(i -> id[i]).collect(Collectors.toList()), loaded);
            }
        }
    }

    @Test
    public void pointsAreInsertedUpdatedMovedAndDeletedWithTheirQuotesKept() {
        // Every text field holds single quotes, so a save that built its SQL by pasting the text
        // in would fail or store something else.
        Spot spot = new Spot();
        spot.name = "Joe's";
        spot.description = "12 O'Connell St";
        spot.address = "it's 'quoted'";
        spot.latitude = 45.123456789;
        spot.longitude = -97.5;
        spot.categoryId = 3;
        spot.groupId = 4;
        spot.ownerId = 5;
        // The first save inserts the row and assigns spot.id; the next two update it, the last
        // with nothing changed, and both must still report success.
        assertTrue(spot.save());
        spot.latitude = 46;
        assertTrue(spot.save());
        assertTrue(spot.save());
        // Saving must not change the object's own text, for example by escaping the quote.
        assertEquals("Joe's", spot.name);
        // Moves the spot into state 1, so loadByGroup(1) must find it there.
        assertTrue(spot.setState(1));
        Spot read = Spot.loadByGroup(1).get(0);
        // The latitude read back is 46.0 from the second save, not the first value; the integers
        // and doubles are boxed so the two lists compare element by element.
        assertEquals(List.of(spot.id, "Joe's", "12 O'Connell St", "it's 'quoted'", 46.0, -97.5, 1, 3, 4, 5),
                List.of(read.id, read.name, read.description, read.address, read.latitude, read.longitude, read.state, read.categoryId, read.groupId, read.ownerId));
        assertTrue(spot.delete());
        assertEquals(List.of(), Spot.loadByGroup(1));
    }

    @Test
    public void searchHistoryEntriesAreRenamedInPlaceAndDeleted() {
        // Only this test uses Trip, so its setup is done here rather than in open().
        Trip.init(data);
        Trip trip = new Trip();
        trip.name = "old town";
        assertTrue(trip.save());
        // The stored entry is read back, and the update below works on that object.
        trip = Trip.loadAll().get(0);
        // The new name has a quote, so the in-place update must carry it through.
        trip.name = "O'Hare";
        assertTrue(data.getHistorySearchTable().update(trip));
        assertEquals("O'Hare", Trip.loadAll().get(0).name);
        assertTrue(trip.delete());
        assertEquals(List.of(), Trip.loadAll());
    }

    @Test
    public void routesAreSavedWithTheirCoordinatesAndDeletedWithThem() {
        // Every column a route stores is given a distinct value, so a swapped or missing column
        // shows up in the comparison below.
        Track route = new Track();
        route.name = "Jo's way";
        route.note = "'";
        route.type = 34;
        route.count = 3;
        route.distance = 2500.5;
        route.straightDistance = 2000.25;
        route.travelTime = 5_400_000;
        route.latMax = 46;
        route.latMin = 45;
        route.lonMax = 8;
        route.lonMin = 7;
        route.groupId = 2;
        route.ownerId = 3;
        route.colorIndex = 4;
        assertTrue(route.save());
        route.note = "Jo's note";
        // The second save updates the same row; the note read back must be the new one.
        assertTrue(route.save());
        ArrayList<LatLng> points = new ArrayList<>(List.of(new LatLng(45, 7), new LatLng(45.5, 7.9), new LatLng(46, 8)));
        assertTrue(data.getRouteCoordsTable().saveCoords(task, route.id, points));
        // The same points are also saved under the next id, so the delete below can be checked to
        // remove only this route's coordinates.
        assertTrue(data.getRouteCoordsTable().saveCoords(task, route.id + 1, points));
        // The route's state is never set, and the test expects it under filter 0 as the only
        // route.
        Track read = Track.loadByGroup(0).get(0);
        // travelTime is compared as 5_400_000L because it reads back as a long.
        assertEquals(List.of(route.id, "Jo's way", "Jo's note", 34, 3, 2500.5, 2000.25, 5_400_000L, 46.0, 45.0, 8.0, 7.0, 2, 3, 4),
                List.of(read.id, read.name, read.note, read.type, read.count, read.distance, read.straightDistance, read.travelTime,
                        read.latMax, read.latMin, read.lonMax, read.lonMin, read.groupId, read.ownerId, read.colorIndex));
        // Asking for 3 coordinates returns the three saved points in the order they were given.
        assertEquals(points, data.getRouteCoordsTable().loadCoords(task, route.id, 3));

        // Deleting a route takes two calls: one for its row and one for its coordinates.
        assertTrue(data.getRoutesTable().delete(route) && data.getRouteCoordsTable().deleteCoords(route.id));
        assertEquals(List.of(), Track.loadByGroup(0));
        assertEquals(List.of(), data.getRouteCoordsTable().loadCoords(task, route.id, 3));
        // The coordinates stored under the other id survive the delete.
        assertEquals(points, data.getRouteCoordsTable().loadCoords(task, route.id + 1, 3));
    }

    @Test
    public void recordedTracksKeepTheirFixesAndAnEditWritesOnlyItsOwnColumns() {
        int id = track(1000, 5000, 0);
        // A second track, so the loaders below must keep to one trackId.
        int other = track(6000, 0, 0);
        coord(id, 1000, 45, 7, 5);
        // The other track's fix is inserted between this track's fixes, so results must be
        // filtered by trackId and not just taken in insert order.
        coord(other, 6000, 50, 9, 5);
        coord(id, 2000, 45.5, 7.5, 6);
        coord(id, 3000, 46, 8, 7);

        Zone zone = Zone.loadById(id);
        zone.name = "Walk's";
        zone.note = "'";
        zone.categoryId = 9;
        // The edit writes name, note and category; the check below shows times, count, distance
        // and bounds keep the values track() inserted.
        assertTrue(zone.save());
        assertTrue(zone.setState(2));
        Zone read = Zone.loadById(id);
        assertEquals(List.of("Walk's", "'", 2, 9, 1000L, 5000L, 2, 150.5, 46.0, 45.0, 8.0, 7.0),
                List.of(read.name, read.note, read.state, read.categoryId, read.startAt, read.finishAt, read.coordsCount, read.distance,
                        read.latMax, read.latMin, read.lonMax, read.lonMin));

        CoordsTable coords = data.getCoordsTable();
        // All three fixes of this track come back in time order; the other track's fix at 50, 9 is
        // left out.
        assertEquals(List.of(new LatLng(45, 7), new LatLng(45.5, 7.5), new LatLng(46, 8)), coords.loadTrackPoints(task, id, 3));
        // The bounds 2000 and 3000 are both inclusive: the fixes at those times come back, and the
        // one at 1000 does not.
        assertEquals(List.of(new LatLng(45.5, 7.5), new LatLng(46, 8)), coords.loadTrackPointsBetween(task, id, 2000, 3000));
        // Asking at the exact position of the second fix returns that fix, with its accuracy 6 and
        // providerTime 2000.
        TrackRecord fix = zone.findNearest(45.5, 7.5);
        assertEquals(List.of(id, 2000L, 6f, 2000L), List.of(fix.trackId, fix.time, fix.accuracy, fix.providerTime));
        // 50, 9 is only where the other track's fix lies, so no fix of this zone is found.
        assertNull(zone.findNearest(50, 9));

        assertTrue(data.getTracksTable().deleteRecord(zone) && coords.deleteCoords(id));
        assertNull(Zone.loadById(id));
        assertEquals(List.of(), coords.loadTrackPoints(task, id, 3));
        // The other track still has its one fix after this track's coordinates are deleted.
        assertEquals(1, coords.loadTrackPoints(task, other, 1).size());
    }

    /**
     * Answers every query of the database with the SQLite version it is given.
     */
    @Implements(SQLiteDatabase.class)
    public static class ShadowVersion {
        /**
         * Set by the test before each check, since the shadow's query reads it.
         */
        static String version;

        @Implementation
        protected Cursor rawQuery(String sql, String[] args) {
            // Whatever the SQL, the answer is one column holding one row with the version string.
            MatrixCursor cursor = new MatrixCursor(new String[]{"v"});
            cursor.addRow(new Object[]{version});
            return cursor;
        }
    }

    @Test
    @Config(shadows = ShadowVersion.class)
    public void sqliteFrom3_7_11OnTakesSeveralRowsInOneInsert() {
        // SQLiteDatabase.create(null) gives an in-memory database; its queries go to the shadow
        // above.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Cases around 3.7.11: 3.7.10 is too old, and 3.6.23 is too old despite its larger last
        // part. 2.9.9 is too old, while 4.0.0 and the two-part 3.8 count as new enough.
        String[] versions = {"3.7.10", "3.7.11", "3.6.23", "3.8.0", "2.9.9", "4.0.0", "3.8"};
        boolean[] modern = {false, true, false, true, false, true, true};
        for (int i = 0; i < versions.length; i++) {
            ShadowVersion.version = versions[i];
            // A new table is built for each version, and the version string is the failure
            // message.
            assertEquals(versions[i], modern[i], new RouteCoordsTable(db, "routecoords").checkModernSqlite());
        }
        db.close();
    }
}
