package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ThresholdMap;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

/**
 * The Swing table model over a PBasedTable: one table row per row of the PBasedTable, one column
 * per column description. Columns of hidden attributes are left out unless all columns are made
 * visible. A row's "-1030" property holds its cell marks: an Array of Pair(column id,
 * Pair(Integer threshold severity, text)), as the threshold filter writes them and as editors
 * mark an invalid cell (severity 90).
 */
public class TableModelAdapter extends AbstractTableModel {

    private final PBasedTable table;
    private boolean editable = false;
    private boolean allAreVisible = false;

    /**
     * @param table the table shown
     */
    public TableModelAdapter(PBasedTable table) {
        this.table = table;
    }

    /** @return the table shown */
    public PBasedTable getTable() {
        return table;
    }

    /** @param editable true to let the user edit the cells */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @param all true to show the columns of hidden attributes too
     */
    public void setAllAreVisible(boolean all) {
        allAreVisible = all;
        fireTableStructureChanged();
    }

    /** @return the table positions of the columns shown */
    private Vector shownColumns() {
        Vector shown = new Vector();
        int count = table.getColumnCount();
        for (int i = 0; i < count; i++) {
            Object column = table.getColumn(i);
            if (allAreVisible || !(column instanceof Attribute) || ((Attribute) column).isVisible()) {
                shown.addElement(new Integer(i));
            }
        }
        return shown;
    }

    /**
     * @param column a column of this model
     * @return its position in the table
     */
    private int tableColumn(int column) {
        return ((Integer) shownColumns().elementAt(column)).intValue();
    }

    /** @return the column descriptions shown, in order */
    public Enumeration getColumnElements() {
        Vector columns = new Vector();
        for (Enumeration e = shownColumns().elements(); e.hasMoreElements();) {
            columns.addElement(table.getColumn(((Integer) e.nextElement()).intValue()));
        }
        return columns.elements();
    }

    /**
     * @param id a column id ("-1020")
     * @return the model index of the column with that id, or -1
     */
    public int getColumnIDIndex(Object id) {
        int i = 0;
        for (Enumeration e = getColumnElements(); e.hasMoreElements(); i++) {
            Object column = e.nextElement();
            if (id != null && column instanceof PBased && id.equals(((PBased) column).getProperty("-1020"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param column a model column index
     * @return the column's id ("-1020")
     */
    public Object getColumnId(int column) {
        Object description = table.getColumn(tableColumn(column));
        return description instanceof PBased ? ((PBased) description).getProperty("-1020") : description;
    }

    /**
     * @param row a row index
     * @return the row
     */
    public Sequence getRow(int row) {
        return table.getRow(row);
    }

    public int getRowCount() {
        return table.getRowCount();
    }

    public int getColumnCount() {
        return shownColumns().size();
    }

    /** The column's label ("-16009"), else its name ("-1022"), else its id. */
    public String getColumnName(int column) {
        return label(table.getColumn(tableColumn(column)));
    }

    /**
     * @param description a column description
     * @return its label ("-16009"), else its name ("-1022"), else its id ("-1020")
     */
    static String label(Object description) {
        if (!(description instanceof PBased)) {
            return String.valueOf(description);
        }
        PBased pb = (PBased) description;
        Object name = pb.getProperty("-16009");
        if (name == null) {
            name = pb.getProperty("-1022");
        }
        if (name == null) {
            name = pb.getProperty("-1020");
        }
        return String.valueOf(name);
    }

    public Object getValueAt(int row, int column) {
        return table.getCell(row, tableColumn(column));
    }

    public void setValueAt(Object value, int row, int column) {
        table.setCell(row, tableColumn(column), value);
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return editable;
    }

    /**
     * Marks a cell of a row: replaces the row's mark for the same column id.
     *
     * @param row the row index
     * @param mark Pair(column id, Pair(Integer severity, text))
     */
    public void setThresholdProperty(int row, Pair mark) {
        removeThresholdProperty(row, mark);
        Object r = table.getRow(row);
        if (r instanceof MutablePBased) {
            Array marks = (Array) ((MutablePBased) r).getProperty("-1030");
            if (marks == null) {
                marks = new Array();
                ((MutablePBased) r).putProperty("-1030", marks);
            }
            marks.add(mark);
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * Removes a row's marks for the column id of a mark.
     *
     * @param row the row index
     * @param mark Pair(column id, ...)
     */
    public void removeThresholdProperty(int row, Pair mark) {
        Object r = table.getRow(row);
        Array marks = r instanceof PBased ? (Array) ((PBased) r).getProperty("-1030") : null;
        for (int i = marks == null ? -1 : marks.size() - 1; i >= 0; i--) {
            if (((Pair) marks.at(i)).first.equals(mark.first)) {
                marks.remove(i);
            }
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * Removes all marks of a row.
     *
     * @param row the row index
     */
    public void removeThresholdProperty(int row) {
        Object r = table.getRow(row);
        if (r instanceof MutablePBased) {
            ((MutablePBased) r).removeProperty("-1030");
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * @param row a row index
     * @param column a model column index
     * @return the most severe threshold marking the cell, or null
     */
    Threshold getCellThreshold(int row, int column) {
        Object r = row < table.getRowCount() ? table.getRow(row) : null;
        Array marks = r instanceof PBased ? (Array) ((PBased) r).getProperty("-1030") : null;
        Object id = marks == null ? null : getColumnId(column);
        Threshold found = null;
        for (int i = 0; marks != null && i < marks.size(); i++) {
            Pair mark = (Pair) marks.at(i);
            if (String.valueOf(mark.first).equals(String.valueOf(id))) {
                Threshold t = ThresholdMap.getThreshold((Integer) ((Pair) mark.second).first);
                if (found == null || t.severityLevel().intValue() > found.severityLevel().intValue()) {
                    found = t;
                }
            }
        }
        return found;
    }

    /**
     * Replaces the attribute names that a predicate text uses by attribute references: a
     * "group.label" name of a valid attribute, or the bare label of one in the column's group,
     * becomes "#'id'". Names within quotes stay.
     *
     * @param column the column of the predicate
     * @param text the predicate text
     * @return the converted text
     */
    public String convertNameToIdInPredicate(PBased column, String text) {
        Object group = column == null ? null : column.getProperty("-16000");
        for (Enumeration e = BasicEditTableAdapter.getValidAttributes().columnElements(); text != null && e.hasMoreElements();) {
            PBased a = (PBased) e.nextElement();
            Object label = a.getProperty("-16009");
            if (label == null) {
                continue;
            }
            String id = Matcher.quoteReplacement("#'" + a.getProperty("-1020") + "'");
            text = replaceName(text, a.getProperty("-16000") + "." + label, id);
            if (group != null && group.equals(a.getProperty("-16000"))) {
                text = replaceName(text, label.toString(), id);
            }
        }
        return text;
    }

    private static String replaceName(String text, String name, String replacement) {
        Matcher m = Pattern.compile("('[^']*')|(?<![\\w#.'])" + Pattern.quote(name) + "(?![\\w.'])").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : replacement);
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
