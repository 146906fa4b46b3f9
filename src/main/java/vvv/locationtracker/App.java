/*
 * Application subclass that, in its constructor, makes itself the default handler for uncaught
 * exceptions on threads without a handler of their own, so such a crash is logged and then ends
 * the process. onCreate starts Fabric with Crashlytics. The remaining overrides only forward to
 * the Application base class and add no behavior.
 */
package vvv.locationtracker;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import vvv.locationtracker.util.Logger;

public class App extends Application implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public App() {
        // The previous default is read before it is replaced; once
        // setDefaultUncaughtExceptionHandler(this) runs, reading it would return this App.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The message names the thread, for example Thread[main,5,main] with ID 1 for the main
        // thread, and the exception itself is passed to the logger alongside it.
        Logger.logError("__App", "Uncaught exception\n" + thread.toString() + " ID: " + thread.getId(), ex);
        // Exiting here ends the process with status 0 right after logging, so no other handler is
        // called for this exception.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.unregisterComponentCallbacks(callback);
    }

    @Override
    public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
    }

    @Override
    public void unregisterOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
