/*
 * Stand-in for the runtime library's Swing widgets: a value that carries the glyphs to overlay
 * on an object's icon.
 */
package candle.kjr.swing;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the glyphs that a renderer adds to an object's icon.
 */
public class AugmentedObject {
    private final Vector glyphs = new Vector();

    /**
     * Creates the object with the given glyphs, in order.
     */
    public AugmentedObject(AugmentedImageIcon.Glyph... glyphs) {
        for (int i = 0; i < glyphs.length; i++) {
            this.glyphs.addElement(glyphs[i]);
        }
    }

    /**
     * Returns the glyphs, in order.
     */
    public Enumeration glyphs() {
        return glyphs.elements();
    }
}
