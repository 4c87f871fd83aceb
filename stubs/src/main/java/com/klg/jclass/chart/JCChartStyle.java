/*
 * Stand-in for the chart renderer library (no registry serves it): the colours and line width a
 * series or grid is drawn with.
 */
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * Line and fill style of a series or of grid lines.
 */
public class JCChartStyle {

    private Color lineColor = Color.lightGray;
    private Color fillColor = Color.gray;
    private float lineWidth = 1f;

    /** Returns the line colour. */
    public Color getLineColor() {
        return lineColor;
    }

    /** Sets the line colour. */
    public void setLineColor(Color color) {
        lineColor = color;
    }

    /** Returns the fill colour. */
    public Color getFillColor() {
        return fillColor;
    }

    /** Sets the fill colour. */
    public void setFillColor(Color color) {
        fillColor = color;
    }

    /** Returns the line width. */
    public float getLineWidth() {
        return lineWidth;
    }

    /** Sets the line width. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
