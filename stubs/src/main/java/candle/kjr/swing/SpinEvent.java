/*
 * Stand-in for the runtime library's Swing widgets: event of a spinner such as DurationSpinner.
 */
package candle.kjr.swing;

import java.util.EventObject;

/**
 * A spinner's value changed, or hit a bound.
 */
public class SpinEvent extends EventObject {

    /**
     * Creates the event for the given spinner.
     */
    public SpinEvent(Object source) {
        super(source);
    }
}
