/*
 * Stand-in for the graph view library (no registry serves it): a line segment.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * A segment drawn in the foreground colour.
 */
public class IlvLine extends IlvGraphic {

    private IlvPoint from;
    private IlvPoint to;

    /** Makes the segment from (x1, y1) to (x2, y2). */
    public IlvLine(float x1, float y1, float x2, float y2) {
        from = new IlvPoint(x1, y1);
        to = new IlvPoint(x2, y2);
    }

    private IlvPoint[] ends(IlvTransformer t) {
        IlvPoint a = new IlvPoint(from.x, from.y);
        IlvPoint b = new IlvPoint(to.x, to.y);
        if (t != null) {
            t.apply(a);
            t.apply(b);
        }
        return new IlvPoint[] {a, b};
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint[] e = ends(t);
        IlvRect r = new IlvRect(e[0].x, e[0].y, 0, 0);
        r.add(e[1]);
        return r;
    }

    public boolean contains(IlvPoint p, IlvTransformer t) {
        IlvPoint[] e = ends(t);
        return Line2D.ptSegDist(e[0].x, e[0].y, e[1].x, e[1].y, p.x, p.y) < 3;
    }

    public void translate(float dx, float dy) {
        from.setLocation(from.x + dx, from.y + dy);
        to.setLocation(to.x + dx, to.y + dy);
    }

    protected void copyParts() {
        from = new IlvPoint(from.x, from.y);
        to = new IlvPoint(to.x, to.y);
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        IlvPoint[] e = ends(t);
        g.setColor(getForeground());
        g.draw(new Line2D.Float(e[0], e[1]));
    }
}
