package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Pair;

import java.util.Enumeration;

/**
 * The grid of a view's filter: row 0 holds a check box per column (is the column shown), each
 * further row one alternative of the filter, its cells the predicates on their columns that
 * must all hold. The grid is built from the edit model's columns and the filter ("-4051") and
 * shown columns ("-4057") of the edit state's "-4050"; BasicEditTableAdapter writes them back.
 */
public class FilterTableAdapter extends BasicEditTableAdapter {

    /** Number of filter rows of a new grid; one empty row always follows the filter's rows. */
    static final int INITIAL_ROW_COUNT = 3;

    /** @return a new filter grid */
    public static TableAdapter make() {
        return new FilterTableAdapter();
    }

    /**
     * An empty filter grid.
     */
    public FilterTableAdapter() {
        setIsFilter(true);
    }

    /**
     * A null adapter detaches. Otherwise the grid is built anew from the editor's model and state.
     */
    public void setEditAdapter(EditAdapter editor) {
        if (editor == null) {
            removeEditAdapter();
            return;
        }
        super.setEditAdapter(editor);
        if (!(editor.getEditModel() instanceof PBasedTable)) {
            return;
        }
        MutablePBased state = editor.getEditState();
        PBased filterSet = state == null ? null : (PBased) state.getProperty("-4050");
        ExpressionDefinition filter = filterSet == null ? null : (ExpressionDefinition) filterSet.getProperty("-4051");
        PBasedTable grid = new PBasedTable();
        for (Enumeration e = ((PBasedTable) editor.getEditModel()).columnElements(); e.hasMoreElements();) {
            grid.addColumn(e.nextElement());
        }
        addRows(grid, INITIAL_ROW_COUNT);
        int row = 0;
        for (Enumeration lists = filter == null ? null : filter.elements(); lists != null && lists.hasMoreElements(); row++) {
            if (row + 1 >= grid.getRowCount()) {
                addRows(grid, 1);
            }
            for (Enumeration preds = ((ExpressionList) lists.nextElement()).elements(); preds.hasMoreElements();) {
                ExpressionPredicate ep = (ExpressionPredicate) preds.nextElement();
                Pair column = grid.locateColumn(ep.id());
                if (column != null) {
                    grid.setCell(row, ((Number) column.second).intValue(), ep);
                }
            }
        }
        addVisabilityRow(grid, state == null ? new PropertySet() : state);
        setModel(grid);
        updateComponentFromModel(grid);
        render();
    }
}
