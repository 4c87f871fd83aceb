/*
 * Stand-in for the runtime library's Swing widgets: event of the "n of m" page widget.
 */
package candle.kjr.swing;

import java.util.EventObject;

/**
 * Carries the index the user chose in a CTnOFmComponent.
 */
public class CTnOFmComponentEvent extends EventObject {
    private final int currentObjectIndex;

    /**
     * Creates the event for the given source and index.
     */
    public CTnOFmComponentEvent(Object source, int currentObjectIndex) {
        super(source);
        this.currentObjectIndex = currentObjectIndex;
    }

    /**
     * Returns the chosen index (1-based).
     */
    public int getCurrentObjectIndex() {
        return currentObjectIndex;
    }
}
