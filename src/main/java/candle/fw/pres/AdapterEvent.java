package candle.fw.pres;

import candle.fw.util.ListenerEvent;

/**
 * Tells a listener about an adapter: its model changed, or it was added to or removed from a
 * context.
 */
public class AdapterEvent extends ListenerEvent {

    private final Adapter adapter;

    /**
     * @param source the object that raised the event
     * @param adapter the adapter concerned
     */
    public AdapterEvent(Object source, Adapter adapter) {
        super(source);
        this.adapter = adapter;
    }

    /** @return the adapter concerned */
    public Adapter getAdapter() {
        return adapter;
    }
}
