/*
 * Relays adapter events to listeners. Each of the three notifier methods passes a code and the
 * event to the inherited dispatch, and the three-argument override maps the code back to the
 * matching listener call: model changes go to an AdapterModelListener, creation and destruction to
 * an AdapterLifecycleListener.
 */
package candle.fw.pres;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Hands adapter events to the registered listeners: model changes to
 * {@link AdapterModelListener}s (for an adapter), lifecycle events to
 * {@link AdapterLifecycleListener}s (for a context).
 */
public class AdapterDispatcher extends ListenerDispatcher
        implements AdapterModelListener, AdapterLifecycleListener {

    /**
     * These codes pick the listener method. They are boxed to Integer when passed as the dispatch
     * id, so the override unboxes them before the switch.
     */
    private static final int MODEL_CHANGED = 0;
    private static final int CREATED = 1;
    private static final int DESTROYED = 2;

    public void adapterModelChanged(AdapterEvent evt) {
        dispatch(MODEL_CHANGED, evt);
    }

    public void adapterCreated(AdapterEvent evt) {
        dispatch(CREATED, evt);
    }

    public void adapterDestroyed(AdapterEvent evt) {
        dispatch(DESTROYED, evt);
    }

    protected void dispatch(Object id, ListenerEvent event, EventListener listener) {
        AdapterEvent evt = (AdapterEvent) event;
        // A listener that lacks the interface its code needs fails the cast with a
        // ClassCastException. An id outside the three codes calls nothing.
        switch (((Integer) id).intValue()) {
            case MODEL_CHANGED:
                ((AdapterModelListener) listener).adapterModelChanged(evt);
                break;
            case CREATED:
                ((AdapterLifecycleListener) listener).adapterCreated(evt);
                break;
            case DESTROYED:
                ((AdapterLifecycleListener) listener).adapterDestroyed(evt);
                break;
        }
    }
}
