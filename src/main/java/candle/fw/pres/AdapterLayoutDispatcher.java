/*
 * Relays layout events. Each of the three listener methods passes a code and the event to the
 * inherited dispatch, and the three-argument override casts the listener and calls the method that
 * matches the code.
 */
package candle.fw.pres;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Hands layout events to every registered {@link AdapterLayoutListener}.
 */
public class AdapterLayoutDispatcher extends ListenerDispatcher implements AdapterLayoutListener {

    /**
     * These codes are boxed to Integer as the dispatch id. They must stay distinct for the switch
     * below to tell the three events apart.
     */
    private static final int ADDED = 0;
    private static final int REMOVED = 1;
    private static final int REPARENTED = 2;

    public void adapterAdded(AdapterLayoutEvent evt) {
        dispatch(ADDED, evt);
    }

    public void adapterRemoved(AdapterLayoutEvent evt) {
        dispatch(REMOVED, evt);
    }

    public void adapterReparented(AdapterLayoutEvent evt) {
        dispatch(REPARENTED, evt);
    }

    protected void dispatch(Object id, ListenerEvent event, EventListener listener) {
        AdapterLayoutListener l = (AdapterLayoutListener) listener;
        AdapterLayoutEvent evt = (AdapterLayoutEvent) event;
        // An id outside the three codes calls no method.
        switch (((Integer) id).intValue()) {
            case ADDED:
                l.adapterAdded(evt);
                break;
            case REMOVED:
                l.adapterRemoved(evt);
                break;
            case REPARENTED:
                l.adapterReparented(evt);
                break;
        }
    }
}
