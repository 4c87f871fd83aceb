/*
 * Stand-in for the graph view library (no registry serves it): a polygon filled with the background
 * colour and outlined with the foreground colour.
 */
package ilog.views.graphic;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;

/**
 * A polygon with an outline.
 */
public class IlvOutlinePolygon extends IlvPolygon {

    /** Makes a polygon through the given points (they are copied). */
    public IlvOutlinePolygon(IlvPoint[] points) {
        super(points);
    }

    public void draw(Graphics2D g, IlvTransformer t) {
        Path2D s = shape(t);
        g.setColor(getBackground());
        g.fill(s);
        g.setColor(getForeground());
        g.draw(s);
    }
}
