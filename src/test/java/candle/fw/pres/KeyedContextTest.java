/*
 * Checks how KeyedContext.transformTable maps an inbound table onto the shown model, using a small
 * helper that builds single-row tables with jgl Arrays. One test has no key definition and checks
 * that columns are matched by id. The other sets a key column and checks that an inbound row
 * replaces the shown row with the same key.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Array;

import org.junit.Test;

/**
 * A keyed context turns the rows an event brings into rows of the table it shows, column by
 * column id, each row in the place of the row with its key.
 */
public class KeyedContextTest {

    @Test
    public void inboundRowsTakeTheColumnsOfTheModel() {
        KeyedContext context = new KeyedContext();
        // The model has no rows; only its columns A, B, C matter here.
        context.setModel(table(new String[] { "A", "B", "C" }, null));
        PBasedTable inbound = table(new String[] { "C", "A", "X" },
                                    new String[] { "c1", "a1", "x1" });

        // Trace: inbound columns C, A, X hold c1, a1, x1; the result takes the model's order, so A
        // gets a1, B stays null, C gets c1, and X is dropped.
        PBasedTable rows = context.transformTable(inbound, null, "", true);

        assertEquals(3, rows.getColumnCount());
        assertEquals(1, rows.getRowCount());
        assertEquals("a1", rows.getCell(0, 0));
        assertNull(rows.getCell(0, 1));
        assertEquals("c1", rows.getCell(0, 2));
        // With the last argument false, the same inbound table yields no rows.
        assertEquals(0, context.transformTable(inbound, null, "", false).getRowCount());
    }

    @Test
    public void inboundRowsReplaceTheRowsOfTheirKeyAndTheOthersStay() {
        KeyedContext context = new KeyedContext();
        // Setting the key definition to column K is what makes inbound rows replace shown rows
        // instead of simply mapping them.
        context.keyDefinition = new PBasedList();
        context.keyDefinition.add("K");
        PBasedTable shown = table(new String[] { "K", "V" }, new String[] { "k1", "a" });
        // A second row is added by taking row 0 of a throwaway table with the same columns.
        shown.addRow(table(new String[] { "K", "V" }, new String[] { "k2", "b" }).getRow(0));
        context.setModel(shown);
        PBasedTable inbound = table(new String[] { "V", "K" }, new String[] { "b2", "k2" });
        inbound.putProperty("-1021", "ISITSTSH");

        // Trace: the inbound row (V=b2, K=k2) is reordered to (k2, b2) and takes the place of (k2,
        // b); row (k1, a) stays at index 0.
        PBasedTable rows = context.transformTable(inbound, null, "", true);

        // The inbound table's property -1021 is carried over onto the result table.
        assertEquals("ISITSTSH", rows.getProperty("-1021"));
        assertEquals(2, rows.getRowCount());
        assertEquals("a", rows.getCell(0, 1));
        assertEquals("k2", rows.getCell(1, 0));
        assertEquals("b2", rows.getCell(1, 1));
        assertTrue(rows.getRow(1) instanceof PBasedArray);
    }

    /**
     * Builds a table named "t" of type "REPORT"; a null row leaves it empty, otherwise it gets
     * exactly one row in column order.
     */
    private static PBasedTable table(String[] columns, String[] row) {
        Array ids = new Array();
        for (int i = 0; i < columns.length; i++)
            ids.add(columns[i]);
        PBasedTable table = new PBasedTable("t", "REPORT", ids);
        if (row != null) {
            Array cells = new Array();
            for (int i = 0; i < row.length; i++)
                cells.add(row[i]);
            table.addRow(cells);
        }
        return table;
    }
}
