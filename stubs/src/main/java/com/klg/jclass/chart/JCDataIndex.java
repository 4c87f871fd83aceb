/*
 * Stand-in for the chart renderer library (no registry serves it): names one point of one series
 * of a data view.
 */
package com.klg.jclass.chart;

/**
 * A series and point of a data view.
 */
public class JCDataIndex {

    private final ChartDataView view;
    private final int series;
    private final int point;

    /**
     * Makes the index of a point of a series of a view.
     */
    public JCDataIndex(ChartDataView view, int series, int point) {
        this.view = view;
        this.series = series;
        this.point = point;
    }

    /** Returns the data view. */
    public ChartDataView getDataView() {
        return view;
    }

    /** Returns the series index. */
    public int getSeriesIndex() {
        return series;
    }

    /** Returns the series. */
    public ChartDataViewSeries getSeries() {
        return view.getSeries(series);
    }

    /** Returns the point index. */
    public int getPoint() {
        return point;
    }
}
