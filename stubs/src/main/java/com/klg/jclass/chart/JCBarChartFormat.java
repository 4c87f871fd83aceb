/*
 * Stand-in for the chart renderer library (no registry serves it): how the bars of a data view
 * are grouped.
 */
package com.klg.jclass.chart;

/**
 * Bar settings: the share of a slot a cluster of bars takes and how much its bars overlap.
 */
public class JCBarChartFormat extends JCChartTypeFormat {

    private int clusterOverlap;
    private int clusterWidth = 80;

    /**
     * Makes the bar format of a data view.
     */
    public JCBarChartFormat(ChartDataView view) {
        super(view);
    }

    /** Returns how much the bars of a cluster overlap, in percent of a bar. */
    public int getClusterOverlap() {
        return clusterOverlap;
    }

    /** Sets how much the bars of a cluster overlap, in percent of a bar. */
    public void setClusterOverlap(int percent) {
        clusterOverlap = percent;
        changed();
    }

    /** Returns the width of a cluster, in percent of its slot. */
    public int getClusterWidth() {
        return clusterWidth;
    }

    /** Sets the width of a cluster, in percent of its slot. */
    public void setClusterWidth(int percent) {
        clusterWidth = percent;
        changed();
    }
}
