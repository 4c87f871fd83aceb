/*
 * Stand-in for the chart renderer library (no registry serves it): the settings of one chart type
 * within a data view.
 */
package com.klg.jclass.chart;

/**
 * Base of the per-type settings of a data view.
 */
public abstract class JCChartTypeFormat {

    private final ChartDataView view;

    /**
     * Makes the format for the given data view.
     */
    protected JCChartTypeFormat(ChartDataView view) {
        this.view = view;
    }

    /** Returns the data view the format belongs to. */
    public ChartDataView getDataView() {
        return view;
    }

    /** Redraws the view's chart after a change. */
    protected void changed() {
        view.changed();
    }
}
