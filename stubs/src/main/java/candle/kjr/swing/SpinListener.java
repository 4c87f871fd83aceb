/*
 * Stand-in for the runtime library's Swing widgets: listener of a spinner such as
 * DurationSpinner.
 */
package candle.kjr.swing;

import java.util.EventListener;

/**
 * Told of a spinner's changes.
 */
public interface SpinListener extends EventListener {
    /** The user started changing the value. */
    void spinnerStarted(SpinEvent e);

    /** The value changed. */
    void spinnerChanged(SpinEvent e);

    /** The user finished changing the value. */
    void spinnerEnded(SpinEvent e);

    /** The value was raised to the minimum. */
    void spinnerUnderFlow(SpinEvent e);

    /** The value was lowered to the maximum. */
    void spinnerOverFlow(SpinEvent e);
}
