package candle.fw.pres;

/**
 * An adapter that tells {@link AdapterLayoutListener}s how the adapters beneath it change.
 */
public interface AdapterLayoutNotifier {

    /** Adds a layout listener. */
    void addAdapterLayoutListener(AdapterLayoutListener listener);

    /** Removes a layout listener. */
    void removeAdapterLayoutListener(AdapterLayoutListener listener);
}
