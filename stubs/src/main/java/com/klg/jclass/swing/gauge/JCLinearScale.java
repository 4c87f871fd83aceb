/*
 * Stand-in for the gauge renderer library (no registry serves it): a straight scale drawn as a tube,
 * across which ticks, labels and needles are placed.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A horizontal or vertical scale. Cross extent 0 is the top (left) side, 1 the bottom (right);
 * the tube lies between 0.2 and 0.6.
 */
public class JCLinearScale extends JCAbstractScale {

    /**
     * Whether the scale runs across (HORIZONTAL) or up (VERTICAL).
     */
    public static final class Orientation {

        /** Values grow to the right. */
        public static final Orientation HORIZONTAL = new Orientation("HORIZONTAL");

        /** Values grow upwards. */
        public static final Orientation VERTICAL = new Orientation("VERTICAL");

        private final String name;

        private Orientation(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private Orientation orientation;

    /**
     * Makes a linear scale of a gauge over min to max, its tube drawn in the given colour.
     */
    public JCLinearScale(JCLinearGauge gauge, Direction direction, double min, double max,
                         Orientation orientation, Color color) {
        super(gauge, direction, min, max, color);
        this.orientation = orientation;
    }

    /** Returns the orientation. */
    public Orientation getOrientation() {
        return orientation;
    }

    /** Sets the orientation. */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        repaint();
    }

    public Point2D valueToPoint(double value, double extent) {
        Insets in = getInsets();
        double x = in.left + PAD;
        double y = in.top + PAD;
        double w = getWidth() - in.left - in.right - 2 * PAD;
        double h = getHeight() - in.top - in.bottom - 2 * PAD;
        double f = fraction(value);
        if (orientation == Orientation.VERTICAL) {
            return new Point2D.Double(x + extent * w, y + h - f * h);
        }
        return new Point2D.Double(x + f * w, y + extent * h);
    }

    protected void paintFace(Graphics2D g) {
        Rectangle2D r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(valueToPoint(getMin(), 0.2), valueToPoint(getMax(), 0.6));
        double arc = Math.min(r.getWidth(), r.getHeight());
        RoundRectangle2D tube = new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arc, arc);
        g.setColor(getForeground());
        g.fill(tube);
        g.setColor(getForeground().darker());
        g.draw(tube);
    }
}
