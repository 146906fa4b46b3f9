package app.locationtracker.gui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.locationtracker.receiver.ReceiverService;
import vvv.locationtracker.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the start example: launches MainActivity the way Android
 * does, runs the main looper while the app's background tasks finish, and hands out the map.
 */
public final class Host {
    private static Activity shown;

    private Host() {
    }

    /**
     * Android binds to a service that is not running only once something starts it; Robolectric
     * would connect at once with no binder, so the receiver service is declared unbindable here.
     */
    public static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), ReceiverService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown = controller.get();
        View menuButton = controller.get().findViewById(R.id.mainMenuButton);
        waitFor(menuButton::hasOnClickListeners);
        return controller;
    }

    /**
     * The map that MapController got; its own callback ran first, so the app's map is set up.
     */
    public static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Runs the main looper, and its clock for animations, until the condition holds, letting
     * background threads post to it. Like a display it draws the activity on each pass, which is
     * what moves scrolling views such as the drawer.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View screen = shown == null ? null : shown.getWindow().getDecorView();
            if (screen != null && screen.getWidth() > 0)
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
