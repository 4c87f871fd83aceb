/*
 * Stand-in for the runtime library's Swing widgets: listener of the "n of m" page widget.
 */
package candle.kjr.swing;

import java.util.EventListener;

/**
 * Told when the user enters a new index in a CTnOFmComponent.
 */
public interface CTnOFmComponentListener extends EventListener {
    /** The user changed the current index. */
    void objectIndexChanged(CTnOFmComponentEvent evt);
}
