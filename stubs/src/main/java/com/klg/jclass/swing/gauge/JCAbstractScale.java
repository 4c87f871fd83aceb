/*
 * Stand-in for the gauge renderer library (no registry serves it): the base of the drawn scales. It
 * paints its background, its face (in the foreground colour), its ticks and the needles of its
 * gauge that point at it.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

/**
 * A scale drawn as a component. Values map to points through valueToPoint.
 */
public abstract class JCAbstractScale extends JComponent implements JCScale {

    /**
     * Whether values grow along the scale (FORWARD) or against it (BACKWARD).
     */
    public static final class Direction {

        /** Values grow along the scale. */
        public static final Direction FORWARD = new Direction("FORWARD");

        /** Values grow against the scale. */
        public static final Direction BACKWARD = new Direction("BACKWARD");

        private final String name;

        private Direction(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** Room left around the face for the labels. */
    protected static final int PAD = 22;

    private final JCGauge gauge;
    private Direction direction;
    private double min;
    private double max;
    private final Vector ticks = new Vector();
    private final CellRendererPane rendererPane = new CellRendererPane();

    /**
     * Makes a scale of a gauge over min to max, its face drawn in the given colour.
     */
    protected JCAbstractScale(JCGauge gauge, Direction direction, double min, double max, Color color) {
        this.gauge = gauge;
        this.direction = direction;
        this.min = min;
        this.max = max;
        setForeground(color);
        setOpaque(true);
        add(rendererPane);
    }

    public JCGauge getGauge() {
        return gauge;
    }

    /** Returns the direction. */
    public Direction getDirection() {
        return direction;
    }

    /** Sets the direction. */
    public void setDirection(Direction direction) {
        this.direction = direction;
        repaint();
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
        repaint();
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
        repaint();
    }

    public Vector getTicks() {
        return ticks;
    }

    public void addTick(JCTick tick) {
        ticks.addElement(tick);
        repaint();
    }

    public void addTick(JCTick tick, int index) {
        ticks.insertElementAt(tick, Math.min(index, ticks.size()));
        repaint();
    }

    public void removeTick(JCTick tick) {
        ticks.removeElement(tick);
        repaint();
    }

    /**
     * Returns where a value is drawn at a cross extent: across the scale for a linear scale, a
     * fraction of the radius for a circular one (0 is the centre, 1 the labels).
     */
    public abstract Point2D valueToPoint(double value, double extent);

    /** Draws the face of the scale. */
    protected abstract void paintFace(Graphics2D g);

    /**
     * Returns the share of the range a value lies at, 0 to 1, reversed for BACKWARD.
     */
    protected double fraction(double value) {
        double f = max > min ? (value - min) / (max - min) : 0;
        f = Math.max(0, Math.min(1, f));
        return direction == Direction.BACKWARD ? 1 - f : f;
    }

    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(150, 150);
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        paintFace(g);
        for (Object t : ticks.toArray()) {
            ((JCTick) t).paint(g);
        }
        for (Object n : gauge.getNeedles().toArray()) {
            JCAbstractNeedle needle = (JCAbstractNeedle) n;
            if (needle.getScale() == this && needle.isVisible()) {
                needle.paint(g);
            }
        }
        g.dispose();
    }

    /**
     * Paints a label component centred at a point.
     */
    void paintLabel(Graphics g, JComponent label, Point2D at) {
        Dimension d = label.getPreferredSize();
        rendererPane.paintComponent(g, label, this, (int) (at.getX() - d.width / 2.0),
                                    (int) (at.getY() - d.height / 2.0), d.width, d.height, true);
    }
}
