/*
 * Stand-in for the chart renderer library (no registry serves it): the legend of a chart, a
 * colour swatch and the label of each visible series.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Lists the series of the chart's data views with their colours.
 */
public class JCLegend extends JComponent {

    private static final int SWATCH = 10;

    private final JCChart chart;
    private final CellRendererPane rendererPane = new CellRendererPane();
    private final JLabel textLabel = new JLabel();

    /**
     * Makes the legend of a chart.
     */
    public JCLegend(JCChart chart) {
        this.chart = chart;
        setFont(new Font("Dialog", Font.PLAIN, 11));
        setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        add(rendererPane);
    }

    public Dimension getPreferredSize() {
        int w = 0;
        int h = 0;
        textLabel.setFont(getFont());
        for (ChartDataView v : chart.getDataViews()) {
            for (int s = 0; v.isVisible() && v.getDataSource() != null && s < v.getNumSeries(); s++) {
                if (v.getSeries(s).isVisible()) {
                    textLabel.setText(text(v.getSeries(s).getLabel()));
                    Dimension d = textLabel.getPreferredSize();
                    w = Math.max(w, d.width + SWATCH + 6);
                    h += Math.max(d.height, SWATCH) + 2;
                }
            }
        }
        Insets in = getInsets();
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        int y = in.top;
        textLabel.setFont(getFont());
        textLabel.setForeground(getForeground() != null ? getForeground() : Color.black);
        for (ChartDataView v : chart.getDataViews()) {
            for (int s = 0; v.isVisible() && v.getDataSource() != null && s < v.getNumSeries(); s++) {
                ChartDataViewSeries series = v.getSeries(s);
                if (!series.isVisible()) {
                    continue;
                }
                textLabel.setText(text(series.getLabel()));
                Dimension d = textLabel.getPreferredSize();
                int h = Math.max(d.height, SWATCH);
                g.setColor(series.getStyle().getFillColor());
                g.fillRect(in.left, y + (h - SWATCH) / 2, SWATCH, SWATCH);
                rendererPane.paintComponent(g, textLabel, this, in.left + SWATCH + 6, y, d.width, d.height, true);
                y += h + 2;
            }
        }
    }

    private static String text(String label) {
        return label == null || label.isEmpty() ? " " : label;
    }
}
