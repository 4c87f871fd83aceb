/*
 * Stand-in for the chart renderer library (no registry serves it): a change of a chart data model.
 */
package com.klg.jclass.chart;

import java.util.EventObject;

/**
 * Tells which part of a chart data model changed.
 */
public class ChartDataEvent extends EventObject {

    /** Points were added or changed, up to the given point. */
    public static final int APPEND_DATA = 11;

    /** Every point may have changed. */
    public static final int RELOAD_ALL = 12;

    private final int type;
    private final int series;
    private final int point;

    /**
     * Makes an event of the given type for a series and point of the source model.
     */
    public ChartDataEvent(ChartDataModel source, int type, int series, int point) {
        super(source);
        this.type = type;
        this.series = series;
        this.point = point;
    }

    /** Returns the kind of change. */
    public int getType() {
        return type;
    }

    /** Returns the series the change concerns. */
    public int getSeriesIndex() {
        return series;
    }

    /** Returns the point the change concerns. */
    public int getPointIndex() {
        return point;
    }
}
