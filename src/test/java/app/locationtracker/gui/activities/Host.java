package app.locationtracker.gui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.locationtracker.receiver.ReceiverService;
import vvv.locationtracker.database.DataProvider;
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
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), ReceiverService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown = controller.get();
        View menuButton = controller.get().findViewById(R.id.mainMenuButton);
        waitFor(menuButton::hasOnClickListeners);
        return controller;
    }

    /**
     * A new process: no database is left open by an earlier test in this JVM.
     */
    public static void newProcess() {
        DataProvider.open(RuntimeEnvironment.getApplication()).release(true);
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
     * Android's part once the app has started ReceiverService: it creates the service, delivers
     * the start command and connects the app's binding to it.
     */
    public static ServiceController<ReceiverService> startService(MainActivity activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ReceiverService> service = Robolectric.buildService(ReceiverService.class, intent).create().startCommand(0, 1);
        activity.getLocationReceiver().onServiceConnected(intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    /**
     * Android's part when the app unbinds, or a command reaches the service: a service that
     * stopped itself is destroyed, and a binding still open is told.
     */
    public static void afterUnbind(ServiceController<ReceiverService> service, MainActivity activity) {
        service.unbind();
        destroyIfStopped(service, activity);
    }

    public static void deliver(ServiceController<ReceiverService> service, Intent intent, MainActivity activity) {
        service.withIntent(intent).startCommand(0, 2);
        destroyIfStopped(service, activity);
    }

    private static void destroyIfStopped(ServiceController<ReceiverService> service, MainActivity activity) {
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            if (activity.getLocationReceiver() != null && activity.getLocationReceiver().isBound())
                activity.getLocationReceiver().onServiceDisconnected(new ComponentName(activity, ReceiverService.class));
        }
    }

    /**
     * What the map shows: the stand-in's markers, polylines or circles ("markers", "polylines",
     * "circles"); the SDK has no getters for them.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> onMap(GoogleMap map, String kind) {
        try {
            Field field = GoogleMap.class.getDeclaredField(kind);
            field.setAccessible(true);
            return new ArrayList<>((List<T>) field.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The content of the newest popup: a dialog or a menu.
     */
    public static View popup() {
        waitFor(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Taps the item of the open popup menu whose label is this string.
     */
    public static void tapMenu(int stringId) {
        popup().findViewById(stringId).performClick();
        waitFor(() -> true);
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
