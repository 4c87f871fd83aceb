/*
 * Stand-in for the graph view library (no registry serves it): a rectangle in manager or view
 * coordinates.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle with float coordinates.
 */
public class IlvRect extends Rectangle2D.Float {

    /** Makes an empty rectangle at (0, 0). */
    public IlvRect() {
    }

    /** Makes the rectangle at (x, y) of the given size. */
    public IlvRect(float x, float y, float width, float height) {
        super(x, y, width, height);
    }
}
