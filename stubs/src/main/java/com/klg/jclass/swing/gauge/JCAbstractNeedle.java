/*
 * Stand-in for the gauge renderer library (no registry serves it): the look of a needle: colour,
 * width, length, cross extents and the shape of its head.
 */
package com.klg.jclass.swing.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A needle drawn by its scale. Its length is a share of the span from its inner to its outer
 * extent.
 */
public abstract class JCAbstractNeedle {

    /**
     * How the user may move the needle.
     */
    public static final class InteractionType {

        /** The needle only shows its value. */
        public static final InteractionType NONE = new InteractionType("NONE");

        private final String name;

        private InteractionType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private final JCAbstractScale scale;
    private Color foreground;
    private double width;
    private final InteractionType interactionType;
    private boolean visible;
    private final double innerExtent;
    private final double outerExtent;
    private double length = 1.0;
    private JCIndicatorStyle needleStyle;
    private final double indicatorSize;

    /**
     * Makes a needle of a scale: colour, width in pixels, interaction, visibility, cross
     * extents, head shape and head size in pixels.
     */
    protected JCAbstractNeedle(Color foreground, double width, JCAbstractScale scale,
                               InteractionType interactionType, boolean visible, double innerExtent,
                               double outerExtent, JCIndicatorStyle needleStyle, double indicatorSize) {
        this.foreground = foreground;
        this.width = width;
        this.scale = scale;
        this.interactionType = interactionType;
        this.visible = visible;
        this.innerExtent = innerExtent;
        this.outerExtent = outerExtent;
        this.needleStyle = needleStyle;
        this.indicatorSize = indicatorSize;
    }

    /** Returns the scale. */
    public JCAbstractScale getScale() {
        return scale;
    }

    /** Returns the interaction type. */
    public InteractionType getInteractionType() {
        return interactionType;
    }

    /** Returns the colour. */
    public Color getForeground() {
        return foreground;
    }

    /** Sets the colour. */
    public void setForeground(Color color) {
        foreground = color;
        scale.repaint();
    }

    /** Returns the shape of the head. */
    public JCIndicatorStyle getNeedleStyle() {
        return needleStyle;
    }

    /** Sets the shape of the head. */
    public void setNeedleStyle(JCIndicatorStyle style) {
        needleStyle = style;
        scale.repaint();
    }

    /** Returns the length, a share of the span between the extents. */
    public double getLength() {
        return length;
    }

    /** Sets the length, a share of the span between the extents. */
    public void setLength(double length) {
        this.length = length;
        scale.repaint();
    }

    /** Returns the width in pixels. */
    public int getNeedleWidth() {
        return (int) width;
    }

    /** Sets the width in pixels. */
    public void setNeedleWidth(int width) {
        this.width = width;
        scale.repaint();
    }

    /** Returns whether the needle is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Sets whether the needle is drawn. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        scale.repaint();
    }

    /** Returns the cross extent of the base. */
    protected double getInnerExtent() {
        return innerExtent;
    }

    /** Returns the cross extent of the tip. */
    protected double getTipExtent() {
        return innerExtent + (outerExtent - innerExtent) * length;
    }

    /** Draws the needle on its scale. */
    protected abstract void paint(Graphics2D g);

    /**
     * Draws the shaft from base to tip and the head at the tip; tailed styles add a tail behind
     * the base.
     */
    protected void paintShaft(Graphics2D g, Point2D base, Point2D tip) {
        double len = base.distance(tip);
        double ux = len > 0 ? (tip.getX() - base.getX()) / len : 0;
        double uy = len > 0 ? (tip.getY() - base.getY()) / len : -1;
        double s = indicatorSize;
        g.setColor(foreground);
        g.setStroke(new BasicStroke((float) Math.max(1, width / 4)));
        g.draw(new Line2D.Double(base, tip));
        if (needleStyle == JCIndicatorStyle.TAILED_ARROW || needleStyle == JCIndicatorStyle.TAILED_POINTER) {
            g.draw(new Line2D.Double(base.getX(), base.getY(), base.getX() - ux * 2 * s, base.getY() - uy * 2 * s));
        }
        g.setStroke(new BasicStroke());
        double tx = tip.getX();
        double ty = tip.getY();
        if (needleStyle == JCIndicatorStyle.CIRCLE) {
            g.fill(new Ellipse2D.Double(tx - s / 2, ty - s / 2, s, s));
        } else if (needleStyle == JCIndicatorStyle.RECTANGLE) {
            g.fill(new Rectangle2D.Double(tx - s / 2, ty - s / 2, s, s));
        } else if (needleStyle != null) {
            boolean pointer = needleStyle == JCIndicatorStyle.POINTER || needleStyle == JCIndicatorStyle.TAILED_POINTER;
            double back = needleStyle == JCIndicatorStyle.TRIANGLE ? s : pointer ? 3 * s : 1.5 * s;
            double half = pointer ? s / 3 : needleStyle == JCIndicatorStyle.TRIANGLE ? s / 2 : 0.7 * s;
            double shift = needleStyle == JCIndicatorStyle.TRIANGLE ? s / 2 : 0;
            Path2D p = new Path2D.Double();
            p.moveTo(tx + ux * shift, ty + uy * shift);
            p.lineTo(tx + ux * (shift - back) - uy * half, ty + uy * (shift - back) + ux * half);
            p.lineTo(tx + ux * (shift - back) + uy * half, ty + uy * (shift - back) - ux * half);
            p.closePath();
            g.fill(p);
        }
    }
}
