/*
 * Builds a two-column table from a STATEEVENT mapped event whose data is a list of row arrays. It
 * reads the table back by row and column index, by column id, through a Row view and through an
 * iterator. A listener watches a column being removed and inserted again, and sort is checked in
 * both directions on a number column and a text column.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Vector;

import org.junit.Test;

/**
 * Tables built from mapped events, as the event observers build them: rows, cells, columns
 * by id, and columns moved with their cells.
 */
public class PBasedTableTest {

    private static PBasedModel column(String id) {
        // Both the model id and the -16009 property are set to id; locateColumn below finds
        // columns by this id.
        PBasedModel column = new PBasedModel(id, "Attribute", id);
        column.putProperty("-16009", id);
        return column;
    }

    private static PBasedTable eventTable() {
        MappedEvent event = new MappedEvent();
        event.type = "STATEEVENT";
        event.data = new Array();
        event.data.add(new Array(new Object[] { "cpu", new Integer(5) }));
        event.data.add(new Array(new Object[] { "disk", new Integer(2) }));
        PBasedTable table = new PBasedTable();
        Array columns = new Array();
        columns.add(column("SIT.NAME"));
        columns.add(column("SIT.SEVERITY"));
        table.setColumns(columns);
        // mapDataToTable adds one row per element of event.data, in order, under the columns set
        // just before.
        event.mapDataToTable(table);
        return table;
    }

    @Test
    public void mappedEventRowsAreReadByRowColumnAndId() {
        PBasedTable table = eventTable();
        assertEquals(2, table.getRowCount());
        assertEquals("disk", table.getCell(1, 0));
        // locateColumn returns a Pair whose second part is the column index (1 for the second
        // column), and null for an unknown id.
        assertEquals(new Integer(1), table.locateColumn("SIT.SEVERITY").second);
        assertNull(table.locateColumn("SIT.OTHER"));

        PBasedTable.Row row = new PBasedTable.Row(table, table.getRow(0));
        assertEquals(new Integer(5), row.getProperty("SIT.SEVERITY"));
        // The column holding Integer cells is reported as of type Number.
        assertEquals(Number.class, table.getType("SIT.SEVERITY"));
        // The iterator has advanced once, so it stands on row 1 and the name read is disk.
        assertEquals("disk", table.getValue("SIT.NAME", advanced(table), false));
    }

    private static PBasedContainer.Iterator advanced(PBasedTable table) {
        PBasedContainer.Iterator i = table.begin();
        i.advance();
        return i;
    }

    @Test
    public void columnsMoveWithTheirCells() {
        PBasedTable table = eventTable();
        final Vector removed = new Vector();
        table.addPBasedTableListener(new PBasedTable.Listener() {
            public void columnAdded(PBasedEvent e) {
            }
            public void columnRemoved(PBasedEvent e) {
                removed.addElement(((PBased) e.getProperty("-15000")).getProperty("-1020"));
            }
            public void cellReplaced(PBasedEvent e) {
            }
            public void elementAdded(PBasedEvent e) {
            }
            public void elementsAdded(PBasedEvent e) {
            }
            public void elementRemoved(PBasedEvent e) {
            }
            public void elementsRemoved(PBasedEvent e) {
            }
            public void elementReplaced(PBasedEvent e) {
            }
        });
        // The column model is the Pair's first part, and the same object is removed and then
        // inserted at index 0.
        Pair severity = table.locateColumn("SIT.SEVERITY");
        table.removeColumn(severity.first);
        table.insertColumn(0, severity.first);
        table.setCell(0, 0, new Integer(5));

        // The listener records only removals, so it heard exactly one columnRemoved, for
        // SIT.SEVERITY.
        assertEquals("[SIT.SEVERITY]", removed.toString());
        assertEquals(new Integer(0), table.locateColumn("SIT.SEVERITY").second);
        // After the move the name column is at index 1; row 0's new first cell was set to 5, and
        // row 1's first cell reads as an empty string.
        assertEquals("cpu", table.getCell(0, 1));
        assertEquals(new Integer(5), table.getCell(0, 0));
        assertEquals("", table.getCell(1, 0));
    }

    @Test
    public void rowsSortOnAColumn() {
        PBasedTable table = eventTable();
        // Ascending on severity puts disk (2) before cpu (5); descending on name also puts disk
        // first, since d sorts after c.
        table.sort("SIT.SEVERITY", PBasedSequence.ASCENDING);
        assertEquals("disk", table.getCell(0, 0));
        table.sort("SIT.NAME", PBasedSequence.DESCENDING);
        assertEquals("disk", table.getCell(0, 0));
        assertEquals("cpu", table.getCell(1, 0));
    }
}
