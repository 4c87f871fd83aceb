/*
 * Stand-in for the chart renderer library (no registry serves it): a data model that also names
 * its points and series.
 */
package com.klg.jclass.chart;

/**
 * A chart data model with point labels, series labels and a name.
 */
public interface LabelledChartDataModel extends ChartDataModel {

    /** Returns the labels of the points, or null. */
    String[] getPointLabels();

    /** Returns the labels of the series, or null. */
    String[] getSeriesLabels();

    /** Returns the name of the data source, or null. */
    String getDataSourceName();
}
