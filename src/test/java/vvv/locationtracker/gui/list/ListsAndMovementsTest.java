/*
 * Drives the main activity under Robolectric to check the points, tracks and routes lists, the
 * movements period dialog and TrackSearch against both the map and the SQLite file. Each test
 * calls launch() first, seeds rows either straight into the database or through the model's save
 * methods, then opens a list from the drawer and taps rows, row controls and popups. Results are
 * read back three ways: row texts from the RecyclerView, markers, polylines and the camera target
 * from the map, and column values through query(). Host.waitFor holds each step until its
 * condition is met, so loading and layout settle before an assertion runs.
 */
package vvv.locationtracker.gui.list;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import app.locationtracker.gui.activities.Host;
import app.locationtracker.gui.activities.MainActivity;
import vvv.locationtracker.R;
import vvv.locationtracker.model.Spot;
import vvv.locationtracker.maps.TrackSearch;
import vvv.locationtracker.model.Track;
import vvv.locationtracker.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsAndMovementsTest {
    /**
     * Both are set by launch(), and most helpers below read them, so every test calls launch()
     * before anything else.
     */
    private MainActivity activity;
    private GoogleMap map;

    private void launch() {
        activity = Host.launch().get();
        map = Host.map(activity);
    }

    /**
     * Opens a new read-write connection on db.sqlite in the activity's files directory on each
     * call; the caller must close it.
     */
    private SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(new File(activity.getFilesDir(), "db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no
     * rows, which is how the tests check that a row is gone. The connection is closed even if the
     * query throws.
     */
    private String query(String sql) {
        SQLiteDatabase db = db();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** A recorded track as ReceiverService writes it: its row, then its fixes. */
    private int track(long start, long finish, String name, double[]... coords) {
        // The extremes start inverted so the first fix sets all four; with no fixes the box keeps
        // these starting values.
        double latMax = -90, latMin = 90, lonMax = -180, lonMin = 180;
        for (double[] c : coords) {
            latMax = Math.max(latMax, c[0]);
            latMin = Math.min(latMin, c[0]);
            lonMax = Math.max(lonMax, c[1]);
            lonMin = Math.min(lonMin, c[1]);
        }
        SQLiteDatabase db = db();
        // Distance is fixed at 1500 m and state at 0, and the photo, voice and tag ids are -1. A
        // finish of 0 marks a track that is not finished, which the search test relies on.
        db.execSQL("INSERT INTO tracks (startAt,coordsCount,distance,latMax,latMin,lonMax,lonMin,finishAt,name,description,state,photoId,voiceId,tagId)"
                + " VALUES (?,?,1500,?,?,?,?,?,?,'',0,-1,-1,-1)", new Object[]{start, coords.length, latMax, latMin, lonMax, lonMin, finish, name});
        // Takes the largest trackId as the id of the row just inserted.
        int id = (int) DatabaseUtils.longForQuery(db, "SELECT MAX(trackId) FROM tracks", null);
        // Every fix gets the track's start as its device time and an accuracy of 5; only latitude
        // and longitude differ between fixes.
        for (double[] c : coords)
            db.execSQL("INSERT INTO coords (trackId,deviceTime,mode,providerTime,latitude,longitude,altitude,bearing,speed,accuracy,"
                    + "verticalAccuracy,bearingAccuracy,speedAccuracy) VALUES (?,?,0,0,?,?,0,0,0,5,0,0,0)", new Object[]{id, start, c[0], c[1]});
        db.close();
        return id;
    }

    /**
     * State 0 puts a point under the current filter and state 1 under the archive filter, as the
     * points test checks.
     */
    private static Spot spot(String name, double lat, double lng, int state) {
        Spot spot = new Spot();
        spot.name = name;
        spot.latitude = lat;
        spot.longitude = lng;
        spot.state = state;
        spot.save();
        return spot;
    }

    /**
     * Picks the list fragment that is added and not being removed, or returns null once no list is
     * open; closed() waits for that null.
     */
    private BaseListFragment<?> list() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BaseListFragment && f.isAdded() && !f.isRemoving())
                return (BaseListFragment<?>) f;
        return null;
    }

    private RecyclerView rows() {
        return list().getView().findViewById(R.id.recyclerView);
    }

    /** Opens a list from the drawer and waits until its rows are laid out. */
    private void open(int drawerItem) {
        tapInDrawer(drawerItem);
        Host.waitFor(() -> list() != null && list().getView() != null && laidOut());
    }

    private void tapInDrawer(int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
    }

    /**
     * True when no layout is pending and every adapter item has a child view, so
     * findViewHolderForAdapterPosition finds a holder at each position.
     */
    private boolean laidOut() {
        RecyclerView rows = rows();
        return !rows.isLayoutRequested() && rows.getChildCount() == rows.getAdapter().getItemCount();
    }

    /**
     * Reads the text view textId of each row in adapter order, after waiting for the layout.
     */
    private List<String> texts(int textId) {
        Host.waitFor(this::laidOut);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows().getAdapter().getItemCount(); i++)
            texts.add(((TextView) rows().findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        return texts;
    }

    /**
     * A buttonId of 0 taps the whole row; any other id taps that control inside the row.
     */
    private void tapRow(int position, int buttonId) {
        View row = rows().findViewHolderForAdapterPosition(position).itemView;
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
        Host.waitFor(() -> true);
    }

    /**
     * Opens the list's filter menu and picks the entry with that string.
     */
    private void filter(int stringId) {
        list().getView().findViewById(R.id.filter).performClick();
        Host.tapMenu(stringId);
    }

    private void closed() {
        Host.waitFor(() -> list() == null);
    }

    /**
     * Types the name into the open editor popup and confirms it.
     */
    private void edit(int nameId, String name) {
        ((EditText) Host.popup().findViewById(nameId)).setText(name);
        Host.popup().findViewById(R.id.confirm).performClick();
        Host.waitFor(() -> true);
    }

    /**
     * Counts the map's polylines with exactly that many vertices; the seeded track and route have
     * 3, so lines(3) tells whether that line is drawn.
     */
    private long lines(int points) {
        return Host.<Polyline>onMap(map, "polylines").stream().filter(p -> p.getPoints().size() == points).count();
    }

    private List<String> titles() {
        return Host.<Marker>onMap(map, "markers").stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    @Test
    public void pointsListFiltersShowsEditsMovesAndDeletesPoints() {
        launch();
        // Home is saved a second time after its address and description are set, so the editor
        // later finds both texts on the same row.
        Spot home = spot("Home", 10, 20, 0);
        home.address = "1 Elm St";
        home.description = "Blue door";
        home.save();
        spot("Shop", 12, 18, 0);
        spot("Old", 30, 40, 1);
        open(R.id.mmPoints);
        // Shop, saved after Home, is listed first.
        assertEquals(List.of("Shop", "Home"), texts(R.id.ptlName));
        filter(R.string.archive);
        assertEquals(List.of("Old"), texts(R.id.ptlName));
        filter(R.string.current);

        // "Show all" puts every point of the filter on the map and zooms to them.
        list().getView().findViewById(R.id.showAll).performClick();
        closed();
        assertEquals(List.of("Shop", "Home"), titles());
        LatLng centre = map.getCameraPosition().target;
        // Midpoint of Home (10, 20) and Shop (12, 18): latitude 11, longitude 19. Latitude is
        // checked with a looser tolerance.
        assertEquals(11, centre.latitude, 0.01);
        assertEquals(19, centre.longitude, 1e-6);

        // A tap shows the point and centres the map on it.
        open(R.id.mmPoints);
        // Row 1 is Home, so the camera moves to (10, 20) and both markers stay on the map.
        tapRow(1, 0);
        closed();
        assertEquals(new LatLng(10, 20), map.getCameraPosition().target);
        assertEquals(2, titles().size());

        // The editor saves the name as typed, once; the marker follows.
        open(R.id.mmPoints);
        tapRow(1, R.id.itemEdit);
        assertEquals("1 Elm St", ((TextView) Host.popup().findViewById(R.id.pteAddress)).getText().toString());
        assertEquals("Blue door", ((TextView) Host.popup().findViewById(R.id.pteDescription)).getText().toString());
        edit(R.id.pteName, "Joe's");
        assertEquals(List.of("Shop", "Joe's"), titles());
        assertEquals("Joe's", query("SELECT name FROM points WHERE pointId=" + home.id));
        assertEquals(List.of("Shop", "Joe's"), texts(R.id.ptlName));

        // Archiving Shop sets its state to 1 and drops it from the current list, leaving only the
        // renamed point.
        tapRow(0, R.id.itemToArchive);
        assertEquals("1", query("SELECT state FROM points WHERE name='Shop'"));
        assertEquals(List.of("Joe's"), texts(R.id.ptlName));

        // Deleting removes the row from the table and its marker from the map, while Shop's marker
        // stays.
        tapRow(0, R.id.itemDelete);
        assertNull(query("SELECT name FROM points WHERE pointId=" + home.id));
        assertEquals(List.of("Shop"), titles());
        assertEquals(List.of(), texts(R.id.ptlName));

        // A point added from the map stores each typed text in the column of its name.
        activity.onBackPressed();
        closed();
        // A long press drops a marker titled with the newMarker string, and the next line finds it
        // by that title.
        map.performLongClick(new LatLng(34.0736, -118.24));
        Marker added = Host.<Marker>onMap(map, "markers").stream().filter(m -> activity.getString(R.string.newMarker).equals(m.getTitle())).findFirst().get();
        map.performClick(new LatLng(0, 0));
        map.performMarkerClick(added);
        map.performMarkerClick(added);
        Host.tapMenu(R.string.mmiAddToPoints);
        ((EditText) Host.popup().findViewById(R.id.pteAddress)).setText("2800 E Observatory Rd");
        ((EditText) Host.popup().findViewById(R.id.pteDescription)).setText("city view");
        edit(R.id.pteName, "Griffith");
        // One query joins both columns with '|', so an address and description stored in each
        // other's columns give a different string.
        assertEquals("2800 E Observatory Rd|city view", query("SELECT address||'|'||description FROM points WHERE name='Griffith'"));
    }

    @Test
    public void tracksListDrawsEditsMovesAndDeletesTracksButNotTheOneBeingRecorded() {
        launch();
        // Three fixes with latitudes 45 to 46 and longitudes -97.2 to -96; the track runs for
        // 3,600,000 ms.
        int walk = track(1_700_000_000_000L, 1_700_003_600_000L, "A", new double[]{45, -97}, new double[]{45.5, -97.2}, new double[]{46, -96});
        // With fine location granted, the Start/Stop drawer entry begins recording; the test waits
        // for the drawer to close and takes the id of the recorded track from the service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapInDrawer(R.id.mmStarStop);
        Host.waitFor(() -> !((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerVisible(GravityCompat.START));
        int current = Host.startService(activity).get().getTrackId();
        open(R.id.mmTracks);
        // The track being recorded comes first with 0 fixes and 0 m. The walk shows (3) fixes, the
        // fixed 1500 m as 1.5 km and 3,600,000 ms as 1:00.
        assertEquals(List.of("(0) 0 m " + activity.getString(R.string.trlNotFinished), "(3) 1.5 km 1:00"), texts(R.id.trlPDT));

        // A tap loads the track in the background and draws it with start and finish markers.
        tapRow(1, 0);
        closed();
        Host.waitFor(() -> lines(3) == 1);
        List<Marker> ends = Host.<Marker>onMap(map, "markers").stream().filter(m -> "A".equals(m.getTitle())).collect(Collectors.toList());
        // The start marker sits on the first fix and the finish marker on the last.
        assertEquals(List.of(new LatLng(45, -97), new LatLng(46, -96)), List.of(ends.get(0).getPosition(), ends.get(1).getPosition()));
        assertTrue(ends.get(0).getSnippet().startsWith(activity.getString(R.string.start)) && ends.get(1).isInfoWindowShown());
        // The camera longitude is the middle of the track's box: (-97.2 + -96) / 2 = -96.6.
        assertEquals(-96.6, map.getCameraPosition().target.longitude, 1e-6);

        open(R.id.mmTracks);
        tapRow(1, R.id.itemEdit);
        edit(R.id.treName, "Walk's");
        // Both end markers take the new name.
        assertEquals(2, titles().stream().filter("Walk's"::equals).count());
        assertEquals("Walk's", query("SELECT name FROM tracks WHERE trackId=" + walk));

        // Row 0 is the track being recorded: deleting it only shows a notice, and both the row and
        // its database entry stay.
        tapRow(0, R.id.itemDelete);
        assertEquals(activity.getString(R.string.trlNoDeleteCurrentTrack), ((TextView) Host.popup().findViewById(R.id.infoMessage)).getText().toString());
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals(String.valueOf(current), query("SELECT trackId FROM tracks WHERE trackId=" + current));

        // Archiving sets the walk's state to 1, so under the archive filter it is row 0.
        tapRow(1, R.id.itemToArchive);
        assertEquals("1", query("SELECT state FROM tracks WHERE trackId=" + walk));
        filter(R.string.archive);
        tapRow(0, R.id.itemDelete);
        // The wait ends only when the track row and every fix stored for it are gone.
        Host.waitFor(() -> query("SELECT trackId FROM tracks WHERE trackId=" + walk) == null
                && "0".equals(query("SELECT COUNT(*) FROM coords WHERE trackId=" + walk)));
        assertFalse(titles().contains("Walk's"));
        assertEquals(0, lines(3));
    }

    @Test
    public void routesListShowsDistanceTimeAndTypeAndDrawsEditsMovesAndDeletesRoutes() {
        launch();
        // The route row is saved through the model; its three points are then stored by
        // savePointsAsync, whose callback sets saved.
        Track route = new Track();
        route.name = "To work";
        route.type = 1;
        route.count = 3;
        route.distance = 2500;
        route.straightDistance = 2000;
        route.travelTime = 5_400_000;
        route.latMax = 46;
        route.latMin = 45;
        route.lonMax = 8;
        route.lonMin = 7;
        route.save();
        boolean[] saved = {false};
        route.savePointsAsync(activity, new ArrayList<>(List.of(new LatLng(45, 7), new LatLng(45.5, 7.9), new LatLng(46, 8))), r -> saved[0] = true).start();
        Host.waitFor(() -> saved[0]);

        open(R.id.mmRoutes);
        // Distance 2500 m shows as 2.5 km, 5,400,000 ms of travel time as 1:30, the count as (3)
        // and the 2000 m straight distance as 2.0 km; type 1 shows the automobile label.
        assertEquals(List.of("2.5 km 1:30 (3) (2.0 km)"), texts(R.id.rolRouteInfo));
        assertEquals(List.of(activity.getString(R.string.msdRouteTypeAutomobile)), texts(R.id.rolRouteType));
        tapRow(0, 0);
        closed();
        Host.waitFor(() -> lines(3) == 1);
        // Two markers are drawn, both titled with the route name.
        assertEquals(List.of("To work", "To work"), titles());
        // Longitudes 7 to 8 centre the camera at 7.5.
        assertEquals(7.5, map.getCameraPosition().target.longitude, 1e-6);

        open(R.id.mmRoutes);
        tapRow(0, R.id.itemEdit);
        edit(R.id.roeName, "Jo's way");
        assertEquals(List.of("Jo's way", "Jo's way"), titles());
        assertEquals("Jo's way", query("SELECT name FROM routes WHERE routeId=" + route.id));

        // Moving the route to the basket sets state 2 and leaves the current list empty; the
        // basket filter shows it again at row 0.
        tapRow(0, R.id.itemToBasket);
        assertEquals("2", query("SELECT state FROM routes WHERE routeId=" + route.id));
        assertEquals(List.of(), texts(R.id.rolName));
        filter(R.string.basket);
        tapRow(0, R.id.itemDelete);
        // Deleting removes the route and every routecoords row, and leaves the map with no markers
        // and no lines.
        Host.waitFor(() -> query("SELECT routeId FROM routes") == null && "0".equals(query("SELECT COUNT(*) FROM routecoords")));
        assertEquals(List.of(), titles());
        assertEquals(List.of(), Host.onMap(map, "polylines"));
    }

    @Test
    public void backAndTheToolbarCloseAList() {
        launch();
        open(R.id.mmRoutes);
        // Back closes the open list but leaves the activity running.
        activity.onBackPressed();
        closed();
        assertFalse(activity.isFinishing());

        open(R.id.mmTracks);
        Toolbar toolbar = list().getView().findViewById(R.id.toolBar);
        // Taps every ImageButton in the list's toolbar, which closes the list as Back did.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        closed();
        // The list no longer holds Back: it closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwipedRowShowsItsControlsAndOnlyOneRowIsOpen() {
        launch();
        spot("A", 1, 1, 0);
        spot("B", 2, 2, 0);
        open(R.id.mmPoints);
        RecyclerView.ViewHolder first = rows().findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = rows().findViewHolderForAdapterPosition(1);
        // Rows open towards the start.
        assertEquals(ItemTouchHelper.LEFT, (list().touchCallback.getMovementFlags(rows(), first) >> 8) & 0xff);
        swipe(first);
        assertOpen(first, true);
        // While it is open another row does not move; touching that row closes the open one.
        list().touchCallback.onChildDraw(new Canvas(), rows(), second, -100, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertOpen(second, false);
        // Swiping the second row closes the first one.
        swipe(second);
        assertOpen(first, false);
        assertOpen(second, true);
    }

    /**
     * Plays one gesture: getMovementFlags as ItemTouchHelper calls it before a swipe, a draw at
     * -1, a draw at 60% of the controls' width to the left, then a draw at 0 with
     * isCurrentlyActive false as the finger lifts.
     */
    private void swipe(RecyclerView.ViewHolder row) {
        SwipeCallback callback = list().touchCallback;
        float width = row.itemView.findViewById(R.id.itemEndControls).getWidth();
        callback.getMovementFlags(rows(), row);
        callback.onChildDraw(new Canvas(), rows(), row, -1, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onChildDraw(new Canvas(), rows(), row, -0.6f * width, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onChildDraw(new Canvas(), rows(), row, 0, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
    }

    /**
     * An open row's card is shifted left by exactly the controls' width with the controls visible;
     * a closed row's card sits at 0 with the controls invisible. The width check keeps both cases
     * from passing against a width of 0.
     */
    private static void assertOpen(RecyclerView.ViewHolder row, boolean open) {
        View controls = row.itemView.findViewById(R.id.itemEndControls);
        assertTrue(controls.getWidth() > 0);
        assertEquals(open ? -controls.getWidth() : 0, row.itemView.findViewById(R.id.itemCard).getTranslationX(), 0.01);
        assertEquals(open ? View.VISIBLE : View.INVISIBLE, controls.getVisibility());
    }

    /** Waits for the message that the app shows last. */
    private void assertMessage(String expected) {
        // Polls the latest popup window until it is showing with an infoMessage text equal to
        // expected; a popup without that view keeps the wait going.
        Host.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView text = popup.getContentView().findViewById(R.id.infoMessage);
            return popup.isShowing() && text != null && text.getText().toString().equals(expected);
        });
    }

    /**
     * Opens the movements dialog from the drawer and taps one of its presets.
     */
    private void period(int preset) {
        tapInDrawer(R.id.mmMovements);
        Host.popup().findViewById(preset).performClick();
    }

    @Test
    public void movementsPresetsDrawTheTracksOfTheirDayZoomToThemAndCountThem() {
        launch();
        // Today's track starts one minute after midnight and the other one day earlier; their
        // longitudes 10 to 11 and 30 to 31 centre the camera at 10.5 and 30.5.
        long today = AppUtils.startOfDay(System.currentTimeMillis()), day = 24 * 60 * 60 * 1000;
        track(today + 60_000, today + 120_000, "", new double[]{10, 10}, new double[]{11, 11});
        track(today - day + 60_000, today - day + 120_000, "", new double[]{20, 30}, new double[]{21, 31});
        period(R.id.mmpdToday);
        assertMessage("1 " + activity.getString(R.string.movementTracks));
        Host.waitFor(() -> Host.onMap(map, "polylines").size() == 1);
        assertEquals(10.5, map.getCameraPosition().target.longitude, 1e-6);
        period(R.id.mmpdYesterday);
        assertMessage("1 " + activity.getString(R.string.movementTracks));
        assertEquals(30.5, map.getCameraPosition().target.longitude, 1e-6);
        period(R.id.mmpdBeforeYesterday);
        // No track falls on the day before yesterday.
        assertMessage(activity.getString(R.string.movementWOTracks));

        // A second request while a search runs: with the drawer closed the search starts at once,
        // and the main looper does not run before the second tap.
        activity.findViewById(R.id.mmMovements).performClick();
        Host.popup().findViewById(R.id.mmpdToday).performClick();
        activity.findViewById(R.id.mmMovements).performClick();
        // The notice is read without waiting, so it is the one shown by the second tap while the
        // first search runs; that search still reports its count afterwards.
        TextView notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.infoMessage);
        assertEquals(activity.getString(R.string.alreadyProcessing), notice.getText().toString());
        assertMessage("1 " + activity.getString(R.string.movementTracks));
    }

    @Test
    public void aCustomPeriodComesFromThePickersWithReversedEndsSwappedAndEqualEndsIgnored() {
        launch();
        // 10:00 in the default time zone with milliseconds zeroed; the tracks run 10:00 to 11:00
        // and 14:00 to 15:00 on that day.
        Calendar ten = Calendar.getInstance();
        ten.set(2024, Calendar.MARCH, 10, 10, 0, 0);
        ten.set(Calendar.MILLISECOND, 0);
        long hour = 60 * 60 * 1000;
        track(ten.getTimeInMillis(), ten.getTimeInMillis() + hour, "", new double[]{10, 10}, new double[]{11, 11});
        track(ten.getTimeInMillis() + 4 * hour, ten.getTimeInMillis() + 5 * hour, "", new double[]{20, 30}, new double[]{21, 31});
        tapInDrawer(R.id.mmMovements);
        View dialog = Host.popup();
        // Both date buttons are set through the date picker to the day of the tracks.
        for (int button : new int[]{R.id.mmpdDate1, R.id.mmpdDate2}) {
            dialog.findViewById(button).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2024, Calendar.MARCH, 10);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitFor(() -> !picker.isShowing());
        }
        // Both ends at 10/Mar/2024 00:00: nothing is reported and the dialog stays.
        dialog.findViewById(R.id.mmpdPeriod).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(dialog, Host.popup());

        // From 12:00 to 9:00 is taken as 9:00 to 12:00: only the first track.
        int[][] times = {{R.id.mmpdTime1, 12}, {R.id.mmpdTime2, 9}};
        for (int[] time : times) {
            dialog.findViewById(time[0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(time[1], 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitFor(() -> !picker.isShowing());
        }
        // The label keeps the picked 09:00; only the 10:00 to 11:00 track falls in the period, and
        // its longitudes 10 to 11 centre the camera at 10.5.
        assertEquals("09:00", ((TextView) dialog.findViewById(R.id.mmpdTime2)).getText().toString());
        dialog.findViewById(R.id.mmpdPeriod).performClick();
        assertMessage("1 " + activity.getString(R.string.movementTracks));
        assertEquals(10.5, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void trackSearchTakesOverlappingTracksWithFixesAndZoomsToAllOfThem() {
        launch();
        // In row order: ends at the period's start (taken); unfinished, so ends when the next one
        // starts, before the period (left); no fixes (left); starts at the period's end (left);
        // unfinished and last, so still running (taken).
        track(100_000, 1_000_000, "", new double[]{-1, 10}, new double[]{0, 11});
        track(500_000, 0, "", new double[]{5, 50}, new double[]{6, 51});
        track(900_000, 0, "");
        track(2_000_000, 2_100_000, "", new double[]{5, 50}, new double[]{6, 51});
        track(1_200_000, 0, "", new double[]{0, 12}, new double[]{1, 14});
        int[] count = {-1};
        // The period runs from 1,000,000 to 2,000,000 ms, and the callback receives the number of
        // tracks found.
        new TrackSearch().search(activity, activity.getMapController(), new long[]{1_000_000, 2_000_000}, n -> count[0] = n);
        Host.waitFor(() -> count[0] >= 0 && Host.onMap(map, "polylines").size() == 2);
        assertEquals(2, count[0]);
        // The two tracks taken span latitudes -1 to 1 and longitudes 10 to 14, so the camera
        // centres at (0, 12).
        assertEquals(0, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(12, map.getCameraPosition().target.longitude, 1e-6);
    }
}
