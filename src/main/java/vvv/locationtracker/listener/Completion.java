/*
 * Argument-free callback, the same shape as Action, signalling that work is done.
 */
package vvv.locationtracker.listener;

public interface Completion {
    void onDone();
}
