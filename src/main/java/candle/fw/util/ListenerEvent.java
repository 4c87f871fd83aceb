package candle.fw.util;

import java.util.EventObject;

/**
 * Base class of the events that a {@link ListenerDispatcher} hands to its listeners.
 */
public class ListenerEvent extends EventObject {

    /**
     * Constructs an event.
     *
     * @param source the object on which the event occurred
     */
    public ListenerEvent(Object source) {
        super(source);
    }
}
