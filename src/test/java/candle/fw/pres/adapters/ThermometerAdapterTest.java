/*
 * Builds a gauge view as the workspace does and checks how it shows a two-column query. The view
 * is made from a definition holding the class name, title and state. It is then bound to a window
 * and given the model, and state, listeners and refresh are applied in that order on the event
 * thread. After the first refresh, the test changes a state property and checks a needle colour.
 * It then refreshes from an empty query and checks the scale colour.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Attribute;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.util.Colors;

import com.klg.jclass.swing.gauge.JCAbstractNeedle;
import com.klg.jclass.swing.gauge.JCGauge;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A thermometer view shows the first row of its query, one gauge per column: the needle at the
 * value, the range widened to it, the scale marked when there is no value, and the needle
 * coloured as the state says. Runs under a display (xvfb).
 */
public class ThermometerAdapterTest {

    static Attribute column(String name, double min, double max) {
        // Builds on the bar chart's column with type 2 and an upper-case label, then adds the
        // column's min and max as Doubles.
        Attribute a = JCBarChartAdapterTest.column(name, 2, name.toUpperCase());
        a.putProperty("-16013", Double.valueOf(min));
        a.putProperty("-16014", Double.valueOf(max));
        return a;
    }

    /** A query of CPU (0 to 100) and disk (0 to 50) with the given rows. */
    static PBasedTable usage(long[][] rows) {
        // Each row holds two Longs, CPU then disk. For example, { { 40, 75 }, { 1, 2 } } gives two
        // rows.
        PBasedTable query = new PBasedTable();
        query.addColumn(column("cpu", 0, 100));
        query.addColumn(column("disk", 0, 50));
        for (int i = 0; i < rows.length; i++) {
            PBasedArray row = new PBasedArray();
            row.add(Long.valueOf(rows[i][0]));
            row.add(Long.valueOf(rows[i][1]));
            query.add(row);
        }
        return query;
    }

    /** Builds a gauge view as the workspace does, then shows the model. */
    static GaugeAdapter show(String className, int chartType, PBasedTable query) throws Exception {
        PBasedModel state = new PBasedModel();
        state.putProperty("-4201", Integer.valueOf(chartType));
        PropertySet columns = new PropertySet();
        // The state lists the columns as "T.cpu" and "T.disk", nested in a property set.
        columns.putProperty("-4057", new String[] { "T.cpu", "T.disk" });
        state.putProperty("-4050", columns);
        PBasedModel def = new PBasedModel();
        def.putProperty("-1021", className);
        def.putProperty("-1022", "Usage");
        def.putProperty("-1029", state);
        // The view is built and wired on the event thread, and the helper returns it to the test
        // thread.
        return JCBarChartAdapterTest.onEdt(() -> {
            GaugeAdapter view = (GaugeAdapter) ObjectFactory.make(def);
            view.bindAppContext(JCBarChartAdapterTest.window());
            view.setModel(query);
            view.updateComponentFromState();
            view.registerComponentListeners();
            view.refreshFromModel();
            return view;
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static JCGauge gauge(GaugeAdapter view, int i) {
        // Each element of gauges is a GaugeComponent wrapping the JCGauge.
        return (JCGauge) ((GaugeComponent) view.gauges.elementAt(i)).getComponent();
    }

    static Color scaleBackground(GaugeAdapter view, int i) {
        return ((JComponent) gauge(view, i).getScale()).getBackground();
    }

    @Test
    public void needleAndScaleFollowTheValueAndTheState() throws Exception {
        // Only the first row, 40 and 75, is expected on the gauges. The second row is ignored.
        final GaugeAdapter view = show(ThermometerAdapter.class.getName(), 8, usage(new long[][] { { 40, 75 }, { 1, 2 } }));

        assertEquals(2, view.gauges.size());
        JCGaugeComponent cpu = (JCGaugeComponent) view.gauges.elementAt(0);
        JCGaugeComponent disk = (JCGaugeComponent) view.gauges.elementAt(1);
        assertEquals(40.0, cpu.getValue(), 0);
        assertEquals("40", ((JLabel) cpu.getFooter()).getText());
        assertEquals(75.0, disk.getValue(), 0);
        // Disk's range is 0 to 50, so its value of 75 widens the maximum to 75.
        assertEquals(75.0, disk.getMaximum(), 0);
        // While there is a value, the scale keeps the default colour.
        assertEquals(ChartConstants.DEF_GAUGE_SCALE_COLOR, scaleBackground(view, 0));

        onEdt(new Runnable() {
            public void run() {
                // Changing this state property alone recolours the disk needle. No refresh is
                // called before the check.
                view.getState().putProperty("-4409", "0-0-255");
            }
        });
        assertEquals(Colors.parseColor("0-0-255"),
                     ((JCAbstractNeedle) gauge(view, 1).getNeedles().elementAt(0)).getForeground());

        // setModel runs on the test thread, but refreshFromModel runs on the event thread. With no
        // rows there is no value, so the scale turns the bad-status colour.
        view.setModel(usage(new long[0][]));
        onEdt(new Runnable() {
            public void run() {
                view.refreshFromModel();
            }
        });
        assertEquals(ChartConstants.DEF_GAUGE_BAD_STATUS_COLOR, scaleBackground(view, 0));
    }
}
