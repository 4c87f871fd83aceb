/*
 * Stacks an editable grid, supplied by a subclass, above a display-only data table in a titled,
 * vertically scrolling pane, and keeps the two tables aligned column for column. The constructor
 * lays out both parts. activate records the data viewport's starting position, attaches fresh sync
 * listeners and reorders the data columns to match the grid. Three listeners then share that
 * state: horizontal scrolling of the grid drags the data viewport along, moving a grid column
 * reorders the data columns, and a width change on either side is copied to the paired column,
 * with the sizeChanging flag blocking echoes. cleanup detaches the listeners and drops every
 * component.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.InvalidObjException;
import candle.fw.pres.Adapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Validator;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The layout builds from the adapter returned by createEditGrid, while every listener reads
 * columns through getEditGrid, so both should refer to the same grid for the tables to stay
 * aligned.
 */
public abstract class BaseFilterPanel extends EditAdapter {
  protected abstract BasicEditTableAdapter createEditGrid();

  protected abstract BasicEditTableAdapter getEditGrid();

  public abstract void updateFromEditState();

  private TableAdapter dataTable;

  private transient JPanel basePane;

  private transient JPanel dataPane;

  private transient JScrollPane dataScrollPane;

  private transient GridCellComposite gridCellPane;

  private String resourceGroup;

  private BaseFilterPanel.ColumnSizeChangeListener colSizeListener;

  private AdjustmentListener scrollListener;

  private ColumnOrderListener columnOrderListener;

  /**
   * Data viewport position captured on activation; ScrollAdjustmentListener offsets from it, so
   * the grid must not scroll before activate has run.
   */
  private transient Point initialViewPosition;

  /**
   * Re-entry guard, true while ColumnSizeChangeListener copies a width, so the property events
   * that copy fires on the other column are ignored instead of bouncing back.
   */
  private transient boolean sizeChanging =
      false;

  static Unit unit = null;

  /** Constructor
  *
  */
  public BaseFilterPanel(String groupName) {
    // Assigned before layoutEditor because the grid composite is built with this group name; a
    // null groupName fails here with NullPointerException.
    resourceGroup = new String(groupName);
    layoutEditor();
  }

  /**
  * Activates the panel
  *
  */
  public void activate() {
    // The isActive guard keeps repeated calls from re-capturing the view position or stacking
    // listeners.
    if (!isActive()) {
      super.activate();

      // Captured before any sync listener exists, so scroll offsets are measured from the data
      // table's untouched position.
      initialViewPosition = dataScrollPane.getViewport().getViewPosition();

      // Removing first leaves exactly one set of listeners attached even if an earlier set is
      // still registered.
      removeSyncListeners();
      addSyncListeners();

      // Brings the data columns into the grid's current order; ColumnOrderListener keeps that
      // order on each later move.
      orderDataTable();
    }
  }

  /**
  * Cleanup operation
  *
  */
  public void cleanup() {
    super.cleanup();

    // Runs before the tables are dropped, because removeSyncListeners reads both column models
    // through dataTable and the grid.
    removeSyncListeners();

    if (dataTable != null) {
      dataTable.cleanup();
      dataTable = null;
    }

    if (gridCellPane != null) {
      gridCellPane.cleanup();
      gridCellPane = null;
    }

    if (basePane != null) {
      basePane.removeAll();
      basePane = null;
    }

    if (dataPane != null) {
      dataPane.removeAll();
      dataPane = null;
    }

    dataScrollPane = null;
    initialViewPosition = null;
    resourceGroup = null;
  }

  /**
  * Create a resource group for the panel
  *
  */
  public ResourceGroup createResourceGroup() {
    // The group is stored as a property under a key and also returned to the caller.
    ResourceGroup group = new ResourceGroup(resourceGroup);
    putProperty("-1031", group);
    return group;
  }
  // **************************************************************************
  // * PRIVATE METHODS
  // **************************************************************************
  private void layoutEditor() {
    // Two equal rows, filled in the order added at the end: grid composite on top, data pane
    // below.
    basePane = new JPanel(new GridLayout(2, 1));
    basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    Font font =
        new Font(
            KfwBundle.getBundle().getString("font0001"),
            Font.PLAIN,
            12);

    dataPane = new JPanel(new BorderLayout());
    dataPane.setBorder(
        BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            ResString.getString("DATA"),
            TitledBorder.LEFT,
            TitledBorder.DEFAULT_POSITION,
            font,
            Colors.borderTextForeground()));

    // The data table cannot be reordered by drag, since its order comes only from orderDataTable;
    // selection is switched off later in addSyncListeners.
    dataTable = TableAdapter.make();
    dataTable.setReorderingAllowed(false);
    dataTable.setColumnLockingSupported(false);
    bindAdapter(dataTable);
    dataTable.setThresholdAware(false);
    dataTable.setRowCursorFeature(false);
    ((JTable) dataTable.getComponent()).getTableHeader().setUpdateTableInRealTime(false);
    ((JTable) dataTable.getComponent()).setBackground(Color.lightGray);

    // No horizontal scrollbar: horizontal position is driven by the grid's scrollbar through
    // ScrollAdjustmentListener, while the vertical bar stays user controlled.
    dataScrollPane =
        new JScrollPane(
            (JComponent) dataTable.getComponent(),
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // A zero minimum size lets the grid layout shrink the data row as far as needed.
    dataScrollPane.setMinimumSize(new Dimension(0, 0));

    BasicEditTableAdapter adapter = createEditGrid();
    adapter.setThresholdAware(true);

    // Shares the font used for the data pane's title.
    gridCellPane = new GridCellComposite(adapter, resourceGroup, font);

    dataPane.add(dataScrollPane, BorderLayout.CENTER);

    basePane.add(gridCellPane);
    basePane.add(dataPane);
  }

  protected void removeSyncListeners() {
    if (scrollListener != null) {
      gridCellPane
          .getScrollPane()
          .getHorizontalScrollBar()
          .removeAdjustmentListener(scrollListener);
      scrollListener = null;
    }

    if (columnOrderListener != null) {
      ((JTable) getEditGrid().getComponent())
          .getColumnModel()
          .removeColumnModelListener(columnOrderListener);
      columnOrderListener = null;
    }

    // Width listeners were attached to individual columns, so they must be removed column by
    // column rather than from the model.
    if (colSizeListener != null) {
      TableColumnModel dataColumnModel = ((JTable) dataTable.getComponent()).getColumnModel();
      TableColumnModel gridColumnModel = ((JTable) getEditGrid().getComponent()).getColumnModel();
      int dataColumnCount = dataColumnModel.getColumnCount();
      int gridColumnCount = gridColumnModel.getColumnCount();
      // Walks every column of both column models, so each column that addSyncListeners reached
      // is covered whatever its current position.
      for (int i = 0; i < dataColumnCount; i++) {
        dataColumnModel.getColumn(i).removePropertyChangeListener(colSizeListener);
      }

      for (int i = 0; i < gridColumnCount; i++) {
        gridColumnModel.getColumn(i).removePropertyChangeListener(colSizeListener);
      }

      colSizeListener = null;
    }
  }

  protected void addSyncListeners() {
    gridCellPane.setGridRowHeader(2, true);

    dataTable.setRowHeader(dataScrollPane, 1, false);

    scrollListener = new ScrollAdjustmentListener();
    gridCellPane.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(scrollListener);

    colSizeListener = new ColumnSizeChangeListener();
    columnOrderListener = new ColumnOrderListener();

    ((JTable) getEditGrid().getComponent())
        .getColumnModel()
        .addColumnModelListener(columnOrderListener);

    TableColumnModel dataColumnModel = ((JTable) dataTable.getComponent()).getColumnModel();
    TableColumnModel gridColumnModel = ((JTable) getEditGrid().getComponent()).getColumnModel();

    int dataColumnCount = dataColumnModel.getColumnCount();
    int gridColumnCount = gridColumnModel.getColumnCount();
    // Only the first min(data, grid) positions are paired; with 5 data and 7 grid columns, 5 pairs
    // are synced and the extra grid columns keep their own widths.
    int maxcolumns = dataColumnCount < gridColumnCount ? dataColumnCount : gridColumnCount;

    // Data columns are resized before the loop reads their widths.
    dataTable.resizeColumns(0, -1, 0, -1);

    // Give matching columns of both tables the larger of their widths
    for (int i = 0; i < maxcolumns; i++) {
      TableColumn dataColumn = dataColumnModel.getColumn(i);
      // The grid partner is found by identifier, not position, so pairing holds while orders
      // differ; an identifier missing from the grid makes getColumnIndex throw
      // IllegalArgumentException, ending the loop.
      TableColumn gridColumn =
          gridColumnModel.getColumn(gridColumnModel.getColumnIndex(dataColumn.getIdentifier()));

      int dataWidth = dataColumn.getWidth();
      int gridWidth = gridColumn.getWidth();

      // Example: data 80 and grid 120 leaves both at 120; equal widths are untouched. Setting
      // preferredWidth as well keeps the table layout from restoring the old width.
      if (dataWidth > gridWidth) {
        gridColumn.setWidth(dataWidth);
        gridColumn.setPreferredWidth(dataWidth);
      } else if (gridWidth > dataWidth) {
        dataColumn.setWidth(gridWidth);
        dataColumn.setPreferredWidth(gridWidth);
      }

      // Listeners are attached only after the widths are equalised, so the adjustments above are
      // not echoed across.
      dataColumn.addPropertyChangeListener(colSizeListener);
      gridColumn.addPropertyChangeListener(colSizeListener);
    }

    dataTable.setColumnSelectionAllowed(false);
    dataTable.setRowSelectionAllowed(false);
  }

  private void orderDataTable() {
    TableColumnModel dataColumnModel = ((JTable) dataTable.getComponent()).getColumnModel();
    TableColumnModel gridColumnModel = ((JTable) getEditGrid().getComponent()).getColumnModel();

    int gridColumnCount = gridColumnModel.getColumnCount();

    // Walks grid positions left to right and moves each matching data column into the same index.
    // Example: grid B,A and data A,B gives B,A at i=0, then A already sits at 1.
    for (int i = 0; i < gridColumnCount; i++) {
      TableColumn gridColumn = gridColumnModel.getColumn(i);

      try {
        // An identifier the data table lacks makes getColumnIndex throw IllegalArgumentException,
        // and an index past the data columns makes moveColumn throw; the catch skips that position
        // either way.
        int currentPos = dataColumnModel.getColumnIndex(gridColumn.getIdentifier());

        if (currentPos >= 0) {
          dataColumnModel.moveColumn(currentPos, i);
        }
      } catch (Exception e) {
        // column not present in the data table; just continue
      }
    }
  }

  // **************************************************************************
  // * PRIVATE CLASSES
  private class ColumnOrderListener implements TableColumnModelListener {
    public void columnMoved(TableColumnModelEvent evt) {
      int fromIndex = evt.getFromIndex();
      int toIndex = evt.getToIndex();

      // A drag can report a move with equal indexes; such events change nothing.
      if (fromIndex != toIndex) {
        JViewport viewPort = gridCellPane.getScrollPane().getViewport();

        if (viewPort != null) {
          Rectangle viewRect = viewPort.getViewRect();

          if (viewRect != null) {
            Point startPoint = new Point(viewRect.x, viewRect.y);
            // The left and right edges of the visible area locate the first and last visible grid
            // columns.
            Point endPoint = new Point(viewRect.x + viewRect.width, viewRect.y);
            JTable gridTable = (JTable) getEditGrid().getComponent();
            int columnCount = gridTable.getColumnCount();
            int startColNo = gridTable.columnAtPoint(startPoint);
            int endColNo = gridTable.columnAtPoint(endPoint);

            if (endColNo == -1) // If the end point is not over a column then we need
                                                // to set the index to the last column.
              endColNo = gridTable.getColumnCount() - 1;

            if ((startColNo == -1) || (endColNo == -1)) return; // Not over a column

            // When a drag reaches a visible edge the view shifts one column that way; otherwise it
            // settles on the first visible column. Example: columns 3 to 6 visible, dragging right
            // to index 6 gives newColNo 4.
            int newColNo = startColNo;

            if (toIndex > fromIndex) // dragging to the right
            {
              if (toIndex >= (endColNo - 0))
                newColNo = startColNo + 1;
            } else // dragging to the left
            {
              if (toIndex <= (startColNo + 0))
                newColNo = startColNo - 1;
            }

            // Keeps the target column between 0 and the last column.
            if (newColNo < 0) newColNo = 0;
            else if (newColNo > columnCount - 1) newColNo = columnCount - 1;

            // Row 0 is used only to obtain the chosen column's left edge.
            viewRect.x = gridTable.getCellRect(0, newColNo, false).x;

            viewPort.setViewPosition(new Point(viewRect.x, viewRect.y));

            try {
              // Pauses the calling thread for 250 ms after scrolling, before the grid is
              // revalidated and repainted.
              Thread.sleep(250);
            } catch (Exception ex) {
            }

            gridTable.revalidate();
            gridTable.repaint();
          }
        }

        // Runs for every real move, even when the viewport checks above fail, so the data table
        // always follows the grid.
        orderDataTable();
      }
    }

    public void columnAdded(TableColumnModelEvent evt) {
    }

    public void columnRemoved(TableColumnModelEvent evt) {
    }

    public void columnMarginChanged(ChangeEvent changeEvt) {
    }

    public void columnSelectionChanged(ListSelectionEvent evt) {
    }
  }

  // Copies a column width change to the matching column of the other table
  private class ColumnSizeChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e) {
      String propName = e.getPropertyName();
      String widthStr = "width";
      // Both width and preferredWidth changes are copied; the guard drops the events caused by the
      // copy itself.
      boolean isSizeChangeEvent = (propName.equals(widthStr) || propName.equals("preferredWidth"));

      if (!sizeChanging && isSizeChangeEvent) {
        sizeChanging = true;

        TableColumn col = (TableColumn) e.getSource();
        TableColumnModel dataColumnModel = ((JTable) dataTable.getComponent()).getColumnModel();

        try {
          JTable sourceTable;
          JTable otherTable;

          // Direction test: if the data model's column with this identifier is this very object,
          // the change came from the data table, otherwise from the grid. An identifier missing
          // from either table throws, and the catch leaves the widths unsynced.
          if (dataColumnModel.getColumn(dataColumnModel.getColumnIndex(col.getIdentifier()))
              == col) {
            sourceTable = (JTable) dataTable.getComponent();
            otherTable = (JTable) getEditGrid().getComponent();
          } else {
            sourceTable = (JTable) getEditGrid().getComponent();
            otherTable = (JTable) dataTable.getComponent();
          }

          TableColumnModel otherColumnModel = otherTable.getColumnModel();
          TableColumn otherColumn =
              otherColumnModel.getColumn(otherColumnModel.getColumnIndex(col.getIdentifier()));
          // The new value of either property is the width as an Integer; it is applied to both
          // width properties of the paired column.
          int width = ((Integer) e.getNewValue()).intValue();

          otherColumn.setWidth(width);
          otherColumn.setPreferredWidth(width);

          otherTable.getTableHeader().resizeAndRepaint();
          otherTable.revalidate();
          otherTable.repaint();

          JViewport viewPort = gridCellPane.getScrollPane().getViewport();

          // The grid viewport's view size is reset to the other table's size, converted to view
          // coordinates.
          viewPort.setViewSize(viewPort.toViewCoordinates(otherTable.getSize()));
        } catch (Exception exc) {
        }

        // Cleared after the try block, so a swallowed exception never leaves syncing switched off.
        sizeChanging = false;
      }
    }
  }
  // **************************************************************************
  // * PUBLIC METHODS

  public Object getComponent() {
    // Null after cleanup.
    return basePane;
  }

  public TableAdapter getDataTable() {
    return dataTable;
  }

  public void updateStateFromComponent() {
    if (getEditGrid() instanceof Adapter) {
      ((Adapter) getEditGrid()).updateStateFromComponent();
    }
  }

  /**
   * An InvalidObjException from the grid skips the composite refresh below.
   */
  public void validate() throws InvalidObjException {
    Validator checker = getEditGrid();

    if (checker instanceof Validator) {
      if (checker != null) {
        checker.validate();
      }
    }

    if (gridCellPane != null) {
      gridCellPane.refresh();
    }
  }

  // Scrolls the data table horizontally along with the edit grid
  class ScrollAdjustmentListener implements AdjustmentListener {
    public void adjustmentValueChanged(AdjustmentEvent evt) {
      JViewport viewPort = dataScrollPane.getViewport();
      if (viewPort != null) {
        // Saved and restored because setViewPosition also sets y; only horizontal scrolling should
        // carry over.
        int dataVerticalValue = dataScrollPane.getVerticalScrollBar().getValue();
        // The grid scrollbar value is mapped through the data viewport and its x added to the
        // position captured in activate.
        Point scrollPoint = viewPort.toViewCoordinates(new Point(evt.getValue(), 0));
        Point newPoint = new Point(initialViewPosition.x, initialViewPosition.y);

        newPoint.translate(scrollPoint.x, 0);

        viewPort.setViewPosition(newPoint);
        dataScrollPane.getVerticalScrollBar().setValue(dataVerticalValue);

        ((JTable) dataTable.getComponent()).invalidate();
        ((JTable) getEditGrid().getComponent()).invalidate();
      }

      // Any open grid cell edit is ended on every scroll event, even when the data viewport is
      // missing.
      getEditGrid().stopCellEditing();
    }
  }
}
