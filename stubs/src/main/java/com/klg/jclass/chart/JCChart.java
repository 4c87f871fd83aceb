/*
 * Stand-in for the chart renderer library (no registry serves it): the chart component, a header
 * and footer, a legend and the chart area in which its data views are drawn.
 */
package com.klg.jclass.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A chart: header at the top, footer at the bottom, legend at the right and the chart area in the
 * middle. It starts with one data view.
 */
public class JCChart extends JComponent {

    /** Chart type: lines through the points of each series. */
    public static final int PLOT = 0;

    /** Chart type: a cluster of bars per point, one bar per series. */
    public static final int BAR = 9;

    /** Chart type: one stacked bar per point. */
    public static final int STACKING_BAR = 10;

    /** Chart type: one pie per point, one slice per series. */
    public static final int PIE = 11;

    /** Chart type: lines through the points of each series, the area below them filled. */
    public static final int AREA = 12;

    private JComponent header;
    private JComponent footer;
    private final JCLegend legend;
    private final JCChartArea chartArea;
    private final List<ChartDataView> dataViews = new ArrayList<>();
    private final JCChartLabelManager labelManager = new JCChartLabelManager(this);

    /**
     * Makes a chart whose data view draws lines.
     */
    public JCChart() {
        this(PLOT);
    }

    /**
     * Makes a chart whose first data view has the given chart type.
     */
    public JCChart(int chartType) {
        setLayout(new BorderLayout());
        setBackground(Color.white);
        setOpaque(true);
        chartArea = new JCChartArea(this);
        legend = new JCLegend(this);
        dataViews.add(new ChartDataView(this, chartType));
        setHeader(new JLabel("", SwingConstants.CENTER));
        setFooter(new JLabel("", SwingConstants.CENTER));
        add(chartArea, BorderLayout.CENTER);
        add(legend, BorderLayout.EAST);
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /** Returns the header component. */
    public JComponent getHeader() {
        return header;
    }

    /** Sets the header component. */
    public void setHeader(JComponent header) {
        this.header = (JComponent) place(this.header, header, BorderLayout.NORTH);
    }

    /** Returns the footer component. */
    public JComponent getFooter() {
        return footer;
    }

    /** Sets the footer component. */
    public void setFooter(JComponent footer) {
        this.footer = (JComponent) place(this.footer, footer, BorderLayout.SOUTH);
    }

    /** Returns the legend. */
    public JCLegend getLegend() {
        return legend;
    }

    /** Returns the chart area. */
    public JCChartArea getChartArea() {
        return chartArea;
    }

    /** Returns the data views. */
    public List<ChartDataView> getDataViews() {
        return dataViews;
    }

    /**
     * Returns a data view; views up to the index are made (drawing lines) when missing.
     */
    public ChartDataView getDataView(int index) {
        while (dataViews.size() <= index) {
            dataViews.add(new ChartDataView(this, PLOT));
        }
        return dataViews.get(index);
    }

    /** Returns the manager of the labels drawn beside data points. */
    public JCChartLabelManager getChartLabelManager() {
        return labelManager;
    }

    /**
     * Returns the data point of the view drawn under a point of this chart, or null. A null view
     * matches every view.
     */
    public JCDataIndex pick(Point p, ChartDataView view) {
        return chartArea.pick(SwingUtilities.convertPoint(this, p, chartArea), view);
    }

    /** Puts a component in place of another at a place of the border layout; returns it. */
    private Component place(Component old, Component component, String where) {
        if (old != null) {
            remove(old);
        }
        if (component != null) {
            add(component, where);
        }
        revalidate();
        repaint();
        return component;
    }
}
