package candle.fw.pres;

import java.util.EventListener;

/**
 * Listens to changes of the layout of the adapters in a workspace.
 */
public interface AdapterLayoutListener extends EventListener {

    /** An adapter was added under a parent. */
    void adapterAdded(AdapterLayoutEvent evt);

    /** An adapter was removed from the layout. */
    void adapterRemoved(AdapterLayoutEvent evt);

    /** An adapter was moved from one parent to another. */
    void adapterReparented(AdapterLayoutEvent evt);
}
