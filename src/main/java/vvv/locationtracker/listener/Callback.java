/*
 * Generic one-result callback; the model classes use Callback<Void> and pass null.
 */
package vvv.locationtracker.listener;

public interface Callback<TParam> {
    void onResult(TParam data);
}
