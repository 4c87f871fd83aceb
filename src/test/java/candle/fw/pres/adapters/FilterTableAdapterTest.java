/*
 * Checks that a view's filter grid is stored and applied. The test builds a three-row query with
 * NAME and CPU columns and an edit adapter without a component, whose definition holds a state set
 * under "-1029". It edits the grid built by `FilterTableAdapter`, unchecking the NAME column and
 * typing a CPU predicate. `updateStateFromComponent` writes the result under "-4050" of that
 * state. A fresh `TableAdapter` given that filter must then show only the matching rows and kept
 * columns.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.ExpressionPredicate;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The filter grid of a view's properties: built from the view's columns, a predicate typed into
 * a row and a column unchecked are written to the edit state, and the view then shows only the
 * rows and columns the filter keeps. candle/fw/vpevaluator.llrser must resolve from the working
 * directory.
 */
public class FilterTableAdapterTest {

    @Test
    public void editedFilterIsStoredAndAppliedToTheView() {
        CNPGlobalAppContext.setBrowserClient(false);
        PBasedTable query = new PBasedTable();
        query.addColumn(TableAdapterTest.column("NAME", 4));
        query.addColumn(TableAdapterTest.column("CPU", 2));
        // The rows are web 95, db 40 and app 70.
        String[] names = { "web", "db", "app" };
        int[] cpu = { 95, 40, 70 };
        for (int i = 0; i < names.length; i++) {
            PBasedArray row = new PBasedArray();
            row.add(names[i]);
            row.add(Long.valueOf(cpu[i]));
            query.add(row);
        }
        // The grid reads only the edit definition and model in this test, so the editor has no
        // component.
        EditAdapter editor = new EditAdapter() {
            public Object getComponent() {
                return null;
            }
        };
        PropertySet definition = new PropertySet();
        PropertySet state = new PropertySet();
        // The grid writes into the very `state` object held here, so the filter can be read back
        // from it directly after `updateStateFromComponent`.
        definition.putProperty("-1029", state);
        editor.setEditDef(definition);
        editor.setEditModel(query);

        FilterTableAdapter grid = (FilterTableAdapter) FilterTableAdapter.make();
        grid.setEditAdapter(editor);
        JTable table = (JTable) grid.getComponent();
        assertEquals(2, table.getColumnCount());
        // Row 0 holds a `FilterState` per column, checked by default, and the predicate rows
        // follow it.
        assertEquals(1 + FilterTableAdapter.INITIAL_ROW_COUNT, table.getRowCount());
        assertEquals(true, ((FilterState) table.getValueAt(0, 0)).isSelected());

        // Unchecks column 0, NAME, so only CPU stays in "-4057", the list of kept column names.
        table.setValueAt(new FilterState(false, true), 0, 0);
        // Row 1, column 1 receives the predicate CPU GT 50.
        table.setValueAt(new ExpressionPredicate("VALUE", "#CPU", "GT", "50", "AND"), 1, 1);
        grid.updateStateFromComponent();
        PBased filters = (PBased) state.getProperty("-4050");
        assertEquals("CPU", ((String[]) filters.getProperty("-4057"))[0]);
        assertEquals(1, ((String[]) filters.getProperty("-4057")).length);

        TableAdapter view = TableAdapter.make();
        view.getState().putProperty("-4050", filters);
        view.setModel(query);
        view.updateComponentFromModel();
        JTable shown = view.getTableComponent();
        // The trace: 95 > 50 is kept, 40 is dropped and 70 is kept. That leaves two rows in the
        // single CPU column, holding 95 and 70 in query order.
        assertEquals(1, shown.getColumnCount());
        assertEquals(2, shown.getRowCount());
        assertEquals(Long.valueOf(95), shown.getValueAt(0, 0));
        assertEquals(Long.valueOf(70), shown.getValueAt(1, 0));
    }
}
