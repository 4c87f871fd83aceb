/*
 * Stand-in for the chart renderer library (no registry serves it): the plot area of a chart. It
 * draws each data view simply with Java2D: bars per series and point, stacked bars, lines,
 * filled areas, or one pie per point with a slice per series, with value and label axes and grid
 * lines.
 */
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The area in which the data views of a chart are drawn, with its axes and 3D depth.
 */
public class JCChartArea extends JComponent {

    private final JCChart chart;
    private final List<JCAxis> xAxes = new ArrayList<>();
    private final List<JCAxis> yAxes = new ArrayList<>();
    private int depth;
    /**
     * Elevation and rotation are only stored here, and setting them just repaints; the drawing in
     * this stub uses depth alone, always with the same up-and-right offset. The library instead
     * angles its 3D view by these two values.
     */
    private int elevation;
    private int rotation;
    private final List<Pick> picks = new ArrayList<>();
    private final CellRendererPane rendererPane = new CellRendererPane();
    private final JLabel textLabel = new JLabel();

    /** A drawn data point and its shape, for picking. */
    private static final class Pick {
        final ChartDataView view;
        final int series;
        final int point;
        final Shape shape;

        Pick(ChartDataView view, int series, int point, Shape shape) {
            this.view = view;
            this.series = series;
            this.point = point;
            this.shape = shape;
        }
    }

    /**
     * Makes the area of a chart, with one x and one y axis.
     */
    public JCChartArea(JCChart chart) {
        this.chart = chart;
        xAxes.add(new JCAxis(false));
        yAxes.add(new JCAxis(true));
        add(rendererPane);
    }

    /** Returns an x axis. */
    public JCAxis getXAxis(int index) {
        return xAxes.get(index);
    }

    /** Returns a y axis. */
    public JCAxis getYAxis(int index) {
        return yAxes.get(index);
    }

    /** Returns the 3D depth, 0 for flat drawing. */
    public int getDepth() {
        return depth;
    }

    /** Sets the 3D depth, 0 for flat drawing. */
    public void setDepth(int depth) {
        this.depth = depth;
        repaint();
    }

    /** Returns the 3D elevation in degrees. */
    public int getElevation() {
        return elevation;
    }

    /** Sets the 3D elevation in degrees. */
    public void setElevation(int elevation) {
        this.elevation = elevation;
        repaint();
    }

    /** Returns the 3D rotation in degrees. */
    public int getRotation() {
        return rotation;
    }

    /** Sets the 3D rotation in degrees. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        repaint();
    }

    /**
     * Returns the data point drawn under a point of this area, or null. A null view matches
     * every view.
     */
    public JCDataIndex pick(Point p, ChartDataView view) {
        for (int i = picks.size() - 1; i >= 0; i--) {
            Pick pk = picks.get(i);
            if ((view == null || pk.view == view) && pk.shape.contains(p)) {
                return new JCDataIndex(pk.view, pk.series, pk.point);
            }
        }
        return null;
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        picks.clear();
        Insets in = getInsets();
        Rectangle r = new Rectangle(in.left, in.top, getWidth() - in.left - in.right,
                                    getHeight() - in.top - in.bottom);
        for (ChartDataView v : chart.getDataViews()) {
            if (!v.isVisible() || v.getDataSource() == null || v.getNumSeries() == 0) {
                continue;
            }
            if (v.getChartType() == JCChart.PIE) {
                paintPies(g, v, r);
            } else {
                paintXY(g, v, r);
            }
        }
        paintLabels(g, r);
        g.dispose();
    }

    private void paintXY(Graphics2D g, ChartDataView v, Rectangle r) {
        int n = v.getNumPoints();
        int ns = v.getNumSeries();
        int type = v.getChartType();
        boolean bars = type == JCChart.BAR || type == JCChart.STACKING_BAR;
        boolean stacking = type == JCChart.STACKING_BAR;
        JCAxis xa = v.getXAxis();
        JCAxis ya = v.getYAxis();
        double hole = v.getHoleValue();

        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        double xlo = Double.POSITIVE_INFINITY;
        double xhi = Double.NEGATIVE_INFINITY;
        for (int p = 0; p < n; p++) {
            double pos = 0;
            double neg = 0;
            for (int s = 0; s < ns; s++) {
                double y = v.getYValue(s, p);
                if (!v.getSeries(s).isVisible() || y == hole || Double.isNaN(y)) {
                    continue;
                }
                if (stacking) {
                    if (y >= 0) {
                        pos += y;
                    } else {
                        neg += y;
                    }
                } else {
                    lo = Math.min(lo, y);
                    hi = Math.max(hi, y);
                }
                double x = v.getXValue(s, p);
                if (x != hole) {
                    xlo = Math.min(xlo, x);
                    xhi = Math.max(xhi, x);
                }
            }
            if (stacking) {
                lo = Math.min(lo, neg);
                hi = Math.max(hi, pos);
            }
        }
        if (bars) {
            lo = Math.min(lo, 0);
            hi = Math.max(hi, 0);
        }
        if (lo > hi) {
            lo = 0;
            hi = 1;
        }
        lo = ya.isMinDefault() ? lo : ya.getMin();
        hi = ya.isMaxDefault() ? hi : ya.getMax();
        if (hi <= lo) {
            hi = lo + 1;
        }
        double step = niceStep(hi - lo, ya);
        if (ya.isMinDefault()) {
            lo = Math.floor(lo / step) * step;
        }
        if (ya.isMaxDefault()) {
            hi = Math.ceil(hi / step) * step;
        }
        if (bars) {
            xlo = 0;
            xhi = Math.max(n, 1);
        } else {
            if (xlo > xhi) {
                xlo = 0;
                xhi = 1;
            }
            xlo = xa.isMinDefault() ? xlo : xa.getMin();
            xhi = xa.isMaxDefault() ? xhi : xa.getMax();
            if (xhi <= xlo) {
                xhi = xlo + 1;
            }
        }

        int labelW = Math.max(measure(ya.makeValueLabel(lo), ya.getFont()).width,
                              measure(ya.makeValueLabel(hi), ya.getFont()).width);
        int labelH = measure("0", xa.getFont()).height;
        int d = depth > 0 ? Math.max(2, depth / 3) : 0;
        Rectangle plot = new Rectangle(r.x + labelW + 10, r.y + 8 + d, 0, 0);
        plot.width = r.x + r.width - 10 - d - plot.x;
        plot.height = r.y + r.height - labelH - 8 - plot.y;
        if (plot.width < 10 || plot.height < 10) {
            return;
        }

        // value grid and labels
        for (double t = lo; t <= hi + step / 2; t += step) {
            int yy = ypix(t, lo, hi, plot);
            if (ya.isGridVisible()) {
                g.setColor(ya.getGridStyle().getLineColor());
                g.drawLine(plot.x, yy, plot.x + plot.width, yy);
            }
            if (ya.isVisible()) {
                drawText(g, ya.makeValueLabel(t), ya.getFont(), ya.getForeground(), plot.x - 4, yy, 2, true);
            }
        }
        // label axis: one slot per point for bars, values along x for lines
        int labelY = plot.y + plot.height + 4;
        if (bars) {
            double slot = plot.width / (double) Math.max(n, 1);
            for (int p = 0; p < n; p++) {
                int x0 = plot.x + (int) (slot * p);
                if (p > 0 && xa.isGridVisible()) {
                    g.setColor(xa.getGridStyle().getLineColor());
                    g.drawLine(x0, plot.y, x0, plot.y + plot.height);
                }
                if (xa.isVisible()) {
                    drawText(g, xLabel(v, xa, p), xa.getFont(), xa.getForeground(),
                             plot.x + (int) (slot * (p + 0.5)), labelY, 1, false);
                }
            }
        } else if (xa.getAnnotationMethod() == JCAxis.POINT_LABELS) {
            for (int p = 0; p < n && xa.isVisible(); p++) {
                double x = v.getXValue(0, p);
                if (x != hole) {
                    drawText(g, v.getPointLabel(p), xa.getFont(), xa.getForeground(),
                             xpix(x, xlo, xhi, plot), labelY, 1, false);
                }
            }
        } else {
            double xstep = niceStep(xhi - xlo, xa);
            for (double t = Math.ceil(xlo / xstep) * xstep; t <= xhi + xstep / 2; t += xstep) {
                int xx = xpix(t, xlo, xhi, plot);
                if (xa.isGridVisible()) {
                    g.setColor(xa.getGridStyle().getLineColor());
                    g.drawLine(xx, plot.y, xx, plot.y + plot.height);
                }
                if (xa.isVisible()) {
                    drawText(g, xa.makeValueLabel(t), xa.getFont(), xa.getForeground(), xx, labelY, 1, false);
                }
            }
        }

        Shape oldClip = g.getClip();
        g.clipRect(plot.x, plot.y - d, plot.width + d + 1, plot.height + d + 1);
        if (bars) {
            paintBars(g, v, plot, lo, hi, d, stacking);
        } else {
            paintLines(g, v, plot, lo, hi, xlo, xhi);
        }
        g.setClip(oldClip);

        // axis lines
        int axisY = plot.y + plot.height;
        if (xa.getPlacement() == JCAxis.MAX) {
            axisY = plot.y;
        } else if (xa.getPlacement() == JCAxis.ORIGIN && lo <= 0 && hi >= 0) {
            axisY = ypix(0, lo, hi, plot);
        }
        if (xa.isVisible()) {
            g.setColor(xa.getForeground());
            g.drawLine(plot.x, axisY, plot.x + plot.width, axisY);
        }
        if (ya.isVisible()) {
            g.setColor(ya.getForeground());
            g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
        }
    }

    private String xLabel(ChartDataView v, JCAxis xa, int p) {
        if (xa.getAnnotationMethod() == JCAxis.POINT_LABELS) {
            return v.getPointLabel(p);
        }
        double x = v.getXValue(0, p);
        return xa.makeValueLabel(x == v.getHoleValue() ? p + 1 : x);
    }

    private void paintBars(Graphics2D g, ChartDataView v, Rectangle plot, double lo, double hi,
                           int d, boolean stacking) {
        int n = v.getNumPoints();
        int ns = v.getNumSeries();
        JCBarChartFormat bf = (JCBarChartFormat) v.getChartFormat(JCChart.BAR);
        int visible = 0;
        for (int s = 0; s < ns; s++) {
            visible += v.getSeries(s).isVisible() ? 1 : 0;
        }
        double slot = plot.width / (double) Math.max(n, 1);
        double cw = slot * bf.getClusterWidth() / 100.0;
        double ov = bf.getClusterOverlap() / 100.0;
        double bw = stacking || visible <= 1 ? cw : cw / (visible - (visible - 1) * ov);
        double step = bw * (1 - ov);
        double base = Math.max(lo, Math.min(hi, 0));
        for (int p = 0; p < n; p++) {
            double pos = 0;
            double neg = 0;
            int k = 0;
            for (int s = 0; s < ns; s++) {
                if (!v.getSeries(s).isVisible()) {
                    continue;
                }
                double y = v.getYValue(s, p);
                double x0 = plot.x + slot * p + (slot - cw) / 2 + (stacking ? 0 : k * step);
                k++;
                if (y == v.getHoleValue() || Double.isNaN(y)) {
                    continue;
                }
                double y0 = base;
                double y1 = y;
                if (stacking) {
                    y0 = y >= 0 ? pos : neg;
                    y1 = y0 + y;
                    if (y >= 0) {
                        pos = y1;
                    } else {
                        neg = y1;
                    }
                }
                int top = ypix(Math.max(y0, y1), lo, hi, plot);
                int bottom = ypix(Math.min(y0, y1), lo, hi, plot);
                Rectangle bar = new Rectangle((int) x0, top, Math.max(1, (int) bw), Math.max(1, bottom - top));
                fillBar(g, bar, v.getSeries(s).getStyle(), d);
                picks.add(new Pick(v, s, p, bar));
            }
        }
    }

    private void fillBar(Graphics2D g, Rectangle b, JCChartStyle style, int d) {
        Color c = style.getFillColor();
        if (d > 0) {
            g.setColor(c.brighter());
            g.fillPolygon(new Polygon(new int[] {b.x, b.x + d, b.x + b.width + d, b.x + b.width},
                                      new int[] {b.y, b.y - d, b.y - d, b.y}, 4));
            g.setColor(c.darker());
            g.fillPolygon(new Polygon(new int[] {b.x + b.width, b.x + b.width + d, b.x + b.width + d, b.x + b.width},
                                      new int[] {b.y, b.y - d, b.y + b.height - d, b.y + b.height}, 4));
        }
        g.setColor(c);
        g.fill(b);
        g.setColor(c.darker());
        g.draw(b);
    }

    /** Ends an area chart's run of points on the base line. */
    private static void closeArea(Path2D area, boolean pen, int base) {
        if (pen) {
            area.lineTo(area.getCurrentPoint().getX(), base);
            area.closePath();
        }
    }

    private void paintLines(Graphics2D g, ChartDataView v, Rectangle plot, double lo, double hi,
                            double xlo, double xhi) {
        for (int s = 0; s < v.getNumSeries(); s++) {
            ChartDataViewSeries series = v.getSeries(s);
            if (!series.isVisible()) {
                continue;
            }
            Path2D path = new Path2D.Double();
            Path2D area = new Path2D.Double();
            int base = ypix(Math.max(lo, Math.min(hi, 0)), lo, hi, plot);
            boolean pen = false;
            g.setColor(series.getStyle().getFillColor());
            for (int p = 0; p < v.getNumPoints(); p++) {
                double y = v.getYValue(s, p);
                double x = v.getXValue(s, p);
                if (y == v.getHoleValue() || x == v.getHoleValue() || Double.isNaN(y)) {
                    closeArea(area, pen, base);
                    pen = false;
                    continue;
                }
                int px = xpix(x, xlo, xhi, plot);
                int py = ypix(y, lo, hi, plot);
                if (pen) {
                    path.lineTo(px, py);
                    area.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    area.moveTo(px, base);
                    area.lineTo(px, py);
                }
                pen = true;
                Rectangle marker = new Rectangle(px - 3, py - 3, 6, 6);
                g.fill(marker);
                picks.add(new Pick(v, s, p, marker));
            }
            closeArea(area, pen, base);
            if (v.getChartType() == JCChart.AREA) {
                g.setColor(series.getStyle().getFillColor());
                g.fill(area);
            }
            g.setColor(series.getStyle().getLineColor());
            g.setStroke(new BasicStroke(series.getStyle().getLineWidth()));
            g.draw(path);
            g.setStroke(new BasicStroke());
        }
    }

    private void paintPies(Graphics2D g, ChartDataView v, Rectangle r) {
        int n = Math.max(1, v.getNumPoints());
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / cols;
        JCPieChartFormat pf = (JCPieChartFormat) v.getChartFormat(JCChart.PIE);
        Font font = v.getXAxis().getFont();
        int labelH = measure("0", font).height;
        int cw = r.width / cols;
        int ch = r.height / rows;
        int d = depth > 0 ? Math.max(3, depth / 3) : 0;
        for (int p = 0; p < v.getNumPoints(); p++) {
            int cx = r.x + (p % cols) * cw;
            int cy = r.y + (p / cols) * ch;
            int size = Math.min(cw, ch - labelH - d) - 16;
            if (size < 10) {
                continue;
            }
            int pw = size;
            int ph = d > 0 ? size * 3 / 5 : size;
            int px = cx + (cw - pw) / 2;
            int py = cy + 8 + (ch - labelH - d - 8 - ph) / 2;
            double total = 0;
            for (int s = 0; s < v.getNumSeries(); s++) {
                total += sliceValue(v, s, p);
            }
            if (total <= 0) {
                continue;
            }
            List<int[]> slices = new ArrayList<>();
            double other = 0;
            for (int s = 0; s < v.getNumSeries(); s++) {
                double val = sliceValue(v, s, p);
                if (val <= 0) {
                    continue;
                }
                if (pf.isOther(val, total)) {
                    other += val;
                } else {
                    slices.add(new int[] {s});
                }
            }
            for (int k = d; k >= 0; k--) {
                double start = 90;
                for (int i = 0; i <= slices.size(); i++) {
                    int s = i < slices.size() ? slices.get(i)[0] : -1;
                    double val = s >= 0 ? sliceValue(v, s, p) : other;
                    if (val <= 0) {
                        continue;
                    }
                    double extent = -val / total * 360.0;
                    Arc2D arc = new Arc2D.Double(px, py + k, pw, ph, start, extent, Arc2D.PIE);
                    Color c = s >= 0 ? v.getSeries(s).getStyle().getFillColor() : pf.getOtherStyle().getFillColor();
                    g.setColor(k > 0 ? c.darker() : c);
                    g.fill(arc);
                    if (k == 0) {
                        g.setColor(c.darker());
                        g.draw(arc);
                        if (s >= 0) {
                            picks.add(new Pick(v, s, p, arc));
                        }
                    }
                    start += extent;
                }
            }
            drawText(g, v.getPointLabel(p), font, v.getXAxis().getForeground(), cx + cw / 2, py + ph + d + 2, 1, false);
        }
    }

    private static double sliceValue(ChartDataView v, int s, int p) {
        double y = v.getYValue(s, p);
        return !v.getSeries(s).isVisible() || y == v.getHoleValue() || Double.isNaN(y) ? 0 : Math.max(0, y);
    }

    private void paintLabels(Graphics2D g, Rectangle r) {
        for (JCChartLabel label : chart.getChartLabelManager().getChartLabels()) {
            JCDataIndex di = label.getDataIndex();
            if (di == null || label.getText() == null) {
                continue;
            }
            for (Pick pk : picks) {
                if (pk.view == di.getDataView() && pk.series == di.getSeriesIndex() && pk.point == di.getPoint()) {
                    Rectangle b = pk.shape.getBounds();
                    Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 11);
                    Dimension size = measure(label.getText(), font);
                    int x = Math.max(r.x, Math.min(b.x + b.width / 2 - size.width / 2 - 3, r.x + r.width - size.width - 6));
                    int y = Math.max(r.y, b.y - size.height - 8);
                    g.setColor(new Color(255, 255, 225));
                    g.fillRect(x, y, size.width + 6, size.height + 4);
                    g.setColor(Color.black);
                    g.drawRect(x, y, size.width + 6, size.height + 4);
                    drawText(g, label.getText(), font, Color.black, x + 3, y + 2, 0, false);
                    break;
                }
            }
        }
    }

    /** Returns a round step giving about five labels, no finer than the axis precision shows. */
    private static double niceStep(double range, JCAxis axis) {
        double raw = range / 5;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        double step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
        return axis.getLabelGenerator() == null ? Math.max(step, Math.pow(10, -axis.getPrecision())) : step;
    }

    private static int ypix(double y, double lo, double hi, Rectangle plot) {
        return plot.y + plot.height - (int) Math.round((y - lo) / (hi - lo) * plot.height);
    }

    private static int xpix(double x, double lo, double hi, Rectangle plot) {
        return plot.x + (int) Math.round((x - lo) / (hi - lo) * plot.width);
    }

    private Dimension measure(String text, Font font) {
        textLabel.setFont(font);
        textLabel.setText(text == null || text.isEmpty() ? " " : text);
        return textLabel.getPreferredSize();
    }

    /**
     * Draws a text (HTML allowed) at x aligned left (0), centred (1) or right (2), with y its top
     * or, when vCenter, its middle.
     */
    private void drawText(Graphics g, String text, Font font, Color color, int x, int y, int align, boolean vCenter) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Dimension size = measure(text, font);
        textLabel.setForeground(color);
        int x0 = align == 0 ? x : align == 1 ? x - size.width / 2 : x - size.width;
        int y0 = vCenter ? y - size.height / 2 : y;
        rendererPane.paintComponent(g, textLabel, this, x0, y0, size.width, size.height, true);
    }
}
