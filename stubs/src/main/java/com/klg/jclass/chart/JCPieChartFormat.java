/*
 * Stand-in for the chart renderer library (no registry serves it): how small slices of a pie are
 * grouped into one "other" slice.
 */
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * Pie settings: slices below the threshold are drawn together as one "other" slice.
 */
public class JCPieChartFormat extends JCChartTypeFormat {

    /** The threshold is a value: slices below it are grouped. */
    public static final int VALUE_CUTOFF = 0;

    /** The threshold is a percentage of the pie's total: slices below it are grouped. */
    public static final int PERCENT_CUTOFF = 1;

    private double thresholdValue;
    private int thresholdMethod = PERCENT_CUTOFF;
    private final JCChartStyle otherStyle = new JCChartStyle();
    private String otherLabel = "Other";

    /**
     * Makes the pie format of a data view.
     */
    public JCPieChartFormat(ChartDataView view) {
        super(view);
        otherStyle.setFillColor(Color.lightGray);
    }

    /** Returns the threshold. */
    public double getThresholdValue() {
        return thresholdValue;
    }

    /** Sets the threshold. */
    public void setThresholdValue(double value) {
        thresholdValue = value;
        changed();
    }

    /** Returns how the threshold is read: VALUE_CUTOFF or PERCENT_CUTOFF. */
    public int getThresholdMethod() {
        return thresholdMethod;
    }

    /** Sets how the threshold is read: VALUE_CUTOFF or PERCENT_CUTOFF. */
    public void setThresholdMethod(int method) {
        thresholdMethod = method;
        changed();
    }

    /** Returns the style of the "other" slice. */
    public JCChartStyle getOtherStyle() {
        return otherStyle;
    }

    /** Returns the label of the "other" slice. */
    public String getOtherLabel() {
        return otherLabel;
    }

    /** Sets the label of the "other" slice. */
    public void setOtherLabel(String label) {
        otherLabel = label;
    }

    /**
     * Returns whether a slice of the given value is grouped into the "other" slice of a pie with
     * the given total.
     */
    public boolean isOther(double value, double total) {
        double cut = thresholdMethod == PERCENT_CUTOFF ? total * thresholdValue / 100.0 : thresholdValue;
        return value < cut;
    }
}
