/*
 * Stand-in for the gauge renderer library (no registry serves it): a row of tick marks and labels
 * from a start to a stop value at an increment.
 */
package com.klg.jclass.swing.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Tick marks between two cross extents of a scale and labels at a third, one per increment from
 * the start value to the stop value.
 */
public abstract class JCTick {

    private static final int MAX_TICKS = 500;

    private final JCAbstractScale scale;
    private boolean autoIncrement;
    private double startValue;
    private double stopValue;
    private double incrementValue;
    private boolean snapToIncrement;
    private int precision;
    private double tickSize;
    private boolean drawLabels;
    private boolean drawTicks;
    private double innerExtent;
    private double outerExtent;
    private double labelExtent;
    private Color tickColor;
    private JCTickStyle tickStyle;
    private Font font;
    private Color fontColor;
    private JCLabelGenerator labelGenerator;

    /**
     * Makes ticks on a scale. With autoIncrement the increment is a tenth of the scale's range;
     * with snapToIncrement marks fall on multiples of the increment. Tick size is in pixels,
     * extents are cross extents of the scale.
     */
    protected JCTick(JCAbstractScale scale, boolean autoIncrement, double startValue, double stopValue,
                     double incrementValue, boolean snapToIncrement, int precision, double tickSize,
                     boolean drawLabels, boolean drawTicks, double innerExtent, double outerExtent,
                     double labelExtent, Color tickColor, JCTickStyle tickStyle, Font font, Color fontColor) {
        this.scale = scale;
        this.autoIncrement = autoIncrement;
        this.startValue = startValue;
        this.stopValue = stopValue;
        this.incrementValue = incrementValue;
        this.snapToIncrement = snapToIncrement;
        this.precision = precision;
        this.tickSize = tickSize;
        this.drawLabels = drawLabels;
        this.drawTicks = drawTicks;
        this.innerExtent = innerExtent;
        this.outerExtent = outerExtent;
        this.labelExtent = labelExtent;
        this.tickColor = tickColor;
        this.tickStyle = tickStyle;
        this.font = font;
        this.fontColor = fontColor;
    }

    /** Returns the scale. */
    public JCAbstractScale getScale() {
        return scale;
    }

    /** Returns the first value. */
    public double getStartValue() {
        return startValue;
    }

    /** Sets the first value. */
    public void setStartValue(double value) {
        startValue = value;
        redraw();
    }

    /** Returns the last value. */
    public double getStopValue() {
        return stopValue;
    }

    /** Sets the last value. */
    public void setStopValue(double value) {
        stopValue = value;
        redraw();
    }

    /** Returns the increment. */
    public double getIncrementValue() {
        return incrementValue;
    }

    /** Sets the increment. */
    public void setIncrementValue(double value) {
        incrementValue = value;
        redraw();
    }

    /** Returns the fraction digits of the default labels. */
    public int getPrecision() {
        return precision;
    }

    /** Sets the fraction digits of the default labels. */
    public void setPrecision(int precision) {
        this.precision = precision;
        redraw();
    }

    /** Returns the label generator, or null for the default labels. */
    public JCLabelGenerator getLabelGenerator() {
        return labelGenerator;
    }

    /** Sets the label generator. */
    public void setLabelGenerator(JCLabelGenerator generator) {
        labelGenerator = generator;
        redraw();
    }

    /** Returns the shape of the marks. */
    public JCTickStyle getTickStyle() {
        return tickStyle;
    }

    /** Sets the shape of the marks. */
    public void setTickStyle(JCTickStyle style) {
        tickStyle = style;
        redraw();
    }

    /** Sets whether labels are drawn. */
    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
        redraw();
    }

    /** Returns the colour of the marks. */
    public Color getTickColor() {
        return tickColor;
    }

    /** Sets the colour of the marks. */
    public void setTickColor(Color color) {
        tickColor = color;
        redraw();
    }

    /** Returns the font of the default labels. */
    public Font getFont() {
        return font;
    }

    /** Sets the font of the default labels. */
    public void setFont(Font font) {
        this.font = font;
        redraw();
    }

    /** Returns the colour of the default labels. */
    public Color getFontColor() {
        return fontColor;
    }

    /** Draws the ticks again. */
    public void redraw() {
        if (scale != null) {
            scale.repaint();
        }
    }

    /**
     * Draws the marks and labels on the scale.
     */
    void paint(Graphics2D g) {
        double inc = autoIncrement ? (scale.getMax() - scale.getMin()) / 10 : incrementValue;
        double first = snapToIncrement && inc > 0 ? Math.ceil(startValue / inc) * inc : startValue;
        for (int i = 0; i < MAX_TICKS; i++) {
            double v = inc > 0 ? first + i * inc : (i == 0 ? startValue : stopValue);
            if (v > stopValue + Math.abs(inc) * 1e-9 || (inc <= 0 && i > 1)) {
                break;
            }
            if (drawTicks) {
                paintMark(g, v);
            }
            if (drawLabels) {
                JComponent label = labelGenerator != null
                    ? labelGenerator.makeLabel(this, v, new GaugeConstraint(scale.getGauge(), this, v))
                    : defaultLabel(v);
                if (label != null) {
                    scale.paintLabel(g, label, scale.valueToPoint(v, labelExtent));
                }
            }
        }
    }

    private JComponent defaultLabel(double v) {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(precision);
        df.setMaximumFractionDigits(precision);
        df.setGroupingUsed(false);
        JLabel label = new JLabel(df.format(v));
        if (font != null) {
            label.setFont(font);
        }
        if (fontColor != null) {
            label.setForeground(fontColor);
        }
        return label;
    }

    private void paintMark(Graphics2D g, double v) {
        Point2D a = scale.valueToPoint(v, innerExtent);
        Point2D b = scale.valueToPoint(v, outerExtent);
        g.setColor(tickColor != null ? tickColor : Color.black);
        if (tickStyle == JCTickStyle.LINE || tickStyle == null) {
            g.setStroke(new BasicStroke(2f));
            g.draw(new Line2D.Double(a, b));
            g.setStroke(new BasicStroke());
            return;
        }
        double len = a.distance(b);
        double ux = len > 0 ? (b.getX() - a.getX()) / len : 0;
        double uy = len > 0 ? (b.getY() - a.getY()) / len : -1;
        double mx = (a.getX() + b.getX()) / 2;
        double my = (a.getY() + b.getY()) / 2;
        double s = tickSize / 2;
        Shape shape;
        if (tickStyle == JCTickStyle.CIRCLE) {
            shape = new Ellipse2D.Double(mx - s, my - s, 2 * s, 2 * s);
        } else if (tickStyle == JCTickStyle.RECTANGLE) {
            shape = new Rectangle2D.Double(mx - s, my - s, 2 * s, 2 * s);
        } else {
            double sign = tickStyle == JCTickStyle.REVERSE_TRIANGLE ? -1 : 1;
            Path2D p = new Path2D.Double();
            p.moveTo(mx + sign * ux * s, my + sign * uy * s);
            if (tickStyle == JCTickStyle.DIAMOND) {
                p.lineTo(mx - uy * s, my + ux * s);
                p.lineTo(mx - ux * s, my - uy * s);
                p.lineTo(mx + uy * s, my - ux * s);
            } else {
                p.lineTo(mx - sign * ux * s - uy * s, my - sign * uy * s + ux * s);
                p.lineTo(mx - sign * ux * s + uy * s, my - sign * uy * s - ux * s);
            }
            p.closePath();
            shape = p;
        }
        g.fill(shape);
    }
}
