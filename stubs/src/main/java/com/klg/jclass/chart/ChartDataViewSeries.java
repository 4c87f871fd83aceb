/*
 * Stand-in for the chart renderer library (no registry serves it): one series of a data view with
 * its label and style.
 */
package com.klg.jclass.chart;

/**
 * The label, style and visibility of one series of a data view.
 */
public class ChartDataViewSeries {

    private final ChartDataView view;
    private String label;
    private JCChartStyle style;
    private boolean visible = true;

    /**
     * Makes a series of the given view, drawn with the given style.
     */
    public ChartDataViewSeries(ChartDataView view, String label, JCChartStyle style) {
        this.view = view;
        this.label = label;
        this.style = style;
    }

    /** Returns the data view. */
    public ChartDataView getDataView() {
        return view;
    }

    /** Returns the label shown in the legend. */
    public String getLabel() {
        return label;
    }

    /** Sets the label shown in the legend. */
    public void setLabel(String label) {
        this.label = label;
        view.changed();
    }

    /** Returns the style. */
    public JCChartStyle getStyle() {
        return style;
    }

    /** Sets the style. */
    public void setStyle(JCChartStyle style) {
        this.style = style;
        view.changed();
    }

    /** Returns whether the series is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Sets whether the series is drawn. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        view.changed();
    }
}
