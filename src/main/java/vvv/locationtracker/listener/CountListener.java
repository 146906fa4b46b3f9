/*
 * Callback that receives a single integer count.
 */
package vvv.locationtracker.listener;

public interface CountListener {
    void onCount(int count);
}
