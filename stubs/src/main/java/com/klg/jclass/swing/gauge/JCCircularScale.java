/*
 * Stand-in for the gauge renderer library (no registry serves it): a round dial; values run clockwise
 * around it, over a full circle from the top or a half circle from the left.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * A circular scale. Cross extent is a fraction of the radius: the face reaches 0.9, labels lie
 * at 1.
 */
public class JCCircularScale extends JCAbstractScale {

    private boolean centerVisible = true;
    private Color centerColor;

    /**
     * Makes a circular scale of a gauge over min to max, its face drawn in the given colour.
     */
    public JCCircularScale(JCCircularGauge gauge, Direction direction, double min, double max, Color color) {
        super(gauge, direction, min, max, color);
    }

    /** Shows or hides the round hub at the centre of the dial. */
    public void setCenterVisible(boolean visible) {
        centerVisible = visible;
        repaint();
    }

    /** Sets the colour of the hub; null draws it a shade darker than the face. */
    public void setCenterColor(Color color) {
        centerColor = color;
        repaint();
    }

    private boolean isHalf() {
        return ((JCCircularGauge) getGauge()).getGaugeType() == JCCircularGauge.GaugeType.HALF_CIRCLE;
    }

    private double radius() {
        Insets in = getInsets();
        double w = getWidth() - in.left - in.right;
        double h = getHeight() - in.top - in.bottom;
        return Math.max(1, (isHalf() ? Math.min(w / 2, h) : Math.min(w, h) / 2) - PAD);
    }

    private Point2D center() {
        Insets in = getInsets();
        double cx = in.left + (getWidth() - in.left - in.right) / 2.0;
        double cy = isHalf() ? in.top + PAD + radius() : in.top + (getHeight() - in.top - in.bottom) / 2.0;
        return new Point2D.Double(cx, cy);
    }

    public Point2D valueToPoint(double value, double extent) {
        double start = isHalf() ? 180 : 90;
        double sweep = isHalf() ? -180 : -360;
        double a = Math.toRadians(start + sweep * fraction(value));
        Point2D c = center();
        double r = radius() * extent;
        return new Point2D.Double(c.getX() + r * Math.cos(a), c.getY() - r * Math.sin(a));
    }

    protected void paintFace(Graphics2D g) {
        Point2D c = center();
        double r = radius() * 0.9;
        java.awt.Shape face = isHalf()
            ? new Arc2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r, 0, 180, Arc2D.CHORD)
            : new Ellipse2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r);
        g.setColor(getForeground());
        g.fill(face);
        g.setColor(getForeground().darker());
        g.draw(face);
        if (centerVisible) {
            if (centerColor != null)
                g.setColor(centerColor);
            g.fill(new Ellipse2D.Double(c.getX() - 5, c.getY() - 5, 10, 10));
        }
    }
}
