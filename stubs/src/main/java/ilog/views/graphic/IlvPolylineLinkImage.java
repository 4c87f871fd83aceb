/*
 * Stand-in for the graph view library (no registry serves it): a link that bends at intermediate
 * points.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;

/**
 * A link through a list of bend points between its two nodes.
 */
public class IlvPolylineLinkImage extends IlvLinkImage {

    private IlvPoint[] points;

    /** Makes a link through the given bend points (null for none). */
    public IlvPolylineLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented, IlvPoint[] points) {
        super(from, to, oriented);
        setIntermediateLinkPoints(points);
    }

    public IlvPoint[] getIntermediateLinkPoints() {
        return points;
    }

    /** Sets the bend points (they are copied; null for none). */
    public void setIntermediateLinkPoints(IlvPoint[] pts) {
        if (pts == null) {
            points = null;
            return;
        }
        points = new IlvPoint[pts.length];
        for (int i = 0; i < pts.length; i++) {
            points[i] = new IlvPoint(pts[i].x, pts[i].y);
        }
    }

    protected void copyParts() {
        setIntermediateLinkPoints(points);
    }

    public void translate(float dx, float dy) {
        for (int i = 0; points != null && i < points.length; i++) {
            points[i].setLocation(points[i].x + dx, points[i].y + dy);
        }
    }
}
