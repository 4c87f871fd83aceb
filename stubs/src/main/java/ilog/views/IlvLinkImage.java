/*
 * Stand-in for the graph view library (no registry serves it): a straight link between two nodes,
 * with an arrow head at the destination when oriented.
 */
package ilog.views;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * A link from one node to another, drawn between the borders of their boxes.
 */
public class IlvLinkImage extends IlvGraphic {

    private final IlvGraphic from;
    private final IlvGraphic to;
    private boolean oriented;

    /** Makes a link from one node to another. */
    public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
        this.from = from;
        this.to = to;
        this.oriented = oriented;
    }

    /** Returns the origin node. */
    public IlvGraphic getFrom() {
        return from;
    }

    /** Returns the destination node. */
    public IlvGraphic getTo() {
        return to;
    }

    /** Returns whether an arrow head is drawn. */
    public boolean isOriented() {
        return oriented;
    }

    /** Sets whether an arrow head is drawn. */
    public void setOriented(boolean oriented) {
        this.oriented = oriented;
    }

    /** Returns the bend points in manager coordinates, or null for a straight link. */
    public IlvPoint[] getIntermediateLinkPoints() {
        return null;
    }

    /** Returns the points of the link in view coordinates, ends on the node borders. */
    public IlvPoint[] getLinkPoints(IlvTransformer t) {
        IlvPoint[] mid = getIntermediateLinkPoints();
        int n = mid == null ? 0 : mid.length;
        IlvPoint[] pts = new IlvPoint[n + 2];
        for (int i = 0; i < n; i++) {
            pts[i + 1] = new IlvPoint(mid[i].x, mid[i].y);
            if (t != null) {
                t.apply(pts[i + 1]);
            }
        }
        IlvRect fb = from.boundingBox(t);
        IlvRect tb = to.boundingBox(t);
        pts[0] = border(fb, n > 0 ? pts[1] : new IlvPoint((float) tb.getCenterX(), (float) tb.getCenterY()));
        pts[n + 1] = border(tb, n > 0 ? pts[n] : new IlvPoint((float) fb.getCenterX(), (float) fb.getCenterY()));
        return pts;
    }

    private static IlvPoint border(IlvRect box, IlvPoint toward) {
        double cx = box.getCenterX();
        double cy = box.getCenterY();
        double dx = toward.x - cx;
        double dy = toward.y - cy;
        double k = Math.min(dx == 0 ? Double.MAX_VALUE : box.width / 2 / Math.abs(dx),
                            dy == 0 ? Double.MAX_VALUE : box.height / 2 / Math.abs(dy));
        k = Math.min(k, 1);
        return new IlvPoint((float) (cx + dx * k), (float) (cy + dy * k));
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint[] pts = getLinkPoints(t);
        IlvRect r = new IlvRect(pts[0].x, pts[0].y, 0, 0);
        for (IlvPoint p : pts) {
            r.add(p);
        }
        r.setRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
        return r;
    }

    public boolean contains(IlvPoint p, IlvTransformer t) {
        IlvPoint[] pts = getLinkPoints(t);
        for (int i = 1; i < pts.length; i++) {
            if (Line2D.ptSegDist(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, p.x, p.y) < 3) {
                return true;
            }
        }
        return false;
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        IlvPoint[] pts = getLinkPoints(t);
        Path2D path = new Path2D.Float();
        path.moveTo(pts[0].x, pts[0].y);
        for (int i = 1; i < pts.length; i++) {
            path.lineTo(pts[i].x, pts[i].y);
        }
        g.setColor(getForeground());
        g.draw(path);
        IlvPoint a = pts[pts.length - 2];
        IlvPoint b = pts[pts.length - 1];
        double len = a.distance(b);
        if (oriented && len > 0) {
            double ux = (b.x - a.x) / len;
            double uy = (b.y - a.y) / len;
            Path2D head = new Path2D.Double();
            head.moveTo(b.x, b.y);
            head.lineTo(b.x - ux * 9 - uy * 4, b.y - uy * 9 + ux * 4);
            head.lineTo(b.x - ux * 9 + uy * 4, b.y - uy * 9 - ux * 4);
            head.closePath();
            g.fill(head);
        }
    }

    /** Links follow their nodes: moving one by itself does nothing. */
    public void translate(float dx, float dy) {
    }
}
