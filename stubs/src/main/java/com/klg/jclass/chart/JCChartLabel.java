/*
 * Stand-in for the chart renderer library (no registry serves it): a text drawn beside a data
 * point (fly-over text).
 */
package com.klg.jclass.chart;

/**
 * A text attached to a data point; it is drawn in a box above the point.
 */
public class JCChartLabel {

    private String text;
    private JCDataIndex dataIndex;

    /**
     * Makes a label with the given text attached to a data point.
     */
    public JCChartLabel(String text, JCDataIndex dataIndex) {
        this.text = text;
        this.dataIndex = dataIndex;
    }

    /** Returns the text. */
    public String getText() {
        return text;
    }

    /** Sets the text. */
    public void setText(String text) {
        this.text = text;
    }

    /** Returns the data point the label is attached to. */
    public JCDataIndex getDataIndex() {
        return dataIndex;
    }

    /** Attaches the label to a data point. */
    public void setDataIndex(JCDataIndex dataIndex) {
        this.dataIndex = dataIndex;
    }
}
