/*
 * Stand-in for the graph view library (no registry serves it): a shape of several closed
 * sub-paths.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * Closed sub-paths drawn by a draw rule: 0 and 1 fill them with the background colour, 2 also
 * outlines them with the foreground colour.
 */
public class IlvGraphicPath extends IlvGraphic {

    private IlvPointArray[] paths;
    private int drawRule;

    /** Makes a path of the given sub-paths and draw rule. */
    public IlvGraphicPath(IlvPointArray[] paths, int drawRule) {
        this.paths = paths;
        this.drawRule = drawRule;
    }

    /** Returns the draw rule. */
    public int getDrawRule() {
        return drawRule;
    }

    /** Returns the number of sub-paths. */
    public int getNumPaths() {
        return paths.length;
    }

    /** Returns the sub-paths. */
    public IlvPointArray[] getPaths() {
        return paths;
    }

    protected void copyParts() {
        IlvPointArray[] c = new IlvPointArray[paths.length];
        for (int i = 0; i < paths.length; i++) {
            IlvPoint[] pts = paths[i].getPoints();
            IlvPoint[] cp = new IlvPoint[pts.length];
            for (int j = 0; j < pts.length; j++) {
                cp[j] = new IlvPoint(pts[j].x, pts[j].y);
            }
            c[i] = new IlvPointArray(cp);
        }
        paths = c;
    }

    private Path2D shape(IlvTransformer t) {
        Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
        for (IlvPointArray pa : paths) {
            IlvPoint[] pts = pa.getPoints();
            for (int i = 0; i < pts.length; i++) {
                IlvPoint p = new IlvPoint(pts[i].x, pts[i].y);
                if (t != null) {
                    t.apply(p);
                }
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.closePath();
        }
        return path;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        java.awt.geom.Rectangle2D b = shape(t).getBounds2D();
        return new IlvRect((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
    }

    public void translate(float dx, float dy) {
        for (IlvPointArray pa : paths) {
            for (IlvPoint p : pa.getPoints()) {
                p.setLocation(p.x + dx, p.y + dy);
            }
        }
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        Path2D s = shape(t);
        g.setColor(getBackground());
        g.fill(s);
        if (drawRule == 2) {
            g.setColor(getForeground());
            g.draw(s);
        }
    }
}
