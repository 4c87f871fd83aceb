package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Array;

import org.junit.Test;

/**
 * A keyed context turns the rows an event brings into rows of the table it shows, column by
 * column id.
 */
public class KeyedContextTest {

    @Test
    public void inboundRowsTakeTheColumnsOfTheModel() {
        KeyedContext context = new KeyedContext();
        context.setModel(table(new String[] { "A", "B", "C" }, null));
        PBasedTable inbound = table(new String[] { "C", "A", "X" },
                                    new String[] { "c1", "a1", "x1" });

        PBasedTable rows = context.transformTable(inbound, null, "", true);

        assertEquals(3, rows.getColumnCount());
        assertEquals(1, rows.getRowCount());
        assertEquals("a1", rows.getCell(0, 0));
        assertNull(rows.getCell(0, 1));
        assertEquals("c1", rows.getCell(0, 2));
        assertEquals(0, context.transformTable(inbound, null, "", false).getRowCount());
    }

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
