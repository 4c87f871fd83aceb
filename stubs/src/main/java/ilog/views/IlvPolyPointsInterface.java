/*
 * Stand-in for the graph view library (no registry serves it): a graphic object made of a list
 * of points.
 */
package ilog.views;

/**
 * A graphic object whose shape is a list of points.
 */
public interface IlvPolyPointsInterface {

    /** Returns the number of points. */
    int getPointsCardinal();

    /** Returns a point, mapped by the transformer when one is given. */
    IlvPoint getPointAt(int index, IlvTransformer t);

    /** Moves a point to (x, y), given in view coordinates of the transformer when one is given. */
    void movePoint(int index, float x, float y, IlvTransformer t);
}
