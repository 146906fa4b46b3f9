/*
 * Runs one callback on its own thread and keeps a shared static registry of started tasks, so all
 * of them can be cancelled and waited for together. A task is built with its callback, then start
 * registers it and launches the thread; when the callback returns, finish removes it again.
 * Cancelling only sets the cancelled flag, interrupts the thread and tells an optional listener,
 * so the callback must poll cancelled itself to stop early.
 */
package vvv.locationtracker.maps;

import java.util.ArrayList;

import vvv.locationtracker.listener.Action;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.util.Logger;

public class BackgroundTask {
    private static final ArrayList<BackgroundTask> allTasks = new ArrayList<>();
    /**
     * Mirrors the registry size as start and finish set it, and awaitAll reads it without the
     * lock.
     */
    private static volatile int runningCount = 0;
    public volatile boolean cancelled = false;
    private volatile boolean started = false;
    private volatile Thread thread = null;
    private volatile Action listener = null;

    public static void clearAll() {
        synchronized (allTasks) {
            allTasks.clear();
            runningCount = 0;
        }
    }

    /**
     * Cancels every registered task, then polls runningCount every 100 ms until it reaches 0 or
     * the timeout runs out; a timeout of 250 sleeps at most three times, and 0 or less returns at
     * once.
     */
    public static void awaitAll(long timeout) {
        synchronized (allTasks) {
            for (BackgroundTask task : allTasks) {
                task.cancel();
            }
        }
        while (runningCount > 0 && timeout > 0) {
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            timeout -= 100;
        }
    }

    /**
     * If creating the thread fails, thread stays null; start then lands in its exception branch,
     * and finish removes the task again.
     */
    public BackgroundTask(Callback<BackgroundTask> callback) {
        try {
            thread = new Thread(() -> {
                callback.onResult(this);
                finish();
            });
        } catch (Error err) {
            Logger.logError("__AsyncTask", "Error creating thread", err);
        } catch (Exception ex) {
            Logger.logError("__AsyncTask", "Exception creating thread", ex);
        }
    }

    public BackgroundTask start() {
        synchronized (allTasks) {
            started = true;
            allTasks.add(this);
            runningCount = allTasks.size();
        }
        try {
            thread.start();
        } catch (Error err) {
            Logger.logError("__AsyncTask", "Error starting thread", err);
            finish();
        } catch (Exception ex) {
            Logger.logError("__AsyncTask", "Exception starting thread", ex);
            finish();
        }
        return this;
    }

    public void cancel() {
        cancelled = true;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    private void finish() {
        synchronized (allTasks) {
            allTasks.remove(this);
            runningCount = allTasks.size();
            started = false;
        }
    }
}
