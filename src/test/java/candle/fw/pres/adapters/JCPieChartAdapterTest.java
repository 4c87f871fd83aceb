/*
 * Checks that the pie chart adapter turns a fixed view state and a three-row query, built with the
 * bar chart test's helpers, into a JClass pie data view. It checks the series count, series
 * labels, slice values and HTML point labels, and the extra leading series added when a row sums
 * to zero. Both tests share pieState and read data view 0 of the adapter's JCChart.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;

import org.junit.Test;

/**
 * A pie chart view shows its query's rows, one pie per row and a slice per column; a row whose
 * values add up to nothing gets a full "other" slice. Runs under a display (xvfb).
 */
public class JCPieChartAdapterTest {

    /**
     * Returns a new model on each call, so neither test can see changes the other makes; the keys
     * are used as they stand, and the three-name column array goes inside a PropertySet under
     * "-4050".
     */
    private static PBasedModel pieState() {
        PBasedModel state = new PBasedModel();
        state.putProperty("-4201", Integer.valueOf(3));
        state.putProperty("-4221", "server");
        PropertySet columns = new PropertySet();
        columns.putProperty("-4057", new String[] { "T.server", "T.cpu", "T.disk" });
        state.putProperty("-4050", columns);
        state.putProperty("-4229", "Dialog");
        state.putProperty("-4230", Integer.valueOf(10));
        state.putProperty("-4231", Integer.valueOf(1));
        return state;
    }

    @Test
    public void showsQueryRowsAsPies() throws Exception {
        // Each row is {cpu, disk}, so the query holds three rows of two values.
        JCChartAdapter view = JCBarChartAdapterTest.show(JCPieChartAdapter.class.getName(), pieState(),
            JCBarChartAdapterTest.servers(new long[][] { { 10, 40 }, { 55, 75 }, { 90, 20 } }));

        ChartDataView data = ((JCChart) view.getComponent()).getDataView(0);
        assertEquals(JCChart.PIE, data.getChartType());
        // The two value columns give two series, and the pie's points run over the rows.
        assertEquals(2, data.getNumSeries());
        assertEquals("Disk", data.getSeries(1).getLabel());
        // Series 0, point 1 is the first value of the second row, {55, 75}, so it reads 55.
        assertEquals(55.0, data.getYValue(0, 1), 0);
        assertEquals(3, data.getNumPointLabels());
        String label = data.getPointLabel(2);
        // The label of point 2 names the third row and is HTML set in the Dialog font family, with
        // bold markup.
        assertTrue(label, label.contains("gamma") && label.contains("font-family:'Dialog'") && label.contains("<b>"));
    }

    @Test
    public void rowWithNothingToShowGetsAFullOtherSlice() throws Exception {
        // The middle row is all zeros, so it has nothing to show.
        JCChartAdapter view = JCBarChartAdapterTest.show(JCPieChartAdapter.class.getName(), pieState(),
            JCBarChartAdapterTest.servers(new long[][] { { 10, 40 }, { 0, 0 }, { 90, 20 } }));

        ChartDataView data = ((JCChart) view.getComponent()).getDataView(0);
        // The zero row adds a third series, placed first and labelled "Other".
        assertEquals(3, data.getNumSeries());
        assertEquals("Other", data.getSeries(0).getLabel());
        assertEquals(0.0, data.getYValue(0, 0), 0);
        // "Other" holds 0 for the first row and 100 for the empty second row, so that row's pie is
        // one full slice.
        assertEquals(100.0, data.getYValue(0, 1), 0);
        assertTrue(data.getPointLabel(1).contains("beta"));
    }
}
