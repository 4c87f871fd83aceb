/*
 * Stand-in for the chart renderer library (no registry serves it): told when a data model changes.
 */
package com.klg.jclass.chart;

import java.util.EventListener;

/**
 * Receives the changes of a chart data model.
 */
public interface ChartDataListener extends EventListener {

    /** Called when the data of a model changed. */
    void chartDataChange(ChartDataEvent event);
}
