/*
 * Stand-in for the chart renderer library (no registry serves it): an axis of a chart area with
 * its range, annotation, placement and grid style.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

/**
 * An x or y axis. Its range follows the data unless a minimum or maximum is set.
 */
public class JCAxis {

    /** Annotates with values, made by the label generator when one is set. */
    public static final int VALUE = 0;

    /** Annotates with the point labels of the data view. */
    public static final int POINT_LABELS = 3;

    /** Placement: the axis crosses the other axis at zero. */
    public static final int ORIGIN = 0;

    /** Placement: the axis lies at the minimum of the other axis. */
    public static final int MIN = 1;

    /** Placement: the axis lies at the maximum of the other axis. */
    public static final int MAX = 2;

    private final boolean vertical;
    private final JCChartStyle gridStyle = new JCChartStyle();
    private boolean gridVisible = true;
    private boolean visible = true;
    private int annotationMethod = VALUE;
    private int placement = ORIGIN;
    private double min;
    private double max;
    private boolean minIsDefault = true;
    private boolean maxIsDefault = true;
    private int precision;
    private JCLabelGenerator labelGenerator;
    private Font font = new Font("Dialog", Font.PLAIN, 11);
    private Color foreground = Color.black;

    /**
     * Makes an axis; a vertical one is a y axis.
     */
    public JCAxis(boolean vertical) {
        this.vertical = vertical;
    }

    /** Returns true for a y axis. */
    public boolean isVertical() {
        return vertical;
    }

    /** Returns the style of the grid lines drawn at this axis' values. */
    public JCChartStyle getGridStyle() {
        return gridStyle;
    }

    /** Returns whether grid lines are drawn. */
    public boolean isGridVisible() {
        return gridVisible;
    }

    /** Sets whether grid lines are drawn. */
    public void setGridVisible(boolean visible) {
        gridVisible = visible;
    }

    /** Returns whether the axis is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Sets whether the axis is drawn. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Returns how the axis is annotated: VALUE or POINT_LABELS. */
    public int getAnnotationMethod() {
        return annotationMethod;
    }

    /** Sets how the axis is annotated: VALUE or POINT_LABELS. */
    public void setAnnotationMethod(int method) {
        annotationMethod = method;
    }

    /** Returns where the axis lies: ORIGIN, MIN or MAX. */
    public int getPlacement() {
        return placement;
    }

    /** Sets where the axis lies: ORIGIN, MIN or MAX. */
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    /** Fixes the minimum of the axis. */
    public void setMin(double min) {
        this.min = min;
        minIsDefault = false;
    }

    /** Fixes the maximum of the axis. */
    public void setMax(double max) {
        this.max = max;
        maxIsDefault = false;
    }

    /** Returns the fixed minimum (meaningful when not default). */
    public double getMin() {
        return min;
    }

    /** Returns the fixed maximum (meaningful when not default). */
    public double getMax() {
        return max;
    }

    /** Sets whether the minimum follows the data. */
    public void setMinIsDefault(boolean isDefault) {
        minIsDefault = isDefault;
    }

    /** Sets whether the maximum follows the data. */
    public void setMaxIsDefault(boolean isDefault) {
        maxIsDefault = isDefault;
    }

    /** Returns whether the minimum follows the data. */
    public boolean isMinDefault() {
        return minIsDefault;
    }

    /** Returns whether the maximum follows the data. */
    public boolean isMaxDefault() {
        return maxIsDefault;
    }

    /** Returns the number of fraction digits of the value labels. */
    public int getPrecision() {
        return precision;
    }

    /** Sets the number of fraction digits of the value labels. */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** Returns the label generator, or null. */
    public JCLabelGenerator getLabelGenerator() {
        return labelGenerator;
    }

    /** Sets the label generator that makes the value labels. */
    public void setLabelGenerator(JCLabelGenerator generator) {
        labelGenerator = generator;
    }

    /** Returns the font of the labels. */
    public Font getFont() {
        return font;
    }

    /** Sets the font of the labels. */
    public void setFont(Font font) {
        this.font = font;
    }

    /** Returns the colour of the axis line and labels. */
    public Color getForeground() {
        return foreground;
    }

    /** Sets the colour of the axis line and labels. */
    public void setForeground(Color color) {
        foreground = color;
    }

    /**
     * Returns the label of a value: the generator's label when a generator is set (null for
     * none), else the value with the axis precision.
     */
    public String makeValueLabel(double value) {
        if (labelGenerator != null) {
            Object label = labelGenerator.makeLabel(value, precision);
            return label == null ? null : label.toString();
        }
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(precision);
        df.setMaximumFractionDigits(precision);
        df.setGroupingUsed(false);
        return df.format(value);
    }
}
