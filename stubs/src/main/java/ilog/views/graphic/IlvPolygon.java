/*
 * Stand-in for the graph view library (no registry serves it): a polygon filled with the foreground
 * colour.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * A closed shape through a list of points.
 */
public class IlvPolygon extends IlvGraphic implements IlvPolyPointsInterface {

    private IlvPoint[] points;

    /** Makes a polygon through the given points (they are copied). */
    public IlvPolygon(IlvPoint[] points) {
        this.points = copyOf(points);
    }

    private static IlvPoint[] copyOf(IlvPoint[] pts) {
        IlvPoint[] c = new IlvPoint[pts.length];
        for (int i = 0; i < pts.length; i++) {
            c[i] = new IlvPoint(pts[i].x, pts[i].y);
        }
        return c;
    }

    protected void copyParts() {
        points = copyOf(points);
    }

    public int getPointsCardinal() {
        return points.length;
    }

    public IlvPoint getPointAt(int index, IlvTransformer t) {
        IlvPoint p = new IlvPoint(points[index].x, points[index].y);
        if (t != null) {
            t.apply(p);
        }
        return p;
    }

    public void movePoint(int index, float x, float y, IlvTransformer t) {
        IlvPoint p = new IlvPoint(x, y);
        if (t != null) {
            t.inverse(p);
        }
        points[index] = p;
    }

    /** Returns the outline in view coordinates. */
    protected Path2D shape(IlvTransformer t) {
        Path2D path = new Path2D.Float();
        for (int i = 0; i < points.length; i++) {
            IlvPoint p = getPointAt(i, t);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.closePath();
        return path;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        java.awt.geom.Rectangle2D b = shape(t).getBounds2D();
        return new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
    }

    public boolean contains(IlvPoint p, IlvTransformer t) {
        return shape(t).contains(p);
    }

    public void translate(float dx, float dy) {
        for (IlvPoint p : points) {
            p.setLocation(p.x + dx, p.y + dy);
        }
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        g.setColor(getForeground());
        g.fill(shape(t));
    }
}
