/*
 * Stand-in for the runtime library's Swing widgets: listener of TextStylePane.
 */
package candle.kjr.swing;

import java.util.EventListener;

/**
 * Told when the user changes a TextStylePane's font or colours.
 */
public interface TextStyleChangeListener extends EventListener {
    /** The font changed. */
    void fontChanged(TextStyleChangeEvent event);

    /** The foreground colour changed. */
    void fgColorChanged(TextStyleChangeEvent event);

    /** The background colour changed. */
    void bgColorChanged(TextStyleChangeEvent event);
}
