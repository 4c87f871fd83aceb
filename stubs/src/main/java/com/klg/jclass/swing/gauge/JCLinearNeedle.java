/*
 * Stand-in for the gauge renderer library (no registry serves it): the needle of a linear scale: a
 * fill along the tube from the minimum up to the value, and a marker across the scale at the value.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A needle of a JCLinearScale.
 */
public class JCLinearNeedle extends JCNeedle {

    /**
     * Makes a needle of a linear scale; see JCAbstractNeedle for the arguments.
     */
    public JCLinearNeedle(Color foreground, double width, JCLinearScale scale, InteractionType interactionType,
                          boolean visible, double innerExtent, double outerExtent, JCIndicatorStyle needleStyle,
                          double indicatorSize) {
        super(foreground, width, scale, interactionType, visible, innerExtent, outerExtent, needleStyle, indicatorSize);
    }

    protected void paint(Graphics2D g) {
        JCAbstractScale scale = getScale();
        Point2D a = scale.valueToPoint(scale.getMin(), 0.4);
        Point2D b = scale.valueToPoint(getValue(), 0.4);
        double len = a.distance(b);
        if (len > 0) {
            double half = getNeedleWidth() / 2.0;
            double nx = -(b.getY() - a.getY()) / len * half;
            double ny = (b.getX() - a.getX()) / len * half;
            Path2D fill = new Path2D.Double();
            fill.moveTo(a.getX() + nx, a.getY() + ny);
            fill.lineTo(b.getX() + nx, b.getY() + ny);
            fill.lineTo(b.getX() - nx, b.getY() - ny);
            fill.lineTo(a.getX() - nx, a.getY() - ny);
            fill.closePath();
            g.setColor(getForeground());
            g.fill(fill);
        }
        paintShaft(g, scale.valueToPoint(getValue(), getInnerExtent()), scale.valueToPoint(getValue(), getTipExtent()));
    }
}
