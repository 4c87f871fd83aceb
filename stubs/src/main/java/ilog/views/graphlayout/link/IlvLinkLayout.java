/*
 * Stand-in for the graph layout library (no registry serves it): routes links orthogonally and leaves
 * the nodes where they are.
 */
package ilog.views.graphlayout.link;

import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.graphlayout.IlvGraphLayout;

/**
 * Gives each polyline link two bends, so that it runs horizontally, vertically, then
 * horizontally. Straight links and nodes are not changed.
 */
public class IlvLinkLayout extends IlvGraphLayout {

    /** Nodes are never moved. */
    public boolean supportsPreserveFixedNodes() {
        return false;
    }

    protected void layout() {
        for (IlvLinkImage l : getLinks()) {
            if (l instanceof IlvPolylineLinkImage) {
                IlvRect a = l.getFrom().boundingBox(null);
                IlvRect b = l.getTo().boundingBox(null);
                float mid = (float) (a.getCenterX() + b.getCenterX()) / 2;
                ((IlvPolylineLinkImage) l).setIntermediateLinkPoints(new IlvPoint[] {
                    new IlvPoint(mid, (float) a.getCenterY()), new IlvPoint(mid, (float) b.getCenterY())});
            }
        }
    }
}
