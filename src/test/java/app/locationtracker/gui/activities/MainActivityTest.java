/*
 * Checks that one launch of the main activity creates the database file with all six tables, gets
 * the map ready and wires the menu button to open the drawer.
 */
package app.locationtracker.gui.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import vvv.locationtracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchOpensDatabaseAndMapAndTheMenuButtonOpensTheDrawer() {
        MainActivity activity = Host.launch().get();

        Set<String> tables = new HashSet<>();
        // A separate read-only connection lists the tables from sqlite_master, without going
        // through the app's own provider.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(activity.getFilesDir(), "db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext())
                tables.add(c.getString(0));
        }
        db.close();
        // Other tables may also exist; only these six are required.
        assertTrue(tables.containsAll(Set.of("tracks", "coords", "points", "routes", "routecoords", "historysearch")));

        // The map is ready: zoom in works on it instead of showing "map not ready".
        GoogleMap map = Host.map(activity);
        float zoom = map.getCameraPosition().zoom;
        activity.findViewById(R.id.zoomInc).performClick();
        // A map that is not ready would leave the zoom unchanged, so a rise of exactly 1 shows the
        // button acted on the map.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.mainMenuButton).performClick();
        // Fails by timing out if the drawer never reports open.
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
    }
}
