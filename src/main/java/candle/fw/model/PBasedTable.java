package candle.fw.model;

import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * A table: a sequence of rows, each row a Sequence of cells (an Array or a PBasedArray), and a
 * sequence of column descriptions (Attributes or other PBased objects) identified by their
 * "-1020" id. Adding, inserting or removing a column also adds, inserts or removes its cell in
 * every row. As a NamedValueContainer, a table gives the cells of a row by column id.
 */
public class PBasedTable extends PBasedSequence {

    private static final long serialVersionUID = 262144L;

    /**
     * Receives the changes of a table.
     */
    public interface Listener extends EventListener {

        /** @param event a column was added; "-15000" holds the column */
        void columnAdded(PBasedEvent event);

        /** @param event a column was removed; "-15000" holds the column */
        void columnRemoved(PBasedEvent event);

        /** @param event a cell got a new value; "-15040" holds the value */
        void cellReplaced(PBasedEvent event);

        /** @param event a row was added; "-15000" holds the row */
        void elementAdded(PBasedEvent event);

        /** @param event rows were added */
        void elementsAdded(PBasedEvent event);

        /** @param event a row was removed; "-15000" holds the row */
        void elementRemoved(PBasedEvent event);

        /** @param event rows were removed */
        void elementsRemoved(PBasedEvent event);

        /** @param event a row was replaced; "-15000" holds the new row */
        void elementReplaced(PBasedEvent event);
    }

    /**
     * One row of a table seen as a property set: each column id names the cell of the row; the
     * row's own properties (for a PBased row) come after them.
     */
    public static class Row implements PBased, Typed, Serializable {

        private static final long serialVersionUID = 262144L;

        private PBasedTable table;
        private Object row;

        /**
         * @param table the table holding the row
         * @param row the row, a Sequence of cells
         */
        public Row(PBasedTable table, Object row) {
            if (table == null || row == null) {
                throw new NullPointerException();
            }
            this.table = table;
            this.row = row;
        }

        /** @return the table */
        public PBasedTable getTable() {
            return table;
        }

        /** @return the row */
        public Object getRow() {
            return row;
        }

        public Object getProperty(String name) {
            int column = table.columnIndex(name);
            if (column >= 0 && row instanceof Sequence) {
                return cell((Sequence) row, column);
            }
            return row instanceof PBased ? ((PBased) row).getProperty(name) : null;
        }

        public Object getProperty(String name, boolean affinity) {
            return getProperty(name);
        }

        public Object getProperty(String name, Object defaultValue) {
            Object value = getProperty(name);
            return value == null ? defaultValue : value;
        }

        public Object getProperty(String name, Object defaultValue, boolean affinity) {
            return getProperty(name, defaultValue);
        }

        public PropertyElement getPropertyElement(String name) {
            return getPropertySet().getPropertyElement(name);
        }

        public int propertyCount() {
            return getPropertySet().propertyCount();
        }

        public boolean containsProperty(String name) {
            return getPropertySet().containsProperty(name);
        }

        public Enumeration propertyNames() {
            return getPropertySet().propertyNames();
        }

        public Enumeration propertyElements() {
            return getPropertySet().propertyElements();
        }

        /**
         * @return a new property set of the cells by column id, then the row's own properties
         */
        public PBased getProperties() {
            return getPropertySet();
        }

        public PBased getOverridingProperties() {
            return null;
        }

        /**
         * @return the type of a typed row, else null
         */
        public String getType() {
            return row instanceof Typed ? ((Typed) row).getType() : null;
        }

        private PropertySet getPropertySet() {
            PropertySet set = new PropertySet();
            int count = table.getColumnCount();
            for (int i = 0; i < count && row instanceof Sequence; i++) {
                set.putProperty(columnId(table.getColumn(i)), cell((Sequence) row, i));
            }
            if (row instanceof PBased) {
                set.addProperties((PBased) row);
            }
            return set;
        }

        /**
         * Two rows are equal when they are the same row of the same table.
         */
        public boolean equals(Object obj) {
            return obj instanceof Row && ((Row) obj).table == table && ((Row) obj).row == row;
        }

        public int hashCode() {
            return System.identityHashCode(row);
        }

        public String toString() {
            return row.toString();
        }
    }

    private Sequence columns;
    private transient Vector tableListeners;

    /**
     * Constructs an empty table without columns.
     */
    public PBasedTable() {
        setContainer(new Array());
    }

    /**
     * Constructs an empty table.
     *
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     * @param columns the column descriptions, may be null
     */
    public PBasedTable(Object id, String type, Sequence columns) {
        super(id, type);
        setContainer(new Array());
        setColumns(columns);
    }

    /**
     * Constructs a table whose rows are kept in a given container.
     *
     * @param id the id ("-1020")
     * @param type the object type ("-1021")
     * @param columns the column descriptions, may be null
     * @param rows the container of the rows (an Array or a DList)
     */
    public PBasedTable(Object id, String type, Sequence columns, Sequence rows) {
        super(id, type);
        setContainer(rows);
        setColumns(columns);
    }

    /**
     * Copy constructor; the copy is deep.
     *
     * @param source the table to copy
     */
    public PBasedTable(PBasedTable source) {
        copy(source, true);
    }

    /**
     * Copy constructor.
     *
     * @param source the table to copy
     * @param deep true to copy the rows and cells, false to share the rows
     */
    public PBasedTable(PBasedTable source, boolean deep) {
        copy(source, deep);
    }

    //----------
    // Columns

    /**
     * @return the column descriptions, or null when the table has none
     */
    public Sequence getColumns() {
        return columns;
    }

    /**
     * Replaces the column descriptions; the rows are not changed.
     *
     * @param columns the column descriptions (copied), or null for none
     */
    public void setColumns(Sequence columns) {
        if (columns == null) {
            this.columns = null;
        } else {
            Array copy = new Array();
            for (Enumeration e = columns.elements(); e.hasMoreElements(); ) {
                copy.pushBack(e.nextElement());
            }
            this.columns = copy;
        }
    }

    /** @return the number of columns */
    public int getColumnCount() {
        return columns == null ? 0 : columns.size();
    }

    /**
     * @param index the column index
     * @return the column description
     */
    public Object getColumn(int index) {
        return columns.at(index);
    }

    /** @return the column descriptions */
    public Enumeration columnElements() {
        return columns == null ? new Vector().elements() : columns.elements();
    }

    /**
     * Finds a column by its id (the "-1020" property of its description) or by the
     * description itself.
     *
     * @param id the column id
     * @return the pair (column description, Integer index), or null
     */
    public Pair locateColumn(Object id) {
        int index = columnIndex(id);
        return index < 0 ? null : new Pair(getColumn(index), new Integer(index));
    }

    int columnIndex(Object id) {
        int count = getColumnCount();
        for (int i = 0; i < count && id != null; i++) {
            Object column = getColumn(i);
            if (column.equals(id) || columnId(column).equals(id.toString())) {
                return i;
            }
        }
        return -1;
    }

    static String columnId(Object column) {
        Object id = column instanceof PBased ? ((PBased) column).getProperty("-1020") : column;
        return String.valueOf(id);
    }

    /**
     * Appends a column; every row gets an empty (null) cell for it.
     *
     * @param column the column description
     */
    public void addColumn(Object column) {
        insertColumn(getColumnCount(), column);
    }

    /**
     * Inserts a column; every row gets an empty cell ("") at that position, as the edit grids
     * read the cells of a new column.
     *
     * @param index the position of the new column
     * @param column the column description
     */
    public void insertColumn(int index, Object column) {
        if (column == null) {
            throw new NullPointerException();
        }
        if (columns == null) {
            columns = new Array();
        }
        insertCell(columns, index, column);
        int rows = size();
        for (int r = 0; r < rows; r++) {
            Object row = at(r);
            if (row instanceof Sequence && ((Sequence) row).size() >= index) {
                insertCell((Sequence) row, index, "");
            }
        }
        fireTableEvent("columnAdded", new Integer(index), column);
    }

    /**
     * Removes a column and its cell in every row.
     *
     * @param column the column description or its id
     * @return true when the column was found
     */
    public boolean removeColumn(Object column) {
        return removeColumn(columnIndex(column));
    }

    /**
     * Removes the column at a position and its cell in every row: of columns that hold the same
     * description, the one at that position.
     *
     * @param index the column index
     * @return true when the table has such a column
     */
    public boolean removeColumn(int index) {
        if (index < 0 || index >= getColumnCount()) {
            return false;
        }
        Object removed = removeCell(columns, index);
        int rows = size();
        for (int r = 0; r < rows; r++) {
            Object row = at(r);
            if (row instanceof Sequence && ((Sequence) row).size() > index) {
                removeCell((Sequence) row, index);
            }
        }
        fireTableEvent("columnRemoved", new Integer(index), removed);
        return true;
    }

    /**
     * @param column the column index
     * @return the cells of that column, one per row
     */
    public Enumeration columnCells(int column) {
        Vector cells = new Vector();
        int rows = size();
        for (int r = 0; r < rows; r++) {
            cells.addElement(getCell(r, column));
        }
        return cells.elements();
    }

    //----------
    // Rows and cells

    /** @return the number of rows */
    public int getRowCount() {
        return size();
    }

    /**
     * @param index the row index
     * @return the row
     */
    public Sequence getRow(int index) {
        return (Sequence) at(index);
    }

    /**
     * Appends a row.
     *
     * @param row the row
     */
    public void addRow(Sequence row) {
        add(row);
    }

    /**
     * Appends a row.
     *
     * @param row the row, a Sequence of cells
     * @return this table
     */
    public Object add(Object row) {
        super.add(row);
        fireTableEvent("elementAdded", new Integer(size() - 1), row);
        return this;
    }

    /**
     * Makes room for a number of rows.
     *
     * @param rows the number of rows expected
     */
    public void ensureRowCapacity(int rows) {
        if (getContainer() instanceof Array) {
            ((Array) getContainer()).ensureCapacity(rows);
        }
    }

    /**
     * @param row the row index
     * @param column the column index
     * @return the cell, or null when the row is shorter
     */
    public Object getCell(int row, int column) {
        return cell(getRow(row), column);
    }

    /**
     * Sets a cell; a shorter row is first filled with empty cells.
     *
     * @param row the row index
     * @param column the column index
     * @param value the new value
     */
    public void setCell(int row, int column, Object value) {
        Sequence cells = getRow(row);
        while (cells.size() <= column) {
            cells.pushBack(null);
        }
        cells.put(column, value);
        fireTableEvent("cellReplaced", value, new Pair(new Integer(row), new Integer(column)));
    }

    private static Object cell(Sequence row, int column) {
        return column < row.size() ? row.at(column) : null;
    }

    private static void insertCell(Sequence row, int index, Object value) {
        row.pushBack(value);
        for (int i = row.size() - 1; i > index; i--) {
            row.put(i, row.at(i - 1));
        }
        row.put(index, value);
    }

    private static Object removeCell(Sequence row, int index) {
        Object removed = row.at(index);
        int last = row.size() - 1;
        for (int i = index; i < last; i++) {
            row.put(i, row.at(i + 1));
        }
        row.popBack();
        return removed;
    }

    /**
     * Returns the cell of a column in the row at an iterator position; for a column that does
     * not exist, the property of that name of a PBased row.
     */
    public Object getValue(String column, ForwardIterator iterator, boolean strictProperties) {
        return new Row(this, iterator.get()).getProperty(column);
    }

    /**
     * Sets the cell of a column in the row at an iterator position.
     *
     * @return the previous value, or null when the column does not exist
     */
    public Object putValue(String column, Object value, ForwardIterator iterator) {
        int index = columnIndex(column);
        Object row = iterator.get();
        if (index < 0 || !(row instanceof Sequence)) {
            return null;
        }
        Object old = cell((Sequence) row, index);
        while (((Sequence) row).size() <= index) {
            ((Sequence) row).pushBack(null);
        }
        ((Sequence) row).put(index, value);
        return old;
    }

    /**
     * Returns the type of the values of a column: Number, Date or String, from its first cell
     * with a value (String when it has none).
     *
     * @param column the column id
     * @return the type, or null when the table has no such column
     */
    public Class getType(String column) {
        int index = columnIndex(column);
        if (index < 0) {
            return null;
        }
        for (Enumeration e = columnCells(index); e.hasMoreElements(); ) {
            Object value = e.nextElement();
            if (value != null) {
                return valueType(value);
            }
        }
        return String.class;
    }

    /**
     * Rows are sorted on the cell of the column id (a column id or an Integer index).
     */
    protected Object sortKey(Object row, Object id) {
        int index = id instanceof Number ? ((Number) id).intValue() : columnIndex(id);
        if (index >= 0 && row instanceof Sequence) {
            return cell((Sequence) row, index);
        }
        return super.sortKey(row, id);
    }

    //----------
    // Listeners

    /** @param listener the listener told of column, cell and row changes */
    public synchronized void addPBasedTableListener(Listener listener) {
        if (tableListeners == null) {
            tableListeners = new Vector();
        }
        if (!tableListeners.contains(listener)) {
            tableListeners.addElement(listener);
        }
    }

    /** @param listener the listener to remove */
    public synchronized void removePBasedTableListener(Listener listener) {
        if (tableListeners != null) {
            tableListeners.removeElement(listener);
        }
    }

    private void fireTableEvent(String kind, Object value, Object element) {
        Object[] registered;
        synchronized (this) {
            if (tableListeners == null || tableListeners.isEmpty()) {
                return;
            }
            registered = tableListeners.toArray();
        }
        PBasedEvent event = new PBasedEvent(this, kind, value, element);
        for (int i = 0; i < registered.length; i++) {
            Listener l = (Listener) registered[i];
            if (kind.equals("columnAdded")) {
                l.columnAdded(event);
            } else if (kind.equals("columnRemoved")) {
                l.columnRemoved(event);
            } else if (kind.equals("cellReplaced")) {
                l.cellReplaced(event);
            } else {
                l.elementAdded(event);
            }
        }
    }

    //----------
    // Copies

    /**
     * Copies the properties, the rows and the column descriptions of another table.
     */
    public void copy(PBasedContainer source, boolean deep) {
        super.copy(source, deep);
        if (source instanceof PBasedTable) {
            setColumns(((PBasedTable) source).columns);
        }
    }

    public Object cloneShallow() throws CloneNotSupportedException {
        return new PBasedTable(this, false);
    }

    public Object cloneDeep() throws CloneNotSupportedException {
        return new PBasedTable(this, true);
    }

    /**
     * @param deep true to copy the rows and cells, false to share the rows
     * @return a copy of this table
     */
    public Object cloneDeep(boolean deep) {
        return new PBasedTable(this, deep);
    }
}
