package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResourceGroup;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table view: a JTable in a scroll pane over the adapter's PBasedTable model, one row per row
 * of the model and one column per column description, each cell drawn by a
 * PredicateCellRenderer (threshold marks coloured when the view is threshold aware).
 * <p>
 * The rows are shown in the order of the view's sort setting ("-4058" of the state's "-4050":
 * active, column name, ascending), which a click on a column header of a sortable view sets,
 * then cut to the row limit ("-4059": active, first, count); rows that the view hides are left
 * out. A row header beside the rows shows an icon and a tip per row, and holds the columns
 * locked out of horizontal scrolling. An editable view's popup
 * menu inserts, deletes, clears, copies and pastes rows and cells; that of a predicate grid also
 * adds attribute columns (at the end, or before the column clicked) and deletes a column. A view
 * in a workspace pages its query's results and offers the history query through a RequestHelper.
 */
public class TableAdapter extends PresentationAdapter {

    /** Clipboard flavor of a copied cell. */
    public static final DataFlavor CELL_DATA = new DataFlavor(Object.class, "Table cell");
    /** Clipboard flavor of a copied row (a PBasedArray). */
    public static final DataFlavor ROW_DATA = new DataFlavor(PBasedArray.class, "Table row");

    private static final int INSERT_ROW = 3001, DELETE_ROW = 3002, CLEAR_CELL = 3003,
            COPY_CELL = 3004, PASTE_CELL = 3005, COPY_ROW = 3006, PASTE_ROW = 3007,
            ADD_COLUMN = 3008, INSERT_COLUMN = 3009, DELETE_COLUMN = 3010;
    private static final String ICON = "ICON", TIP = "TIP", ENABLED = "ENABLED";

    /** The clipboard shared by the table views: the data and its flavor. */
    private static Object clipData;
    private static DataFlavor clipFlavor;

    /** View row and column where the last popup menu was asked for, -1 for none. */
    protected int selectedRow = -1;
    protected int selectedColumn = -1;
    /** Listener shared by the columns whose width changes relayout the table. */
    protected ColumnSizeListener columnChange;

    private final JTable table;
    private final JScrollPane scrollPane;
    private final RowHeader rowHeader;
    private final Vector rowInfo = new Vector();
    private final Vector selectionListeners = new Vector();
    private JTable lockedTable;
    private JScrollPane rowHeaderPane;
    private boolean rowHeaderOn;
    private boolean iconsShown;
    private boolean editable;
    private boolean sortable = true;
    private boolean sortPersisted = true;
    private boolean columnLockingSupported = true;
    private Array localSort;
    private PBasedModel shownSource;
    private RequestHelper requestHelper;

    /**
     * Shared by the columns of a table: a width change lays the table out anew.
     */
    public static class ColumnSizeListener implements PropertyChangeListener {
        private final JTable table;

        /** @param table the table of the columns */
        public ColumnSizeListener(JTable table) {
            this.table = table;
        }

        public void propertyChange(PropertyChangeEvent e) {
            if ("width".equals(e.getPropertyName()) || "preferredWidth".equals(e.getPropertyName())) {
                table.getTableHeader().resizeAndRepaint();
                table.revalidate();
            }
        }
    }

    /** The row header: one cell per table row, showing the row's icon and tip. */
    private class RowHeader extends JList {
        RowHeader() {
            setModel(new AbstractListModel() {
                public int getSize() {
                    return table.getRowCount();
                }

                public Object getElementAt(int i) {
                    return new Integer(i);
                }
            });
            setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                    super.getListCellRendererComponent(l, "", i, false, false);
                    setIcon((Icon) info(i).get(ICON));
                    setEnabled(!Boolean.FALSE.equals(info(i).get(ENABLED)));
                    setHorizontalAlignment(SwingConstants.CENTER);
                    return this;
                }
            });
            setFixedCellWidth(20);
            setBackground(table.getTableHeader().getBackground());
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public String getToolTipText(MouseEvent e) {
            int row = locationToIndex(e.getPoint());
            return row < 0 ? null : (String) info(row).get(TIP);
        }
    }

    /** @return a new table view */
    public static TableAdapter make() {
        return new TableAdapter();
    }

    /**
     * An empty table view.
     */
    public TableAdapter() {
        table = new JTable();
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setModel(new TableModelAdapter(new PBasedTable()));
        table.putClientProperty(PredicateCellRenderer.THRESHOLD_AWARE, Boolean.TRUE);
        scrollPane = new JScrollPane(table);
        rowHeaderPane = scrollPane;
        rowHeader = new RowHeader();
        rowHeader.setFixedCellHeight(table.getRowHeight());
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                clearLockedTable();
                rowHeader.setModel(rowHeader.getModel());
            }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = table.getTableHeader().columnAtPoint(e.getPoint());
                if (column < 0 || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                if (sortable) {
                    sortOn(table.getColumnModel().getColumn(column).getModelIndex());
                } else if (table.getColumnSelectionAllowed()) {
                    table.clearSelection();
                    setColumnSelection(column, true);
                    fireSelection(TableSelectionEvent.COLUMN, column);
                }
            }
        });
        rowHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowHeader.locationToIndex(e.getPoint());
                if (row >= 0 && SwingUtilities.isLeftMouseButton(e)) {
                    table.setRowSelectionInterval(row, row);
                    fireSelection(TableSelectionEvent.ROW, row);
                }
            }
        });
    }

    //-- components -------------------------------------------------------

    /** @return true: a table's rows can be exported to disk */
    public boolean isExportable() {
        return true;
    }

    /** @return the main JTable */
    public Object getComponent() {
        return table;
    }

    /** @return the scroll pane around the table */
    public Object getLayoutComponent() {
        return scrollPane;
    }

    /** @return the main JTable */
    public JTable getTableComponent() {
        return table;
    }

    /** @return the table of the columns that scroll */
    public JTable getMainTable() {
        return table;
    }

    /** @return the table of the locked columns, or null when none is locked */
    public JTable getLockedTable() {
        return lockedTable;
    }

    /** @return the view's own scroll pane */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    //-- settings ---------------------------------------------------------

    /** @param editable true to let the user edit the cells */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (table.getModel() instanceof TableModelAdapter) {
            ((TableModelAdapter) table.getModel()).setEditable(editable);
        }
    }

    /** @param sortable true to sort the rows on a click on a column header */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /** @param persisted true to keep the sort setting in the view's state, false to keep it here */
    public void sortCanBePersisted(boolean persisted) {
        sortPersisted = persisted;
    }

    /** @param supported whether the user is offered the locking of columns */
    public void setColumnLockingSupported(boolean supported) {
        columnLockingSupported = supported;
    }

    /** @param allowed true to let the user drag columns into another order */
    public void setReorderingAllowed(boolean allowed) {
        table.getTableHeader().setReorderingAllowed(allowed);
    }

    /** @param allowed true to let columns be selected */
    public void setColumnSelectionAllowed(boolean allowed) {
        table.setColumnSelectionAllowed(allowed);
    }

    /** @param allowed true to let rows be selected */
    public void setRowSelectionAllowed(boolean allowed) {
        table.setRowSelectionAllowed(allowed);
    }

    /** @param aware true to colour the cells that the rows' threshold marks name */
    public void setThresholdAware(boolean aware) {
        table.putClientProperty(PredicateCellRenderer.THRESHOLD_AWARE, Boolean.valueOf(aware));
    }

    /** @param enabled false to draw no cursor on the focused cell */
    public void setRowCursorFeature(boolean enabled) {
        table.putClientProperty(PredicateCellRenderer.ROW_CURSOR, Boolean.valueOf(enabled));
    }

    //-- model ------------------------------------------------------------

    /**
     * Shows a table: its rows that this view does not hide, sorted by the sort setting, its
     * columns laid out anew.
     */
    public void updateComponentFromModel(PBasedModel model) {
        if (!(model instanceof PBasedTable)) {
            return;
        }
        shownSource = model;
        PBasedTable source = (PBasedTable) model;
        PBasedTable shown = new PBasedTable(source, false);
        for (int i = shown.getRowCount() - 1; i >= 0; i--) {
            if (shown.at(i) instanceof PBased && isRowHidden((PBased) shown.at(i))) {
                shown.remove(i, i, shown.at(i));
            }
        }
        Array sort = getSortSetting();
        int column = sort == null || !Boolean.TRUE.equals(sort.at(0)) ? -1 : columnNamed(shown, (String) sort.at(1));
        if (column >= 0) {
            shown.sort(new Integer(column), Boolean.FALSE.equals(sort.at(2)) ? PBasedSequence.DESCENDING : PBasedSequence.ASCENDING);
        }
        Object limits = getFilterSetting("-4059");
        if (limits instanceof Array && ((Array) limits).size() >= 3 && Boolean.TRUE.equals(((Array) limits).at(0))) {
            boolean first = Boolean.TRUE.equals(((Array) limits).at(1));
            for (int i = shown.getRowCount() - ((Number) ((Array) limits).at(2)).intValue(); i > 0; i--) {
                int row = first ? shown.getRowCount() - 1 : 0;
                shown.remove(row, row, shown.at(row));
            }
        }
        stopCellEditing();
        TableModelAdapter tma = new TableModelAdapter(shown);
        tma.setEditable(editable);
        table.setModel(tma);
        TableColumnModel tcm = table.getColumnModel();
        while (tcm.getColumnCount() > 0) {
            tcm.removeColumn(tcm.getColumn(0));
        }
        int j = 0;
        for (Enumeration e = tma.getColumnElements(); e.hasMoreElements(); j++) {
            TableColumn tc = new TableColumn(j);
            tcm.addColumn(tc);
            columnAdded(table, j, tc, (PBased) e.nextElement());
        }
        resizeColumns(table, 0, -1, 0, -1);
        installRowHeader();
        if (getContext() != null) {
            helper().updateComponentFromModel(source);
        }
        render();
    }

    /** Shows the last model again, with the current sort and hidden rows. */
    private void reshow() {
        if (shownSource != null) {
            updateComponentFromModel(shownSource);
        }
    }

    /**
     * @param row a row of the model
     * @return true when this view leaves the row out
     */
    public boolean isRowHidden(PBased row) {
        return false;
    }

    /**
     * Hides a row of the model in this view: the view is listed in its "-13028".
     */
    public void hideObject(Object row) {
        if (row instanceof MutablePBased) {
            PBasedList hiders = (PBasedList) ((MutablePBased) row).getProperty("-13028");
            if (hiders == null) {
                hiders = new PBasedList();
                ((MutablePBased) row).putProperty("-13028", hiders);
            }
            hiders.add(this);
            reshow();
        }
    }

    /**
     * Removes a row of the table shown.
     *
     * @param index the row
     */
    public void removeRowAtIndex(int index) {
        PBasedTable shown = ((TableModelAdapter) table.getModel()).getTable();
        if (index >= 0 && index < shown.getRowCount()) {
            shown.remove(index, index, shown.at(index));
            if (index < rowInfo.size()) {
                rowInfo.removeElementAt(index);
            }
            ((TableModelAdapter) table.getModel()).fireTableRowsDeleted(index, index);
            repaintTable();
        }
    }

    //-- sorting ----------------------------------------------------------

    /**
     * @return the sort setting [active, column name, ascending]: of the last header click where
     *         that is not kept in the state, else of the state (set there too by the view's sort
     *         properties); or null
     */
    private Array getSortSetting() {
        if (!sortPersisted && localSort != null) {
            return localSort;
        }
        Object setting = getFilterSetting("-4058");
        return setting instanceof Array && ((Array) setting).size() >= 3 ? (Array) setting : null;
    }

    /** @return a setting of the state's filters ("-4050"): the sort "-4058", the row limit "-4059" */
    private Object getFilterSetting(String key) {
        PBased filters = getState() == null ? null : (PBased) getState().getProperty("-4050");
        return filters == null ? null : filters.getProperty(key);
    }

    /** Sorts on a column: a second click on the sort column turns the order round. */
    private void sortOn(int modelColumn) {
        PBasedTable shown = ((TableModelAdapter) table.getModel()).getTable();
        Object description = shown.getColumn(modelColumn);
        Object name = description instanceof PBased ? ((PBased) description).getProperty("-1022") : null;
        name = name == null ? TableModelAdapter.label(description) : name;
        Array old = getSortSetting();
        boolean ascending = old == null || !Boolean.TRUE.equals(old.at(0)) || !name.equals(old.at(1))
            || !Boolean.TRUE.equals(old.at(2));
        Array setting = new Array();
        setting.add(Boolean.TRUE);
        setting.add(name.toString());
        setting.add(Boolean.valueOf(ascending));
        if (!sortPersisted) {
            localSort = setting;
        } else if (getState() != null) {
            MutablePBased filters = (MutablePBased) getState().getProperty("-4050");
            if (filters == null) {
                filters = new PropertySet();
                getState().putProperty("-4050", filters);
            }
            filters.putProperty("-4058", setting);
        }
        reshow();
    }

    /** @return the position of the column whose name ("-1022") or label is the given name, or -1 */
    private static int columnNamed(PBasedTable t, String name) {
        for (int i = 0; i < t.getColumnCount(); i++) {
            Object c = t.getColumn(i);
            if (name.equals(c instanceof PBased ? ((PBased) c).getProperty("-1022") : null) || name.equals(TableModelAdapter.label(c))) {
                return i;
            }
        }
        return -1;
    }

    //-- columns ----------------------------------------------------------

    /**
     * Prepares a column added to the table: its heading and its renderer.
     *
     * @param jt the table
     * @param index the column's model index
     * @param tc the column
     * @param column its description
     */
    protected void columnAdded(JTable jt, int index, TableColumn tc, PBased column) {
        PredicateCellRenderer renderer = new PredicateCellRenderer(jt);
        if (column instanceof Attribute) {
            renderer.setFormatter((Attribute) column);
        }
        renderer.setHorizontalAlignment(adjustColumnHeading(jt, tc, column));
        tc.setCellRenderer(renderer);
    }

    /**
     * Sets a column's identifier (the column id "-1020") and heading (its label).
     *
     * @return the alignment of the column's values: right for numbers, else left
     */
    protected int adjustColumnHeading(JTable jt, TableColumn tc, PBased column) {
        tc.setIdentifier(column.getProperty("-1020"));
        tc.setHeaderValue(TableModelAdapter.label(column));
        Object type = column.getProperty("-16005");
        return type instanceof Number && ((Number) type).intValue() == 2 ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }

    /** @return true when the columns may carry column functions, shown in their headings */
    public boolean supportsColumnFunctions() {
        return false;
    }

    /**
     * @param colName a column id
     * @return the image shown in the column's heading, or null
     */
    public Image getHeaderGlyph(String colName) {
        return null;
    }

    /**
     * Shows the glyph of a column's function in its heading.
     *
     * @param jt the table
     * @param index the column's view index
     */
    public void adornColumnHeader(JTable jt, int index) {
        final TableColumn tc = jt.getColumnModel().getColumn(index);
        tc.setHeaderRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                    boolean focus, int row, int column) {
                Component c = t.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(t, value, selected, focus, row, column);
                Image glyph = getHeaderGlyph(String.valueOf(tc.getIdentifier()));
                if (c instanceof JLabel && glyph != null) {
                    ((JLabel) c).setIcon(new ImageIcon(glyph));
                }
                return c;
            }
        });
    }

    /** Adorns every column heading, when the columns may carry column functions. */
    public void doColumnHeaderAdornment() {
        for (int i = 0; supportsColumnFunctions() && i < table.getColumnCount(); i++) {
            adornColumnHeader(table, i);
        }
    }

    /**
     * Sizes columns of the main table to their headings and contents.
     */
    public void resizeColumns(int firstColumn, int lastColumn, int firstRow, int lastRow) {
        resizeColumns(table, firstColumn, lastColumn, firstRow, lastRow);
    }

    /**
     * Sizes columns of a table to their headings and the cells of some rows.
     *
     * @param jt the table
     * @param firstColumn the first view column
     * @param lastColumn the last view column, -1 for the last of the table
     * @param firstRow the first row
     * @param lastRow the last row, -1 for the last of the table
     */
    public void resizeColumns(JTable jt, int firstColumn, int lastColumn, int firstRow, int lastRow) {
        int columns = lastColumn < 0 ? jt.getColumnCount() - 1 : Math.min(lastColumn, jt.getColumnCount() - 1);
        int rows = lastRow < 0 ? jt.getRowCount() - 1 : Math.min(lastRow, jt.getRowCount() - 1);
        for (int c = Math.max(firstColumn, 0); c <= columns; c++) {
            TableColumn tc = jt.getColumnModel().getColumn(c);
            TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer() : jt.getTableHeader().getDefaultRenderer();
            int width = hr.getTableCellRendererComponent(jt, tc.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            for (int r = Math.max(firstRow, 0); r <= rows; r++) {
                width = Math.max(width, jt.prepareRenderer(jt.getCellRenderer(r, c), r, c).getPreferredSize().width);
            }
            tc.setPreferredWidth(width + 2 * jt.getIntercellSpacing().width + 4);
            tc.setWidth(tc.getPreferredWidth());
        }
    }

    /** @param column a column whose width changes lay the table out anew */
    public void setColumnSizeChangeListener(TableColumn column) {
        if (columnChange == null) {
            columnChange = new ColumnSizeListener(table);
        }
        column.addPropertyChangeListener(columnChange);
    }

    /**
     * After a column was inserted at a model index (and moved to that view position), the
     * other columns from that model index on move one model index up.
     */
    public void syncModelIndiciesUp(int modelIndex) {
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            if (i != modelIndex && tc.getModelIndex() >= modelIndex) {
                tc.setModelIndex(tc.getModelIndex() + 1);
            }
        }
    }

    /**
     * Deletes a column from the model table and the view; the columns after it move one model
     * index down.
     *
     * @param modelIndex the column's position in the model table
     */
    public void deleteTableCol(int modelIndex) {
        PBasedTable model = ((TableModelAdapter) table.getModel()).getTable();
        model.removeColumn(modelIndex);
        TableColumnModel tcm = table.getColumnModel();
        for (int i = tcm.getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = tcm.getColumn(i);
            if (tc.getModelIndex() == modelIndex) {
                tcm.removeColumn(tc);
            } else if (tc.getModelIndex() > modelIndex) {
                tc.setModelIndex(tc.getModelIndex() - 1);
            }
        }
    }

    /**
     * @return the model indexes of the view columns from first to last of a table
     */
    public int[] getColumnModelIndex(int first, int last, JTable jt) {
        int[] indexes = new int[Math.max(last - first + 1, 0)];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = jt.convertColumnIndexToModel(first + i);
        }
        return indexes;
    }

    /** @param heading the heading of the column to select */
    public void setSelectedColumn(Object heading) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnModel().getColumn(i).getHeaderValue().equals(heading)) {
                table.setColumnSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * Selects or unselects a whole column.
     *
     * @param column the view column
     * @param select true to select it
     */
    public void setColumnSelection(int column, boolean select) {
        if (column < 0 || column >= table.getColumnCount()) {
            return;
        }
        if (select) {
            table.addColumnSelectionInterval(column, column);
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
        } else {
            table.removeColumnSelectionInterval(column, column);
        }
    }

    //-- locked columns ---------------------------------------------------

    /**
     * Locks a column out of horizontal scrolling: it moves to the table of the row header.
     *
     * @param column the view column of the main table
     */
    public void lockColumn(int column) {
        if (lockedTable == null) {
            lockedTable = new JTable(table.getModel(), new DefaultTableColumnModel());
            lockedTable.setAutoCreateColumnsFromModel(false);
            lockedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            lockedTable.setSelectionModel(table.getSelectionModel());
            lockedTable.setRowHeight(table.getRowHeight());
            lockedTable.getTableHeader().setReorderingAllowed(false);
            lockedTable.putClientProperty(PredicateCellRenderer.THRESHOLD_AWARE, table.getClientProperty(PredicateCellRenderer.THRESHOLD_AWARE));
            lockedTable.putClientProperty(PredicateCellRenderer.ROW_CURSOR, table.getClientProperty(PredicateCellRenderer.ROW_CURSOR));
            if (mouseListener != null) {
                lockedTable.addMouseListener(mouseListener);
            }
        }
        TableColumn tc = table.getColumnModel().getColumn(column);
        table.getColumnModel().removeColumn(tc);
        lockedTable.getColumnModel().addColumn(tc);
        installRowHeader();
    }

    /** Puts the locked columns back in front of the main table's columns. */
    public void clearLockedTable() {
        if (lockedTable == null) {
            return;
        }
        TableColumnModel locked = lockedTable.getColumnModel();
        for (int i = locked.getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = locked.getColumn(i);
            locked.removeColumn(tc);
            table.getColumnModel().addColumn(tc);
            table.getColumnModel().moveColumn(table.getColumnCount() - 1, 0);
        }
        lockedTable = null;
        installRowHeader();
    }

    //-- row header -------------------------------------------------------

    private Hashtable info(int row) {
        while (rowInfo.size() <= row) {
            rowInfo.addElement(new Hashtable());
        }
        return (Hashtable) rowInfo.elementAt(row);
    }

    /**
     * Turns the row header on or off in a scroll pane that shows the table.
     *
     * @param pane the scroll pane
     * @param rowIndex kept for the callers; every row gets a header cell
     * @param on true to show the row header
     */
    public void setRowHeader(JScrollPane pane, int rowIndex, boolean on) {
        rowHeaderPane = pane;
        rowHeaderOn = on;
        installRowHeader();
    }

    /** @return true to show the row header even when no row has an icon */
    public boolean isAlwaysShowRowHeaderEnabled() {
        return false;
    }

    /** Puts the row header and the locked columns into the row header of the scroll pane. */
    private void installRowHeader() {
        boolean icons = rowHeaderOn && (isAlwaysShowRowHeaderEnabled() || hasRowHeaderIcons());
        iconsShown = icons;
        if (!icons && lockedTable == null) {
            rowHeaderPane.setRowHeader(null);
            rowHeaderPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, null);
            return;
        }
        JPanel view = new JPanel(new BorderLayout());
        JPanel corner = new JPanel(new BorderLayout());
        if (icons) {
            rowHeader.setFixedCellHeight(table.getRowHeight());
            view.add(rowHeader, BorderLayout.WEST);
            JLabel gap = new JLabel();
            gap.setPreferredSize(new Dimension(rowHeader.getFixedCellWidth(), 0));
            corner.add(gap, BorderLayout.WEST);
        }
        if (lockedTable != null) {
            view.add(lockedTable, BorderLayout.CENTER);
            corner.add(lockedTable.getTableHeader(), BorderLayout.CENTER);
        }
        rowHeaderPane.setRowHeaderView(view);
        rowHeaderPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
        rowHeaderPane.revalidate();
    }

    private boolean hasRowHeaderIcons() {
        for (int i = 0; i < rowInfo.size(); i++) {
            if (((Hashtable) rowInfo.elementAt(i)).get(ICON) != null) {
                return true;
            }
        }
        return false;
    }

    /** @param row a row; @param icon its header icon, null for none */
    public void setRowHeaderIcon(int row, ImageIcon icon) {
        if (icon == null) {
            info(row).remove(ICON);
        } else {
            info(row).put(ICON, icon);
        }
        if (iconsShown != (rowHeaderOn && (isAlwaysShowRowHeaderEnabled() || hasRowHeaderIcons()))) {
            installRowHeader();
        }
        rowHeader.repaint();
    }

    /** @param row a row whose header icon is removed */
    public void removeRowHeaderIcon(int row) {
        setRowHeaderIcon(row, null);
    }

    /** @param row a row; @param enabled false to grey its header */
    public void setRowHeaderEnabled(int row, boolean enabled) {
        info(row).put(ENABLED, Boolean.valueOf(enabled));
    }

    /** @param row a row; @param tip the tool tip of its header */
    public void setRowHeaderToolTipText(int row, String tip) {
        info(row).put(TIP, tip);
    }

    /** Sets a flag of a row's header. */
    public void setRowHeaderProperty(int row, String name, boolean value) {
        info(row).put(name, Boolean.valueOf(value));
    }

    /** @return the flag of a row's header, false when unset */
    public boolean getRowHeaderProperty(int row, String name) {
        return row >= 0 && Boolean.TRUE.equals(info(row).get(name));
    }

    /** Removes a flag of a row's header. */
    public void removeRowHeaderProperty(int row, String name) {
        info(row).remove(name);
    }

    /**
     * Brings the row header in step with the rows from a row on.
     *
     * @param fromRow the first row whose header may have changed
     */
    public void sequenceRowHeader(int fromRow) {
        rowHeader.setModel(rowHeader.getModel());
        installRowHeader();
        rowHeader.repaint();
    }

    /** @return true when the mouse event happened on the row header */
    public boolean isRowHeaderClick(MouseEvent e) {
        return e.getComponent() == rowHeader;
    }

    /** Repaints the table, its row header and its locked columns. */
    public void repaintTable() {
        table.repaint();
        rowHeader.repaint();
        if (lockedTable != null) {
            lockedTable.repaint();
        }
    }

    //-- selection --------------------------------------------------------

    /** @param l told when a whole row or column is selected */
    public void addTableSelectionListener(TableSelectionListener l) {
        selectionListeners.addElement(l);
    }

    private void fireSelection(int type, int index) {
        TableSelectionEvent e = new TableSelectionEvent(this, type, index);
        Object[] ls = selectionListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((TableSelectionListener) ls[i]).rowOrColumnSelected(e);
        }
    }

    //-- editing ----------------------------------------------------------

    /** Ends any cell edit in progress, keeping its value. */
    public void stopCellEditing() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (lockedTable != null && lockedTable.isEditing()) {
            lockedTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * An edit has ended: the table is drawn anew. An edit the user has started since goes on.
     *
     * @param source what ended the edit, may be null
     */
    public void endEdit(Object source) {
        repaintTable();
    }

    /** @return the view column where the popup menu was asked for, -1 for none */
    public int popUpAt() {
        return selectedColumn;
    }

    /** Notes the cell under the mouse before the popup menu is built. */
    public void resignUIEvent(InputEvent event) {
        if (event instanceof MouseEvent && ((MouseEvent) event).isPopupTrigger()) {
            MouseEvent m = (MouseEvent) event;
            if (m.getComponent() == rowHeader) {
                selectedRow = rowHeader.locationToIndex(m.getPoint());
                selectedColumn = -1;
            } else {
                selectedRow = table.rowAtPoint(m.getPoint());
                selectedColumn = m.getComponent() == table ? table.columnAtPoint(m.getPoint()) : -1;
            }
        }
        super.resignUIEvent(event);
    }

    /** Lets the row header and the locked columns offer the popup menu too. */
    public void registerComponentListeners() {
        super.registerComponentListeners();
        rowHeader.removeMouseListener(mouseListener);
        rowHeader.addMouseListener(mouseListener);
        if (lockedTable != null) {
            lockedTable.removeMouseListener(mouseListener);
            lockedTable.addMouseListener(mouseListener);
        }
    }

    /** Offers the actions of the view's type; an editable view offers the row and cell edits. */
    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent event) {
        super.buildPopup(menu, dispatcher, event);
        if (!editable || selectedRow < 0) {
            return;
        }
        addAction(menu, dispatcher, INSERT_ROW, "TBL_INSERT_ROW", true);
        addAction(menu, dispatcher, DELETE_ROW, "TBL_DELETE_ROW", true);
        addAction(menu, dispatcher, COPY_ROW, "TBL_COPY_ROW", true);
        addAction(menu, dispatcher, PASTE_ROW, "TBL_PASTE_ROW", clipFlavor == ROW_DATA);
        if (this instanceof PredicateTableAdapter) {
            menu.addSeparator();
            addAction(menu, dispatcher, ADD_COLUMN, "TBL_ADD_COLUMN", true);
            addAction(menu, dispatcher, INSERT_COLUMN, "TBL_INSERT_COLUMN", selectedColumn >= 0);
            addAction(menu, dispatcher, DELETE_COLUMN, "TBL_DELETE_COLUMN", selectedColumn >= 0);
        }
        if (selectedColumn >= 0) {
            menu.addSeparator();
            int modelColumn = table.convertColumnIndexToModel(selectedColumn);
            addAction(menu, dispatcher, CLEAR_CELL, "TBL_CLEAR_CELL", isCellClearable(modelColumn));
            addAction(menu, dispatcher, COPY_CELL, "TBL_COPY_CELL", true);
            addAction(menu, dispatcher, PASTE_CELL, "TBL_PASTE_CELL", clipFlavor == CELL_DATA);
        }
    }

    private void addAction(MenuDefinition menu, ActionDispatcher dispatcher, int id, String resource, boolean enabled) {
        ActionAdapter action = new ActionAdapter(dispatcher, id, new ResourceGroup(resource));
        action.setEnabled(enabled);
        menu.addAction(id);
        dispatcher.addAction(action);
    }

    /** Carries out the row and cell edits of the popup menu. */
    public void actionPerformed(ActionAdapterEvent e) {
        TableModelAdapter tma = (TableModelAdapter) table.getModel();
        PBasedTable t = tma.getTable();
        int row = selectedRow;
        int column = selectedColumn < 0 ? -1 : table.convertColumnIndexToModel(selectedColumn);
        stopCellEditing();
        switch (e.getAction()) {
        case INSERT_ROW:
            PBasedArray empty = new PBasedArray();
            for (int i = 0; i < t.getColumnCount(); i++) {
                empty.add("");
            }
            insertRow(t, row, prepNewRowHeader(prepNewRow(empty)));
            break;
        case DELETE_ROW:
            removeRowAtIndex(row);
            break;
        case ADD_COLUMN:
        case INSERT_COLUMN:
            ((PredicateTableAdapter) this).insertTableCol(e.getAction() == INSERT_COLUMN);
            break;
        case DELETE_COLUMN:
            deleteTableCol(column);
            break;
        case COPY_ROW:
            clipData = new PBasedArray();
            for (Enumeration cells = t.getRow(row).elements(); cells.hasMoreElements();) {
                ((PBasedArray) clipData).add(cells.nextElement());
            }
            clipFlavor = ROW_DATA;
            break;
        case PASTE_ROW:
            Object pasted = filterPasteData(clipData, ROW_DATA);
            if (pasted != null) {
                PBasedArray copy = new PBasedArray();
                for (Enumeration cells = ((PBasedArray) pasted).elements(); cells.hasMoreElements();) {
                    copy.add(cells.nextElement());
                }
                insertRow(t, row, copy);
            }
            break;
        case CLEAR_CELL:
            t.setCell(row, column, "");
            cellCleared(tma, t, row, column);
            break;
        case COPY_CELL:
            clipData = t.getCell(row, column);
            clipFlavor = CELL_DATA;
            break;
        case PASTE_CELL:
            Object cell = filterPasteData(clipData, CELL_DATA);
            if (cell != null) {
                t.setCell(row, column, cell);
            }
            break;
        default:
            super.actionPerformed(e);
            return;
        }
        tma.fireTableDataChanged();
        sequenceRowHeader(Math.max(row, 0));
        repaintTable();
    }

    private void insertRow(PBasedTable t, int index, PBasedArray row) {
        t.pushBack(row);
        for (int i = t.getRowCount() - 1; i > index; i--) {
            t.put(i, t.at(i - 1));
        }
        t.put(index, row);
        rowInfo.insertElementAt(new Hashtable(), Math.min(index, rowInfo.size()));
    }

    /** @return the new row of the main table, prepared for inserting */
    protected PBasedArray prepNewRow(PBasedArray row) {
        return row;
    }

    /** @return the new row, prepared for the locked columns */
    protected PBasedArray prepNewRowHeader(PBasedArray row) {
        return row;
    }

    /** @return true when a cell of the model column may be cleared */
    protected boolean isCellClearable(int column) {
        return true;
    }

    /** A cell was cleared; views may put another value in it. */
    protected void cellCleared(TableModelAdapter tma, PBasedTable t, int row, int column) {
    }

    /**
     * @param data the data to paste
     * @param flavor CELL_DATA or ROW_DATA
     * @return the data to paste, or null to paste nothing
     */
    protected Object filterPasteData(Object data, DataFlavor flavor) {
        return data;
    }

    //-- tool bar and cleanup ---------------------------------------------

    private RequestHelper helper() {
        if (requestHelper == null) {
            Object size = getState() == null ? null : getState().getProperty("-3005");
            requestHelper = new RequestHelper(this, size instanceof Integer ? ((Integer) size).intValue() : -1);
            requestHelper.setScrollPane(scrollPane);
        }
        return requestHelper;
    }

    /** @return the tool bar of the view's paging and history query */
    public ToolBarAdapter buildToolBar() {
        return helper().buildToolBar();
    }

    public void cleanup() {
        super.cleanup();
        if (requestHelper != null) {
            requestHelper.cleanup();
            requestHelper = null;
        }
        selectionListeners.removeAllElements();
        rowInfo.removeAllElements();
        shownSource = null;
    }
}
