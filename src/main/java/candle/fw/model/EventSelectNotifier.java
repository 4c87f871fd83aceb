package candle.fw.model;

/**
 * Tells its listeners when an event is selected.
 */
public interface EventSelectNotifier {

    /** @param listener the listener to add */
    void addEventSelectListener(EventSelectListener listener);

    /** @param listener the listener to remove */
    void removeEventSelectListener(EventSelectListener listener);
}
