/*
 * Stand-in for the graph view library (no registry serves it): the points of one sub-path of a
 * graphic path.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;

/**
 * A list of points.
 */
public class IlvPointArray {

    private final IlvPoint[] points;

    /** Makes the list of the given points. */
    public IlvPointArray(IlvPoint[] points) {
        this.points = points;
    }

    /** Returns the points. */
    public IlvPoint[] getPoints() {
        return points;
    }
}
