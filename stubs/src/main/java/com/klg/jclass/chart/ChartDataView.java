/*
 * Stand-in for the chart renderer library (no registry serves it): a data view, that is a data
 * model drawn in one chart type with its series styles and point labels.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws one data model in one chart type. Point values equal to the hole value are not drawn.
 */
public class ChartDataView implements ChartDataListener {

    private static final Color[] PALETTE = {
        new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
        new Color(0x990099), new Color(0x0099c6), new Color(0xdd4477), new Color(0x66aa00)
    };

    private final JCChart chart;
    private int chartType;
    private ChartDataModel dataSource;
    private final List<ChartDataViewSeries> series = new ArrayList<>();
    private final List<String> pointLabels = new ArrayList<>();
    private double holeValue = Double.MAX_VALUE;
    private boolean visible = true;
    private JCBarChartFormat barFormat;
    private JCPieChartFormat pieFormat;

    /**
     * Makes a data view of the chart, drawn in the given chart type.
     */
    public ChartDataView(JCChart chart, int chartType) {
        this.chart = chart;
        this.chartType = chartType;
    }

    /** Returns the chart. */
    public JCChart getChart() {
        return chart;
    }

    /** Returns the chart type: JCChart.PLOT, BAR, STACKING_BAR, PIE or AREA. */
    public int getChartType() {
        return chartType;
    }

    /** Sets the chart type: JCChart.PLOT, BAR, STACKING_BAR, PIE or AREA. */
    public void setChartType(int type) {
        chartType = type;
        changed();
    }

    /** Returns the format of the current chart type, or null. */
    public JCChartTypeFormat getChartFormat() {
        return getChartFormat(chartType);
    }

    /**
     * Returns the format of the given chart type: the bar format for the bar types, the pie
     * format for PIE, else null.
     */
    public JCChartTypeFormat getChartFormat(int type) {
        if (type == JCChart.BAR || type == JCChart.STACKING_BAR) {
            if (barFormat == null) {
                barFormat = new JCBarChartFormat(this);
            }
            return barFormat;
        }
        if (type == JCChart.PIE) {
            if (pieFormat == null) {
                pieFormat = new JCPieChartFormat(this);
            }
            return pieFormat;
        }
        return null;
    }

    /** Returns the data model, or null. */
    public ChartDataModel getDataSource() {
        return dataSource;
    }

    /**
     * Sets the data model. Series are made for its series (existing ones keep their styles);
     * a labelled model gives the point and series labels.
     */
    public void setDataSource(ChartDataModel model) {
        if (dataSource != null) {
            ChartDataSupport.removeChartDataListener(dataSource, this);
        }
        dataSource = model;
        if (model != null) {
            ChartDataSupport.addChartDataListener(model, this);
            readModel(true);
        } else {
            pointLabels.clear();
        }
        changed();
    }

    private void readModel(boolean seriesLabels) {
        int n = dataSource.getNumSeries();
        while (series.size() > n) {
            series.remove(series.size() - 1);
        }
        while (series.size() < n) {
            JCChartStyle style = new JCChartStyle();
            Color c = PALETTE[series.size() % PALETTE.length];
            style.setFillColor(c);
            style.setLineColor(c);
            series.add(new ChartDataViewSeries(this, "Series " + (series.size() + 1), style));
        }
        pointLabels.clear();
        if (dataSource instanceof LabelledChartDataModel) {
            LabelledChartDataModel lm = (LabelledChartDataModel) dataSource;
            String[] labels = lm.getPointLabels();
            if (labels != null) {
                for (String l : labels) {
                    pointLabels.add(l);
                }
            }
            String[] names = seriesLabels ? lm.getSeriesLabels() : null;
            for (int i = 0; names != null && i < names.length && i < n; i++) {
                series.get(i).setLabel(names[i]);
            }
        }
    }

    /** Re-reads the point labels and redraws when the model changes. */
    public void chartDataChange(ChartDataEvent event) {
        if (dataSource != null) {
            readModel(false);
        }
        changed();
    }

    /** Returns the number of series. */
    public int getNumSeries() {
        return series.size();
    }

    /** Returns a series. */
    public ChartDataViewSeries getSeries(int index) {
        return series.get(index);
    }

    /** Returns the number of points: the length of the longest y series. */
    public int getNumPoints() {
        int n = 0;
        for (int i = 0; dataSource != null && i < series.size(); i++) {
            double[] y = dataSource.getYSeries(i);
            if (y != null) {
                n = Math.max(n, y.length);
            }
        }
        return n;
    }

    /** Returns a y value, or the hole value when there is none. */
    public double getYValue(int seriesIndex, int point) {
        double[] y = dataSource.getYSeries(seriesIndex);
        return y == null || point >= y.length ? holeValue : y[point];
    }

    /** Returns an x value, or the hole value when there is none. */
    public double getXValue(int seriesIndex, int point) {
        double[] x = dataSource.getXSeries(seriesIndex);
        return x == null || point >= x.length ? holeValue : x[point];
    }

    /** Returns the point labels (the live list). */
    public List<String> getPointLabels() {
        return pointLabels;
    }

    /** Returns the number of point labels. */
    public int getNumPointLabels() {
        return pointLabels.size();
    }

    /** Returns a point label, or null. */
    public String getPointLabel(int index) {
        return index < pointLabels.size() ? pointLabels.get(index) : null;
    }

    /** Sets a point label, growing the list as needed. */
    public void setPointLabel(int index, String label) {
        while (pointLabels.size() <= index) {
            pointLabels.add(null);
        }
        pointLabels.set(index, label);
        changed();
    }

    /** Returns the value that marks a missing point. */
    public double getHoleValue() {
        return holeValue;
    }

    /** Sets the value that marks a missing point. */
    public void setHoleValue(double value) {
        holeValue = value;
        changed();
    }

    /** Returns whether the view is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Sets whether the view is drawn. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    /** Returns the x axis of the chart area. */
    public JCAxis getXAxis() {
        return chart.getChartArea().getXAxis(0);
    }

    /** Returns the y axis of the chart area. */
    public JCAxis getYAxis() {
        return chart.getChartArea().getYAxis(0);
    }

    /** Redraws the chart. */
    void changed() {
        chart.repaint();
        chart.getLegend().revalidate();
    }
}
