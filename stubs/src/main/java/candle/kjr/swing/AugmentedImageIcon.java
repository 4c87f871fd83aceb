/*
 * Stand-in for the runtime library's Swing widgets: an image icon with small overlay images
 * ("glyphs") drawn on top of it at fixed offsets.
 */
package candle.kjr.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * An image icon that paints numbered glyph slots over its base image.
 */
public class AugmentedImageIcon extends ImageIcon {

    /**
     * An overlay image and its offset from the base icon's top left corner.
     */
    public static class Glyph extends AugmentedImageIcon {
        private final int x;
        private final int y;

        /**
         * Creates a glyph; a null image makes an empty slot.
         */
        public Glyph(Image image, int x, int y) {
            if (image != null) {
                setImage(image);
            }
            this.x = x;
            this.y = y;
        }

        /**
         * Returns the overlay image, or null for an empty slot.
         */
        public Image getGlyph() {
            return getImage();
        }
    }

    private final Vector glyphs = new Vector();

    /**
     * Creates an icon without an image.
     */
    public AugmentedImageIcon() {
    }

    /**
     * Creates an icon over the given base image.
     */
    public AugmentedImageIcon(Image image) {
        super(image);
    }

    /**
     * Makes a glyph drawing the image at offset (x, y).
     */
    public static Glyph createGlyph(Image image, int x, int y) {
        return new Glyph(image, x, y);
    }

    /**
     * Puts a glyph made by createGlyph into the first slot.
     */
    public void setGlyph(AugmentedImageIcon glyph) {
        setGlyph(0, (Glyph) glyph);
    }

    /**
     * Puts a glyph into the numbered slot, growing the slots as needed.
     */
    public void setGlyph(int index, Glyph glyph) {
        while (glyphs.size() <= index) {
            glyphs.addElement(new Glyph(null, 0, 0));
        }
        glyphs.setElementAt(glyph, index);
    }

    /**
     * Returns the glyph in the numbered slot; an unused slot gives an empty glyph.
     */
    public Glyph getGlyph(int index) {
        return index < glyphs.size() ? (Glyph) glyphs.elementAt(index) : new Glyph(null, 0, 0);
    }

    /**
     * Drops the glyphs.
     */
    public void cleanup() {
        glyphs.removeAllElements();
    }

    /**
     * Paints the base image, then each glyph at its offset.
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        if (getImage() != null) {
            super.paintIcon(c, g, x, y);
        }
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph = (Glyph) glyphs.elementAt(i);
            if (glyph.getImage() != null) {
                g.drawImage(glyph.getImage(), x + glyph.x, y + glyph.y, c);
            }
        }
    }
}
