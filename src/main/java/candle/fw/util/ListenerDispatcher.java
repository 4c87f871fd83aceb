package candle.fw.util;

import java.util.EventListener;
import java.util.Vector;

/**
 * Keeps a list of listeners and hands each event to all of them. A subclass maps an event id to
 * the listener method to call in {@link #dispatch(Object, ListenerEvent, EventListener)}.
 */
public abstract class ListenerDispatcher {

    private final Vector listeners = new Vector();

    /**
     * Adds a listener; a listener already present is not added twice.
     *
     * @param listener the listener to add
     */
    public synchronized void addListener(EventListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener to remove
     */
    public synchronized void removeListener(EventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Removes every listener.
     */
    public synchronized void removeAllListeners() {
        listeners.removeAllElements();
    }

    /**
     * Hands an event to every listener, in the order they were added. The list is copied first,
     * so a listener may remove itself while it is notified.
     *
     * @param id the event id, passed on to the three-argument dispatch
     * @param listenerEvent the event
     */
    public void dispatch(Object id, ListenerEvent listenerEvent) {
        Object[] copy;
        synchronized (this) {
            copy = listeners.toArray();
        }
        for (int i = 0; i < copy.length; i++)
            dispatch(id, listenerEvent, (EventListener) copy[i]);
    }

    /**
     * Hands one event to one listener.
     *
     * @param id the event id
     * @param listenerEvent the event
     * @param listener the listener to notify
     */
    protected abstract void dispatch(Object id, ListenerEvent listenerEvent, EventListener listener);
}
