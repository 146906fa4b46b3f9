package vvv.locationtracker.listener;

/**
 * convert returns a Completion in place of the given one.
 */
public interface Converter {
    Completion convert(Completion completion);
    void apply(Completion completion);
}
