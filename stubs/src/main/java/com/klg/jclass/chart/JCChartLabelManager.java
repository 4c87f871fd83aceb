/*
 * Stand-in for the chart renderer library (no registry serves it): the labels a chart draws
 * beside its data points.
 */
package com.klg.jclass.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chart labels of a chart.
 */
public class JCChartLabelManager {

    private final JCChart chart;
    private final List<JCChartLabel> labels = new ArrayList<>();

    /**
     * Makes the label manager of a chart.
     */
    public JCChartLabelManager(JCChart chart) {
        this.chart = chart;
    }

    /** Adds a label. */
    public void addChartLabel(JCChartLabel label) {
        labels.add(label);
        chart.repaint();
    }

    /** Removes a label. */
    public void removeChartLabel(JCChartLabel label) {
        labels.remove(label);
        chart.repaint();
    }

    /** Removes every label. */
    public void removeAllChartLabels() {
        labels.clear();
        chart.repaint();
    }

    /** Returns the labels. */
    public List<JCChartLabel> getChartLabels() {
        return labels;
    }
}
