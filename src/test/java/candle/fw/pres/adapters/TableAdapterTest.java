/*
 * Builds a query table in memory with a NAME column and a CPU column, then gives a TableAdapter a
 * filter and a threshold through its state. The first test checks which rows are shown, which
 * cells are coloured, and the order after clicks on a column heading. The second copies a row and
 * pastes it twice, then checks that editing one row leaves another unchanged. The helpers build
 * the columns and expressions and read rows and colours back.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ThresholdMap;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ThresholdDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * A table view shows its query's rows through the view's filter and thresholds, as the adapter
 * refreshes from its model, and sorts them on a click on a column heading. Runs under a display
 * (xvfb); candle/fw/vpevaluator.llrser must resolve from the working directory.
 */
public class TableAdapterTest {

    /**
     * Puts the one id under three keys and stores the type number as a Long; these tests pass 4
     * for NAME and 2 for CPU.
     */
    static Attribute column(String id, int type) {
        Attribute a = new Attribute();
        a.putProperty("-1020", id);
        a.putProperty("-1022", id);
        a.putProperty("-16009", id);
        a.putProperty("-16005", Long.valueOf(type));
        return a;
    }

    /**
     * Builds a single "CPU GT value" predicate, joined with OR into definition "F"; the same shape
     * serves as the filter at 10 and as the threshold condition at 90.
     */
    private static ExpressionDefinition cpuAbove(String value) {
        ExpressionList list = new ExpressionList();
        list.addPredicate(new ExpressionPredicate("VALUE", "#CPU", "GT", value, "AND"));
        ExpressionDefinition definition = new ExpressionDefinition("F");
        definition.addExpression(list, "OR");
        return definition;
    }

    /**
     * Reads column 0 in displayed order, so sorting and filtering show up in the result; an empty
     * table gives "".
     */
    private static String names(JTable t) {
        StringBuffer sb = new StringBuffer();
        for (int r = 0; r < t.getRowCount(); r++)
            sb.append(t.getValueAt(r, 0)).append(' ');
        return sb.toString().trim();
    }

    private static Color background(JTable t, int row, int column) {
        // prepareRenderer applies the table's per-cell rendering, so the colour is the one
        // actually drawn, threshold included.
        Component c = t.prepareRenderer(t.getCellRenderer(row, column), row, column);
        return c.getBackground();
    }

    @Test
    public void showsFilteredRowsColoursThresholdCellsAndSortsOnHeadingClick() {
        CNPGlobalAppContext.setBrowserClient(false); // the evaluator's table is read from a file
        PBasedTable query = new PBasedTable();
        query.addColumn(column("NAME", 4));
        query.addColumn(column("CPU", 2));
        String[] names = { "web", "db", "app", "idle" };
        int[] cpu = { 95, 40, 70, 5 };
        for (int i = 0; i < names.length; i++) {
            PBasedArray row = new PBasedArray();
            row.add(names[i]);
            row.add(Long.valueOf(cpu[i]));
            query.add(row);
        }
        TableAdapter view = TableAdapter.make();
        PropertySet filters = new PropertySet();
        filters.putProperty("-4051", cpuAbove("10"));
        filters.putProperty("-4055", new ThresholdDefinition("T", cpuAbove("90"), Long.valueOf(90)));
        view.getState().putProperty("-4050", filters);
        // The filters are in the state before the model is set and the component refreshed, so the
        // first refresh already applies them.
        view.setModel(query);
        view.updateComponentFromModel();

        JTable table = view.getTableComponent();
        // The filter CPU > 10 drops idle (5), and web (95), db (40) and app (70) stay in query
        // order.
        assertEquals("web db app", names(table));
        assertEquals("CPU", table.getColumnModel().getColumn(1).getHeaderValue());
        Color critical = ThresholdMap.getThreshold(90).backgroundColor();
        // Only web's 95 is above 90, so its CPU cell alone takes the critical colour; its name
        // cell and db's CPU cell do not.
        assertEquals(critical, background(table, 0, 1));
        assertNotEquals(critical, background(table, 0, 0));
        assertNotEquals(critical, background(table, 1, 1));

        JTableHeader header = table.getTableHeader();
        // Aims the click at the middle of column 0's heading, 5 pixels down inside the header.
        int x = table.getColumnModel().getColumn(0).getWidth() / 2;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
        // The first click sorts NAME ascending, and web's CPU cell, now in row 2, keeps the
        // critical colour, so colouring follows the row.
        assertEquals("app db web", names(table));
        assertEquals(critical, background(table, 2, 1));
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
        // The second click gives descending order, which here matches the query order.
        assertEquals("web db app", names(table));
    }

    @Test
    public void rowPastedTwiceIsEditedApart() {
        PBasedTable query = new PBasedTable();
        query.addColumn(column("NAME", 4));
        PBasedArray row = new PBasedArray();
        row.add("web");
        query.add(row);
        TableAdapter view = TableAdapter.make();
        view.setModel(query);
        view.updateComponentFromModel();
        TableModelAdapter model = (TableModelAdapter) view.getTableComponent().getModel();
        // Sets the row that the copy action acts on.
        view.selectedRow = 0;
        ActionEvent click = new ActionEvent(view.getTableComponent(), ActionEvent.ACTION_PERFORMED, "");
        new ActionAdapter(view, 3006).actionPerformed(click); // copy row
        new ActionAdapter(view, 3007).actionPerformed(click); // paste row
        new ActionAdapter(view, 3007).actionPerformed(click);
        // Editing row 0 must not change row 1, so each pasted row is a separate object.
        model.setValueAt("db", 0, 0);
        assertEquals("db", model.getValueAt(0, 0));
        assertEquals("web", model.getValueAt(1, 0));
    }
}
