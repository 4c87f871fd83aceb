package candle.fw.pres;

import java.util.EventListener;

/**
 * Listens to the model changes of an adapter.
 */
public interface AdapterModelListener extends EventListener {

    /** The adapter was given another model. */
    void adapterModelChanged(AdapterEvent evt);
}
