/*
 * Stand-in for the graph view library (no registry serves it): a point in manager coordinates.
 */
package ilog.views;

import java.awt.geom.Point2D;

/**
 * A point with float coordinates.
 */
public class IlvPoint extends Point2D.Float {

    /** Makes the point (0, 0). */
    public IlvPoint() {
    }

    /** Makes the point (x, y). */
    public IlvPoint(float x, float y) {
        super(x, y);
    }
}
