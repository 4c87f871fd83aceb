/*
 * Stand-in for the chart renderer library (no registry serves it): the series of values that a
 * chart data view draws. Written from the callers in candle.fw.pres.adapters.
 */
package com.klg.jclass.chart;

/**
 * The x and y series that a chart data view draws.
 */
public interface ChartDataModel {

    /** Returns the x values of the given series. */
    double[] getXSeries(int index);

    /** Returns the y values of the given series. */
    double[] getYSeries(int index);

    /** Returns the number of series. */
    int getNumSeries();
}
