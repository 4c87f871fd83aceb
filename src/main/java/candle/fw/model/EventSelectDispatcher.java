package candle.fw.model;

import candle.fw.util.ListenerDispatcher;
import candle.fw.util.ListenerEvent;

import java.util.EventListener;

/**
 * Implements notification when events are selected.
 */
public class EventSelectDispatcher extends ListenerDispatcher implements EventSelectListener {

    /** Event id of eventSelected. */
    public static final int EVENT_SELECTED = 0;

    /**
     * Notifies all listeners that an event is selected.
     */
    public void eventSelected(ModelEvent modelEvent) {
        dispatch(EVENT_SELECTED, modelEvent);
    }

    protected void dispatch(Object id, ListenerEvent listenerEvent, EventListener listener) {
        if (((Integer) id).intValue() == EVENT_SELECTED) {
            ((EventSelectListener) listener).eventSelected((ModelEvent) listenerEvent);
        }
    }
}
