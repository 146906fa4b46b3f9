package vvv.locationtracker.listener;

/**
 * registerBackAction returns the handler it is given, as the handle for unregisterBackAction.
 */
public interface Converter {
    Completion registerBackAction(Completion completion);
    void unregisterBackAction(Completion completion);
}
