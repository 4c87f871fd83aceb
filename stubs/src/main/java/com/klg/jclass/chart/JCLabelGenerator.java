/*
 * Stand-in for the chart renderer library (no registry serves it): makes the value labels of an
 * axis.
 */
package com.klg.jclass.chart;

/**
 * Makes the label of an axis value.
 */
public interface JCLabelGenerator {

    /**
     * Returns the label for a value drawn with the axis precision, or null for no label.
     */
    Object makeLabel(double value, int precision);
}
