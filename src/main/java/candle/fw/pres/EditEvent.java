package candle.fw.pres;

import candle.fw.util.ListenerEvent;

/**
 * Raised by an edit button panel when one of its buttons is pressed. For a button other than the
 * standard ones the context holds the button itself.
 */
public class EditEvent extends ListenerEvent {

    private Object context;

    /**
     * @param source the button panel
     */
    public EditEvent(Object source) {
        super(source);
    }

    /** @return the context of the event (the button pressed), or null */
    public Object getContext() {
        return context;
    }

    /** @param context the context of the event */
    public void setContext(Object context) {
        this.context = context;
    }
}
