/*
 * Stand-in for the runtime library's Swing widgets: event of TextStylePane.
 */
package candle.kjr.swing;

import java.awt.Color;
import java.awt.Font;
import java.util.EventObject;

/**
 * Carries the font and colours chosen in a TextStylePane.
 */
public class TextStyleChangeEvent extends EventObject {
    private final Font font;
    private final Color fgColor;
    private final Color bgColor;

    /**
     * Creates the event with the pane's current font and colours.
     */
    public TextStyleChangeEvent(Object source, Font font, Color fgColor, Color bgColor) {
        super(source);
        this.font = font;
        this.fgColor = fgColor;
        this.bgColor = bgColor;
    }

    /** Returns the chosen font. */
    public Font font() {
        return font;
    }

    /** Returns the chosen foreground colour. */
    public Color fgColor() {
        return fgColor;
    }

    /** Returns the chosen background colour. */
    public Color bgColor() {
        return bgColor;
    }
}
