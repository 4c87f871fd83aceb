package candle.fw.pres;

import java.util.EventListener;

/**
 * Listens to the adapters that join or leave a context.
 */
public interface AdapterLifecycleListener extends EventListener {

    /** An adapter was added to the context. */
    void adapterCreated(AdapterEvent evt);

    /** An adapter was removed from the context. */
    void adapterDestroyed(AdapterEvent evt);
}
