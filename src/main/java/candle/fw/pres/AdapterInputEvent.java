package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.awt.event.InputEvent;

/**
 * A mouse or key input on the component of an adapter, passed on to the code that builds the
 * adapter's popup menu.
 */
public class AdapterInputEvent extends ListenerEvent {

    private final InputEvent event;

    /**
     * @param source the adapter on whose component the input happened
     * @param event the input event
     */
    public AdapterInputEvent(Object source, InputEvent event) {
        super(source);
        this.event = event;
    }

    /** @return the input event */
    public InputEvent getEvent() {
        return event;
    }

    /** @return the context of the input: the input event, which tells where it happened */
    public Object getContext() {
        return event;
    }
}
