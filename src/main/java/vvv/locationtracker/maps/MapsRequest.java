/*
 * Holds the result status and the running task shared by the maps requests; status starts at 7.
 */
package vvv.locationtracker.maps;

public class MapsRequest {
    public int status = 7;

    BackgroundTask task = null;

    public boolean isRunning() {
        return task != null && task.isStarted();
    }
}
