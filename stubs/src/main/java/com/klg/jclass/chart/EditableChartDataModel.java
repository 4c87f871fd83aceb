/*
 * Stand-in for the chart renderer library (no registry serves it): a data model whose values can
 * be changed one at a time.
 */
package com.klg.jclass.chart;

/**
 * A chart data model whose values can be set.
 */
public interface EditableChartDataModel extends ChartDataModel {

    /** Sets the value of a point of a series; returns true when it was set. */
    boolean setDataItem(int series, int point, double value);
}
