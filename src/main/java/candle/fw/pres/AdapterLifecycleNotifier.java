package candle.fw.pres;

/**
 * A context that tells {@link AdapterLifecycleListener}s when adapters join or leave it.
 */
public interface AdapterLifecycleNotifier {

    /** Adds a lifecycle listener. */
    void addAdapterLifecycleListener(AdapterLifecycleListener listener);

    /** Removes a lifecycle listener. */
    void removeAdapterLifecycleListener(AdapterLifecycleListener listener);
}
