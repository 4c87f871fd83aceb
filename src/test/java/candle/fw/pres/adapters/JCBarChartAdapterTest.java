/*
 * Checks that a bar chart view is built and refreshed as the workspace does it. `show` makes the
 * view from a definition through `ObjectFactory` and binds it to a lazily built shared window with
 * a navigator. It then runs the state, listener and model steps on the event thread via `onEdt`.
 * The test checks the chart's series, point labels, header and the legend stored back into the
 * state. It then lays the chart out in a frame, scans for beta's Disk bar and moves the mouse
 * there to read the label.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import candle.fw.model.Attribute;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.Context;
import candle.fw.pres.Navigator;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCDataIndex;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A bar chart view shows its query's rows as the workspace builds and refreshes it: one series
 * per numeric column, one bar cluster per row labelled by the category column, and the value of
 * the bar under the mouse. Runs under a display (xvfb).
 */
public class JCBarChartAdapterTest {

    /**
     * The attribute id is prefixed with "T." under "-1020", while the bare name goes under "-1022"
     * and the caption under "-16009".
     */
    static Attribute column(String name, int type, String caption) {
        Attribute a = new Attribute();
        a.putProperty("-1020", "T." + name);
        a.putProperty("-1022", name);
        a.putProperty("-16009", caption);
        a.putProperty("-16005", Long.valueOf(type));
        return a;
    }

    /** A query of three servers: name, CPU and disk. */
    static PBasedTable servers(long[][] values) {
        PBasedTable query = new PBasedTable();
        query.addColumn(column("server", 4, "Server"));
        query.addColumn(column("cpu", 2, "CPU"));
        query.addColumn(column("disk", 2, "Disk"));
        String[] names = { "alpha", "beta", "gamma" };
        // One row is made per entry of `values`, named from a fixed three-name array, so more than
        // three rows would run past `names`.
        for (int i = 0; i < values.length; i++) {
            PBasedArray row = new PBasedArray();
            row.add(names[i]);
            row.add(Long.valueOf(values[i][0]));
            row.add(Long.valueOf(values[i][1]));
            query.add(row);
        }
        return query;
    }

    /**
     * This window is shared by every call in the JVM. It is created on the first call to
     * `window()`, and later calls reuse it.
     */
    private static CNPAppContext window;

    /**
     * The window a workspace binds its views to, with the navigator against whose selected item
     * the views resolve their texts.
     */
    static CNPAppContext window() throws Exception {
        if (window == null) {
            CNPAppContextMgr.make(null, false, new String[0]); // on the desktop
            window = CNPAppContextMgr.bindCNPAppContext(null, 1);
            // The navigator's definition is a `Context` whose "-1026" list holds one
            // `PanelAdapter` view. Constructing the `Navigator` ties it to the window.
            PBasedModel tree = new PBasedModel();
            tree.putProperty("-1021", PanelAdapter.class.getName());
            PBasedList views = new PBasedList();
            views.add(tree);
            PBasedModel navigator = new PBasedModel();
            navigator.putProperty("-1021", Context.class.getName());
            navigator.putProperty("-1026", views);
            navigator.putProperty("-2000", ""); // no request
            new Navigator(navigator, window);
        }
        return window;
    }

    /** Builds a view as the workspace does (from its definition), then shows the model. */
    static JCChartAdapter show(String className, PBasedModel state, PBasedTable query) throws Exception {
        // "-1021" picks the class that `ObjectFactory` builds. "-1022" is the title that appears
        // as the chart header "Servers", and "-1029" carries the state the view reads and writes.
        PBasedModel def = new PBasedModel();
        def.putProperty("-1021", className);
        def.putProperty("-1022", "Servers");
        def.putProperty("-1029", state);
        // The steps run in order on the event thread: bind the window, set the context and model,
        // apply the state, register listeners, then refresh from the model.
        return onEdt(() -> {
            JCChartAdapter view = (JCChartAdapter) ObjectFactory.make(def);
            view.bindAppContext(window());
            view.setContext(new Context());
            view.setModel(query);
            view.updateComponentFromState();
            view.registerComponentListeners();
            view.refreshFromModel();
            return view;
        });
    }

    /** Runs a step on the event thread and returns its result, passing on what it throws. */
    static <T> T onEdt(Callable<T> step) throws Exception {
        // `FutureTask` keeps the step's result or exception. `get` returns the result or rethrows
        // the failure wrapped in an `ExecutionException`.
        FutureTask<T> task = new FutureTask<T>(step);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    @Test
    public void showsQueryRowsAsBarsWithTheValueUnderTheMouse() throws Exception {
        PBasedModel state = new PBasedModel();
        state.putProperty("-4201", Integer.valueOf(0));
        // "-4221" names the category column, and its values become the point labels alpha, beta
        // and gamma.
        state.putProperty("-4221", "server");
        // Per row the values are CPU then Disk: alpha 10/40, beta 55/75, gamma 90/20.
        // `getYValue(1, 1)` is series 1 (Disk) at point 1 (beta), which is 75.
        JCChartAdapter view = show(JCBarChartAdapter.class.getName(), state,
                                   servers(new long[][] { { 10, 40 }, { 55, 75 }, { 90, 20 } }));

        final JCChart chart = (JCChart) view.getComponent();
        ChartDataView data = chart.getDataView(0);
        assertEquals(JCChart.BAR, data.getChartType());
        assertEquals(2, data.getNumSeries());
        assertEquals("CPU", data.getSeries(0).getLabel());
        assertEquals("Disk", data.getSeries(1).getLabel());
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), data.getPointLabels());
        assertEquals(75.0, data.getYValue(1, 1), 0);
        assertEquals("Servers", ((JLabel) chart.getHeader()).getText());
        // After the refresh, the view has stored its series in the state under "-4220"; entry 1 is
        // the disk series.
        Vector legend = (Vector) state.getProperty("-4220");
        assertEquals("disk", ((ChartSeries) legend.elementAt(1)).getName());

        // draw the chart, then move the mouse over beta's disk bar
        final JCChartAdapter shown = view;
        final JFrame frame = new JFrame();
        final Point[] bar = new Point[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.getContentPane().add((java.awt.Component) shown.getLayoutComponent());
                frame.getContentPane().setPreferredSize(new Dimension(500, 400));
                frame.pack();
                // Painting into an off-screen image gives the bars their geometry, which `pick`
                // needs before it can hit anything.
                chart.paint(new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                // Probes every second pixel and stops at the first point that picks series 1,
                // point 1.
                for (int x = 0; bar[0] == null && x < chart.getWidth(); x += 2) {
                    for (int y = 0; bar[0] == null && y < chart.getHeight(); y += 2) {
                        JCDataIndex index = chart.pick(new Point(x, y), chart.getDataView(0));
                        if (index != null && index.getSeriesIndex() == 1 && index.getPoint() == 1)
                            bar[0] = new Point(x, y);
                    }
                }
                if (bar[0] != null)
                    chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, bar[0].x, bar[0].y, 0, false));
            }
        });
        assertNotNull(bar[0]);
        // The label joins the point label, the series label and the value: "beta, Disk: 75".
        assertEquals("beta, Disk: 75", chart.getChartLabelManager().getChartLabels().get(0).getText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }
}
