package candle.fw.pres;

/**
 * An adapter that tells {@link AdapterModelListener}s when its model changes.
 */
public interface AdapterModelNotifier {

    /** Adds a model listener. */
    void addAdapterModelListener(AdapterModelListener listener);

    /** Removes a model listener. */
    void removeAdapterModelListener(AdapterModelListener listener);
}
