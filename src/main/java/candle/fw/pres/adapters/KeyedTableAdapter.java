/*
 * Shows a table of rows held in a cached model that a keyed context supplies, trims that cache to
 * a chosen maximum row count, and builds a right-click menu for setting the maximum and for adding
 * and removing quick filters and quick thresholds on the clicked cell. buildPopup records the
 * clicked cell's column name, attribute id, type and formatted value in fields, and
 * actionPerformed reads those fields later when the user picks an entry, so the menu must be built
 * before its actions run. Quick filters and thresholds are stored as expression lists inside a
 * property set kept under "-4050" in the adapter state. After a change the cache is cleared and
 * the context is asked to restore the model. Ids for removing single predicates are numbered by
 * walking the quick lists in order, and the removal handlers repeat the same walk to find the
 * picked predicate.
 */
package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.KeyedContext;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * A TableAdapter for displaying events (table rows) up to a maximum row
 * count. The maximum row count can be set via a popup menu setting or in the
 * adapter state. The popup menu also offers quick filters and quick
 * thresholds on the selected cell.
 */
public class KeyedTableAdapter extends TableAdapter {
    static Unit unit;

    /**
     * Construct the adapter; sorting is not persisted.
     */
    public KeyedTableAdapter() {
        super();
        sortCanBePersisted(false);
    }

    /**
     * Initialize this adapter from the given properties and read the maximum
     * row setting from the state.
     * 
     * @param properties
     *            The properties for this adapter.
     */
    public Object initialize(final MutablePBased properties)
            throws InvalidObjException {
        // A null properties object skips the superclass setup entirely, yet the max-row lookup
        // below still runs against whatever state is already held.
        if (properties != null) {
            super.initialize(properties);
        }
        // Any failure here, such as no state yet or a stored value that is not an Integer, is
        // swallowed, and maxRows keeps its current value (100 by default).
        try { // look for max rows setting in the state
            final Integer maxRowSetting = (Integer) getState().getProperty(
                    "-20001");
            // A stored 0 is treated like no setting. Any other value is taken as is, without a
            // range check.
            if (maxRowSetting != null && maxRowSetting.intValue() != 0) {
                maxRows = maxRowSetting;
            }
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * Default method to set up all the visual characteristics associated with
     * this adapter based on the current state.
     */
    public void updateComponentFromState() {
        // - Drop the cached model.
        if (keyedContext != null) {
            // The lock is the context's Class object, so it is shared by every adapter whose
            // context has the same class. clearCache() takes the same lock, so the two never drop
            // the cache at the same time. Nothing is dropped while no keyed context exists.
            synchronized (keyedContext.getClass()) {
                cacheModel = null;
            }
        }
        // The cache is dropped before the superclass redraws from the state, so getModel() returns
        // null until a model is passed to updateComponentFromModel(model) again.
        super.updateComponentFromState();
    }

    public void updateComponentFromModel() {
        // Passing null makes the overload below ask the keyed context to restore its model instead
        // of redrawing from the cache.
        updateComponentFromModel(null);
    }

    /**
     * Update the GUI from the model data. Without a model, the keyed context
     * is asked to restore its model instead.
     */
    public void updateComponentFromModel(final PBasedModel model) {
        // With no model, only restoreModel(1) is called on the context; the table, cache and row
        // headers are left untouched. keyedContext must already be set, or this throws a
        // NullPointerException.
        if (model == null) {
            keyedContext.restoreModel(1);
            return;
        }
        // The model is cached before the superclass fills the table. Row headers are refreshed
        // afterwards because updateRowHeaders() reads the rows back from the table component's
        // model.
        cacheModel = model;
        super.updateComponentFromModel(model);
        updateRowHeaders();
    }

    /**
     * Update the icons associated with the rows in the table. The rows may have
     * the following properties defined that determine the behavior of the row
     * header: ROW_HEADER_ICON - the icon to display in the row header.
     * ROW_HEADER_TOOLTIP - the tooltip to display when over the row header.
     * ROW_HEADER_ENABLED - whether the row header is enabled.
     */
    public void updateRowHeaders() {
        // Works on the table behind the JTable's model, not on cacheModel, so it reflects whatever
        // the last update pushed into the component.
        final TableModelAdapter model = (TableModelAdapter) getTableComponent()
                .getModel();
        final PBasedTable table = model.getTable();
        final int count = model.getRowCount();
        for (int i = 0; i < count; i++) {
            final PBasedArray r = (PBasedArray) table.getRow(i);
            final ImageIcon icon = (ImageIcon) r
                    .getProperty("ROW_HEADER_ICON");
            final String tooltip = (String) r
                    .getProperty("ROW_HEADER_TOOLTIP");
            final Boolean bEnabled = (Boolean) r
                    .getProperty("ROW_HEADER_ENABLED");
            // A row without ROW_HEADER_ENABLED gets a disabled header; only an explicit Boolean
            // true enables it.
            boolean enabled = false;
            if (bEnabled != null) {
                enabled = bEnabled.booleanValue();
            }
            // Icon and enabled flag are set for every row, even when the icon is null, so values
            // left from an earlier model are overwritten. The tooltip is only set when the row
            // supplies one.
            setRowHeaderIcon(i, icon);
            setRowHeaderEnabled(i, enabled);
            if (tooltip != null && tooltip != "") {
                setRowHeaderToolTipText(i, tooltip);
            }
        }
        setRowHeader(getScrollPane(), 3, true);
        removeProperty("-5500");
    }

    public boolean isAlwaysShowRowHeaderEnabled() {
        // Always true, so the row header is shown even when no row defines an icon.
        return true;
    }

    /**
     * Convenience method to retrieve the icon associated with the given key.
     */
    public ImageIcon getImageIcon(final String key) {
        ImageIcon i;
        // The icon cache is static, so an icon loaded once is shared by every instance. Entries
        // are only ever added, never removed.
        i = (ImageIcon) imageIcons.get(key);
        // A missing key is loaded from the bundle and cached. After cleanup() sets bundle to null,
        // only keys already cached can be returned; any other key gives null.
        if (i == null && bundle != null) {
            i = new ImageIcon(bundle.getImage(key));
            imageIcons.put(key, i);
        }
        return i;
    }

    /**
     * Create a PBasedRequest from the current state of the adapter. Returns
     * null here; derived classes supply the request.
     */
    public PBasedRequest createModelRequest() {
        // Because this returns null, resetModelRequest() does nothing for this class itself. A
        // subclass must return a request for the keyed context to load anything.
        return null;
    }

    /**
     * Create a Context using the workspace if known.
     */
    public void createContext() {
        // There are three cases. An existing KeyedContext is reused. An existing plain context
        // lends its group to a new KeyedContext. With no context at all, the workspace's context
        // group is used.
        ContextGroup ctxGroup = null;
        if (ctx == null) {
            final Workspace work = getWorkspace();
            if (work != null) {
                ctxGroup = work.getContextGroup();
            }
        } else {
            ctxGroup = ctx.getContextGroup();
            if (ctx instanceof KeyedContext) {
                keyedContext = (KeyedContext) ctx;
            }
        }
        if (keyedContext == null) {
            // KeyedTableAdapters must make their own context
            if (ctxGroup == null) {
                // Without a context group no context can be made, so keyedContext stays null and
                // the methods that rely on it cannot work until this call succeeds.
                return;
            }
            // The new context is given this adapter and registered through setContext(). A first
            // model request is sent only when requestIsAuthorized() allows it.
            keyedContext = new KeyedContext(ctxGroup, this);
            setContext(keyedContext);
            if (requestIsAuthorized()) {
                resetModelRequest();
            }
        } else {
            setContext(keyedContext);
        }
    }

    public void setContext(Context ctx) {
        // Anything other than a KeyedContext, null included, is ignored, so neither keyedContext
        // nor the superclass context changes.
        if (ctx != null && ctx instanceof KeyedContext) {
            keyedContext = (KeyedContext) ctx;
            super.setContext(ctx);
        }
    }

    /**
     * Method to determine whether this adapter is authorized to send a request
     * for a model.
     */
    public boolean requestIsAuthorized() {
        // - derived classes should implement this
        return true;
    }

    /**
     * Returns whether this adapter is in the list of adapters that hide the
     * given row.
     */
    public boolean isRowHidden(final PBased row) {
        // The row's "-13028" property holds a list of adapters. The row counts as hidden only when
        // this very instance is in that list, compared by identity. A null row or a missing list
        // gives false.
        boolean hidden = false;
        if (row != null) {
            PBasedList adpts = (PBasedList) row
                    .getProperty("-13028");
            if (adpts != null) {
                Enumeration adptslist = adpts.elements();
                while (adptslist.hasMoreElements()) {
                    if (this == (Adapter) adptslist.nextElement()) {
                        hidden = true;
                        break;
                    }
                }
            }
        }
        return hidden;
    }

    /**
     * Reset the model by creating a new ModelRequest and restoring the model
     * through the keyed context.
     */
    public void resetModelRequest() {
        // The order matters here: the adapter is deactivated before the context gets the new
        // request and reloads, then activated again. With the null request this class returns,
        // none of that happens.
        if (requestIsAuthorized()) {
            try {
                rqst = createModelRequest();
                if (rqst != null) {
                    deactivate();
                    keyedContext.setModelRequest(rqst);
                    keyedContext.restoreModel(0);
                    activate();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Create a Context that can be used with this adapter. The class name of
     * the context to be created can be specified by setting the "-4067"
     * property before calling this method; otherwise a KeyedContext is
     * created.
     */
    public Context makeContext() {
        // When "-4067" is unset, Class.forName(null) throws and the catch falls back to a
        // KeyedContext. The same fallback covers a class that cannot be found or instantiated.
        Context context = null;
        String contextClassName = null;
        // - If a class name has been defined, then instantiate it.
        try {
            contextClassName = (String) getProperty("-4067");
            context = (Context) Class.forName(contextClassName).newInstance();
        } catch (Exception e) {
            // - Create a default type.
            context = new KeyedContext();
        }
        if (appContext != null) {
            appContext.getWindowName();
            appContext.bindObject(context);
        }
        // setContext() ignores a context that is not a KeyedContext. A configured class of another
        // type is therefore returned to the caller but not installed in this adapter.
        setContext(context); // update with new context
        resetrequestneeded = true;
        return context;
    }

    /**
     * Builds the popup menu with the maximum rows, quick filter and quick
     * threshold entries.
     */
    public void buildPopup(final MenuDefinition menu,
            final ActionDispatcher actions, final AdapterInputEvent input) {
        // - Allow row header click to be handled by superclass.
        if (input.getEvent() instanceof MouseEvent
                && isRowHeaderClick((MouseEvent) input.getEvent())) {
            // A right-click on the row header gets only the superclass menu, without the max-row,
            // filter and threshold entries. In that case the cell fields below keep their earlier
            // values.
            super.buildPopup(menu, actions, input);
            return;
        }
        // - Clear all of the internal state variables.
        colName = null;
        // The fields describing the clicked cell are cleared first, so a click on empty space
        // cannot leave values from an earlier click for the handlers to use.
        cellValue = null;
        attributeType = null;
        attributeName = null;
        formattedCellValue = null;
        removeThresholdName = null;
        lastMenu = 0;
        Object columnObject = null;
        // This local colName shadows the field of the same name; both are set from the column's
        // display name further down.
        String colName = null;
        // The state's "-4050" entry is a property set holding the filter definition under "-4051"
        // and the threshold definition under "-4055". Both stay null when the entry is absent.
        final MutablePBased ctx = (MutablePBased) getState().getProperty(
                "-4050");
        ExpressionDefinition filters = null;
        ThresholdDefinition thresholds = null;
        // selectedRow and selectedColumn are -1 when the click missed a row or a column. The click
        // counts as on a cell only when both are set.
        final boolean onRow = selectedRow != -1;
        final boolean onColumn = selectedColumn != -1;
        final boolean onCell = onRow && onColumn;
        final boolean onEmptySpace = !onCell;
        boolean filteringOk = true;
        boolean thresholdsOk = true;
        if (ctx != null) {
            filters = (ExpressionDefinition) ctx
                    .getProperty("-4051");
            thresholds = (ThresholdDefinition) ctx
                    .getProperty("-4055");
        }
        final JTable table = getTableComponent();
        final TableModelAdapter tableModel = (TableModelAdapter) table
                .getModel();
        final PBasedTable baseTable = tableModel.getTable();
        // selectedColumn is a view index and is mapped to the model index through its TableColumn,
        // so a column the user has dragged elsewhere still reads the right data. For example,
        // model column 4 shown at view position 1 gives selectedModeColumnIndex 4.
        int selectedModeColumnIndex = selectedColumn;
        TableColumn tableCol = null;
        if (selectedModeColumnIndex >= 0) {
            tableCol = table.getColumnModel().getColumn(selectedColumn);
        }
        if (tableCol != null) {
            selectedModeColumnIndex = tableCol.getModelIndex();
        }
        int modelColumnIndex = -1;
        int modelRowIndex = -1;
        if (onRow) {
            modelRowIndex = selectedRow;
        }
        if (onColumn) {
            // The display name is used in captions. The column id becomes attributeName, which the
            // handlers prefix with "#" to form predicate ids. The id's position from
            // locateColumn() is used to read the cell.
            colName = tableModel.getColumnName(selectedModeColumnIndex);
            columnObject = baseTable.getColumn(selectedModeColumnIndex);
            this.colName = colName;
            attributeName = (String) ((TableModelAdapter) table.getModel())
                    .getColumnId(selectedModeColumnIndex);
            modelColumnIndex = ((Number) baseTable.locateColumn(attributeName).second)
                    .intValue();
        }
        if (onCell) {
            // cellValue keeps the raw text. formattedCellValue is only set when the column is an
            // Attribute and the cell is not null; it is the value shown in captions and stored in
            // new predicates.
            final Object value = baseTable.getCell(modelRowIndex,
                    modelColumnIndex);
            if (value != null) {
                cellValue = value.toString();
            }
            if (columnObject instanceof Attribute && value != null) {
                Attribute att = (Attribute) columnObject;
                // The attribute's "-16005" property becomes attributeType. When it equals 8, the
                // handlers use the DATE function instead of VALUE.
                attributeType = (Number) att
                        .getProperty("-16005");
                formattedCellValue = att.format(value, false);
            }
        }
        // An attribute with "-16041" set to true hides the quick filter section, and one with
        // "-16042" set to true hides the quick threshold section. Columns that are not Attributes
        // allow both sections.
        if (columnObject != null && columnObject instanceof Attribute) {
            final Attribute attr = (Attribute) columnObject;
            if (attr != null) {
                if (attr.containsProperty("-16041")
                        && ((Boolean) attr
                                .getProperty("-16041"))
                                .booleanValue()) {
                    filteringOk = false;
                }
            }
            if (attr != null) {
                if (attr.containsProperty("-16042")
                        && ((Boolean) attr
                                .getProperty("-16042"))
                                .booleanValue()) {
                    thresholdsOk = false;
                }
            }
        }
        ActionAdapter adapter;
        MenuDefinition sub = null;
        // - Region = EC_MAXROWS - Maximum Rows.
        sub = menu.addMenu("EC_MAXROWS");
        adapter = new ActionAdapter(actions, MAX_ROWS_50,
                bundle.getString("KFWn0003"));
        if (maxRows == 50) {
            adapter.setSelected(true);
        }
        sub.addSelectableAction(MAX_ROWS_50);
        actions.addAction(adapter);
        adapter = new ActionAdapter(actions, MAX_ROWS_100,
                bundle.getString("KFWn0004"));
        if (maxRows == 100) {
            adapter.setSelected(true);
        }
        sub.addSelectableAction(MAX_ROWS_100);
        actions.addAction(adapter);
        adapter = new ActionAdapter(actions, MAX_ROWS_500,
                bundle.getString("KFWn0005"));
        if (maxRows == 500) {
            adapter.setSelected(true);
        }
        sub.addSelectableAction(MAX_ROWS_500);
        actions.addAction(adapter);
        // - Region = EC_FILTERS - Quick Filters.
        final ImageIcon icon = new ImageIcon(bundle.getImage("QUICK_EXPRESSION"));
        String ANDprefix = "";
        boolean bExistsQuickFilter = existsQuickFilter(filters);
        boolean bExistsQuickThreshold = existsQuickThreshold(thresholds);
        if (bExistsQuickFilter) {
            // When a quick filter already exists, the new filter's caption starts with "AND " (for
            // example "AND Status EQ Open"), matching the AND connector the new predicate gets.
            ANDprefix = "AND ";
        }
        if (bExistsQuickFilter || bExistsQuickThreshold) {
            menu.addSeparator();
        }
        if (filteringOk) {
            // The set-filter submenu appears when a cell was clicked or when quick filters exist
            // that can be removed.
            if (onCell || bExistsQuickFilter) {
                sub = menu.addMenu("EC_SET_FILTER");
                sub.putProperty("-3000", icon);
            }
            if (onCell) {
                final String capt = new StringBuffer().append(ANDprefix)
                        .append(colName).append(" EQ ")
                        .append(formattedCellValue).toString();
                adapter = new ActionAdapter(actions, FILTER_ON, capt);
                sub.addAction(FILTER_ON);
                actions.addAction(adapter);
            }
            // Each predicate of each quick list gets its own removal id, counting up from
            // REMOVE_FILTER_PREDICATE across all quick lists in enumeration order. For example,
            // two quick lists with 2 and 1 predicates give ids 110, 111 and 112.
            // removeFilterPredicateSelected() repeats this walk, so the definition must not change
            // between building the menu and handling the pick.
            if (filters != null) {
                if (bExistsQuickFilter) {
                    sub.addSeparator();
                }
                final Enumeration enumeration = filters.elements();
                MenuDefinition sub2 = null;
                if (enumeration != null) {
                    ExpressionList list;
                    ExpressionPredicate predicate;
                    Enumeration e;
                    while (enumeration.hasMoreElements()) {
                        list = (ExpressionList) enumeration.nextElement();
                        if (list != null && list.isQuick()) {
                            if (sub2 == null) {
                                sub2 = sub.addMenu("EC_REMOVE_FILTER_PREDICATE");
                            }
                            e = list.elements();
                            // A quick list with no elements still creates the removal submenu but
                            // adds no ids to it.
                            if (e == null) {
                                continue;
                            }
                            while (e.hasMoreElements()) {
                                predicate = (ExpressionPredicate) e
                                        .nextElement();
                                // menu ids start at REMOVE_FILTER_PREDICATE
                                if (lastMenu == 0) {
                                    // lastMenu was reset to 0 at the top of buildPopup, so the
                                    // first predicate gets exactly REMOVE_FILTER_PREDICATE.
                                    lastMenu = REMOVE_FILTER_PREDICATE - 1;
                                }
                                lastMenu++;
                                adapter = new ActionAdapter(
                                        actions,
                                        lastMenu,
                                        predicate.formPredicate(false, true,
                                                false, true));
                                sub2.addAction(lastMenu);
                                actions.addAction(adapter);
                            }
                        }
                    }
                }
                // The remove-all entry is offered only when at least one quick filter exists.
                if (bExistsQuickFilter) {
                    // - remove all filters
                    adapter = new ActionAdapter(actions,
                            REMOVE_ALL_FILTERS,
                            bundle.getString("KFWn0007"));
                    sub.addAction(REMOVE_ALL_FILTERS);
                    actions.addAction(adapter);
                }
            }
        }
        // - Region = EC_THRESHOLDS - Quick Thresholds.
        ResourceGroup group;
        // The threshold section has the same shape as the filter section: three severity entries
        // for the clicked cell, one removal entry per quick threshold predicate, and a remove-all
        // entry.
        if (thresholdsOk) {
            if (onCell || bExistsQuickThreshold) {
                sub = menu.addMenu("EC_SET_THRESHOLD");
                sub.putProperty("-3000", icon);
            }
            if (onCell) {
                // The threshold caption has no AND prefix, because picking a severity adds a new
                // quick list of its own rather than extending an existing one.
                final String tmp = new StringBuffer().append(colName)
                        .append(" EQ ").append(formattedCellValue).toString();
                // - Critical
                group = new ResourceGroup("Critical");
                // Each severity entry shows the icon that its resource group returns for the "_L"
                // suffix.
                group.setIcon(group.getIcon("_L"));
                adapter = new ActionAdapter(actions,
                        CRITICAL, tmp, group.getIcon());
                sub.addAction(CRITICAL);
                actions.addAction(adapter);
                // - Warning
                group = new ResourceGroup("Warning");
                group.setIcon(group.getIcon("_L"));
                adapter = new ActionAdapter(actions,
                        WARNING, tmp, group.getIcon());
                sub.addAction(WARNING);
                actions.addAction(adapter);
                // - Info
                group = new ResourceGroup("Informational");
                group.setIcon(group.getIcon("_L"));
                adapter = new ActionAdapter(actions, INFO,
                        tmp, group.getIcon());
                sub.addAction(INFO);
                actions.addAction(adapter);
            }
            if (thresholds != null) {
                if (bExistsQuickThreshold) {
                    sub.addSeparator();
                }
                // lastMenu is reset here so threshold ids start at REMOVE_THRESHOLD_PREDICATE
                // however many filter ids were handed out above.
                lastMenu = 0;
                MenuDefinition sub2 = null;
                final Enumeration enumeration = thresholds.elements();
                if (enumeration != null) {
                    ExpressionList list;
                    ExpressionPredicate predicate;
                    Enumeration e;
                    int severity;
                    while (enumeration.hasMoreElements()) {
                        list = (ExpressionList) enumeration.nextElement();
                        if (list != null && list.isQuick()) {
                            if (sub2 == null) {
                                sub2 = sub
                                        .addMenu("EC_REMOVE_THRESHOLD_PREDICATE");
                            }
                            e = list.elements();
                            if (e == null) {
                                continue;
                            }
                            // The list id is its severity. 25 shows the Informational icon, 30 the
                            // Warning icon, and any other value the Critical icon.
                            severity = list.id();
                            while (e.hasMoreElements()) {
                                predicate = (ExpressionPredicate) e
                                        .nextElement();
                                // menu ids start at REMOVE_THRESHOLD_PREDICATE
                                if (lastMenu == 0) {
                                    lastMenu = REMOVE_THRESHOLD_PREDICATE - 1;
                                }
                                switch (severity) {
                                case 25:
                                    group = new ResourceGroup(
                                            "Informational");
                                    break;
                                case 30:
                                    group = new ResourceGroup(
                                            "Warning");
                                    break;
                                default:
                                    group = new ResourceGroup(
                                            "Critical");
                                    break;
                                }
                                group.setIcon(group.getIcon("_L"));
                                lastMenu++;
                                adapter = new ActionAdapter(
                                        actions,
                                        lastMenu,
                                        predicate.formPredicate(false, true,
                                                false, true), group.getIcon());
                                sub2.addAction(lastMenu);
                                actions.addAction(adapter);
                            }
                        }
                    }
                }
                if (bExistsQuickThreshold) {
                    // - remove all thresholds
                    adapter = new ActionAdapter(actions,
                            REMOVE_ALL_THRESHOLDS,
                            bundle.getString("KFWn0006"));
                    sub.addAction(REMOVE_ALL_THRESHOLDS);
                    actions.addAction(adapter);
                }
            }
        }
        // The hook runs before the superclass adds its entries, so subclass items are added after
        // this class's sections and before the superclass's.
        buildPopupPostProcess(menu, actions, input);
        super.buildPopup(menu, actions, input);
    }

    /**
     * Hook called at the end of buildPopup() so derived classes can add more
     * options before the superclass builds its part of the menu.
     */
    protected void buildPopupPostProcess(final MenuDefinition def,
            final ActionDispatcher actions, final AdapterInputEvent input) {
    }

    public boolean existsQuickFilter(final ExpressionDefinition filters) {
        // Returns true as soon as one non-null list in the definition is marked quick. A null
        // definition, or one whose elements() is null or empty, gives false.
        boolean bExistsQuickFilter = false;
        // - If there are quick filter predicates, then
        // - menu item to remove quick filters should show.
        if (filters != null) {
            final Enumeration enumeration = filters.elements();
            ExpressionList list;
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    list = (ExpressionList) enumeration.nextElement();
                    if (list != null && list.isQuick()) {
                        bExistsQuickFilter = true;
                        break;
                    }
                }
            }
        }
        return bExistsQuickFilter;
    }

    public boolean existsQuickThreshold(
            final ThresholdDefinition thresholds) {
        // Applies the same test as existsQuickFilter() to a threshold definition.
        boolean bExistsQuickThreshold = false;
        if (thresholds != null) {
            final Enumeration enumeration = thresholds.elements();
            ExpressionList list;
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    list = (ExpressionList) enumeration.nextElement();
                    if (list != null && list.isQuick()) {
                        bExistsQuickThreshold = true;
                        break;
                    }
                }
            }
        }
        return bExistsQuickThreshold;
    }

    /**
     * Handles the popup menu actions for maximum rows, quick filters and
     * quick thresholds; other actions go to the superclass.
     */
    public void actionPerformed(final ActionAdapterEvent e) {
        // resetContext asks for empty definitions to be pruned after the switch. resetTable asks
        // for the cache to be cleared and the model restored.
        boolean resetTable = false, resetContext = false;
        final MutablePBased workspace = getState();
        // Without a state no action is handled at all, not even those meant for the superclass.
        if (workspace == null) {
            return;
        }
        final int action = e.getAction();
        switch (action) {
        // A max-row pick trims the cache at once, stores the count under "-20001" where
        // initialize() reads it back, and applies the state. It does not reload the model.
        case MAX_ROWS_50:
            maxRows = 50;
            adjustRowLimit(maxRows);
            workspace.putProperty("-20001", new Integer(50));
            setState(workspace);
            break;
        case MAX_ROWS_100:
            maxRows = 100;
            adjustRowLimit(maxRows);
            workspace.putProperty("-20001", new Integer(100));
            setState(workspace);
            break;
        case MAX_ROWS_500:
            maxRows = 500;
            adjustRowLimit(maxRows);
            workspace.putProperty("-20001", new Integer(500));
            setState(workspace);
            break;
        // Adding a filter or threshold only needs the table reset; the removal cases below also
        // prune the context.
        case FILTER_ON:
            resetTable = true;
            filterOnSelected(e);
            break;
        case CRITICAL:
        case INFO:
        case WARNING:
            resetTable = true;
            thresholdLevelSelected(e);
            break;
        case REMOVE_ALL_THRESHOLDS:
        case REMOVE_THRESHOLD:
            resetContext = true;
            resetTable = true;
            removeThresholdsSelected(e);
            break;
        case REMOVE_ALL_FILTERS:
            resetContext = true;
            resetTable = true;
            removeAllFiltersSelected(e);
            break;
        // Ids outside both predicate ranges go to the superclass. Ids 110 to 150 remove one quick
        // filter predicate, and ids 151 to 199 remove one quick threshold predicate; for example,
        // action 112 removes the third filter predicate numbered in the menu.
        default:
            if (action < REMOVE_FILTER_PREDICATE
                    || action > REMOVE_FILTER_LAST_ID) {
                if (action < REMOVE_THRESHOLD_PREDICATE
                        || action > REMOVE_THRESHOLD_LAST_ID) {
                    super.actionPerformed(e);
                } else {
                    resetContext = true;
                    resetTable = true;
                    removeThresholdPredicateSelected(e);
                }
            } else {
                resetContext = true;
                resetTable = true;
                removeFilterPredicateSelected(e);
            }
            break;
        } // end switch
        // if we did a remove quick thresholds or filters lets remove the
        // context
        if (resetContext) {
            // A definition whose elements() returns null is removed from the context. The whole
            // "-4050" entry is then removed from the state once the context holds no properties.
            final MutablePBased c = (MutablePBased) workspace
                    .getProperty("-4050");
            if (c != null) {
                ExpressionDefinition filter = (ExpressionDefinition) c
                        .getProperty("-4051");
                if (filter != null) {
                    if (filter.elements() == null) {
                        c.removeProperty("-4051");
                    }
                }
                ThresholdDefinition threshold = (ThresholdDefinition) c
                        .getProperty("-4055");
                if (threshold != null) {
                    if (threshold.elements() == null) {
                        c.removeProperty("-4055");
                    }
                }
            }
            if (c != null && c.propertyCount() == 0) {
                workspace.removeProperty("-4050");
            }
        }
        if (resetTable) {
            // The cache is cleared first, and the no-argument update then asks the keyed context
            // to restore its model, so the old cached rows are not reused.
            clearCache();
            updateComponentFromModel();
        }
    }

    /**
     * Event handler called when the "Filter on ..." menu item is selected.
     */
    private void filterOnSelected(final ActionAdapterEvent e) {
        // Every quick filter and quick threshold handler sets eventFlowRows to false.
        eventFlowRows = false;
        final MutablePBased workspace = getState();
        final MutablePBased ctx = (MutablePBased) workspace
                .getProperty("-4050");
        ExpressionDefinition filter = null;
        if (ctx != null) {
            filter = (ExpressionDefinition) ctx
                    .getProperty("-4051");
        }
        // A new filter definition is made when none exists. It reaches the state only through the
        // write-back at the end of this method.
        if (filter == null) {
            filter = new ExpressionDefinition("FilterExpression");
        }
        ExpressionList list = null;
        ExpressionPredicate predicate = null;
        Enumeration enumeration;
        int i;
        String tmp;
        // Predicate ids are "#" followed by the column id, for example "#STATUS" for a column with
        // id STATUS. The search compares ids ignoring case.
        tmp = new StringBuffer().append("#").append(attributeName).toString();
        enumeration = filter.elements();
        // Only the first quick list is examined: the outer loop breaks after it whether or not a
        // match was found. list then refers to that quick list, so a new predicate is added there.
        if (enumeration != null) {
            i = 0;
            while (enumeration.hasMoreElements()) {
                final ExpressionList list2 = (ExpressionList) enumeration.nextElement();
                if (list2 == null || !list2.isQuick()) {
                    continue;
                }
                list = list2;
                i++;
                Enumeration e2;
                ExpressionPredicate predicate2;
                e2 = list.elements();
                if (e2 == null) {
                    break;
                }
                while (e2.hasMoreElements()) {
                    predicate2 = (ExpressionPredicate) e2.nextElement();
                    if (predicate2.id().equalsIgnoreCase(tmp)) {
                        predicate = predicate2;
                        break;
                    }
                }
                break;
            }
        }
        // The DATE function is used when the attribute type read in buildPopup equals 8; otherwise
        // VALUE is used.
        String function = "VALUE";
        if (attributeType != null
                && attributeType.longValue() == 8L) {
            function = "DATE";
        }
        // A new predicate compares the column with the formatted cell value using EQ. Its SQL
        // comes from the functor registered for its function name, but only when that functor has
        // a predicate mapper, and only after any enumeration text has been converted to its value.
        if (predicate == null) {
            predicate = new ExpressionPredicate(function, tmp, "EQ",
                    formattedCellValue, "AND");
            predicate.setFormatter("{1} {2} {3}");
            String sql = null;
            AbstractFunctor functor = null;
            try {
                functor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(
                        predicate.function());
            } catch (final Exception ex) {
                functor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(
                        predicate.function());
            }
            final FunctorEditor.PredicateMapper mapper = ((FunctorEditor) functor)
                    .getPredicateMapper();
            if (mapper != null) {
                String value = ExpressionHelper
                        .tryToConvertEnumerationToValue(predicate.attribute(),
                                predicate.value());
                sql = mapper.mapPredicateToSQL(functor, predicate.tableName(),
                        predicate.visualOperator(), value);
            }
            // The SQL stays null when there is no mapper. The table name is then set to the
            // attribute id, and the caption name is derived from it.
            predicate.setSQL(sql);
            predicate.setTableName(predicate.attribute());
            ExpressionHelper.setCaptionNameFromTableName(predicate);
            predicate.setConnector("AND");
            if (list != null) {
                list.addPredicate(predicate);
            }
        } else {
            // A predicate already on the same column keeps its id and gets the new function and
            // value, then addPredicate is called with it again.
            predicate.setFunction(function);
            predicate.setValue(formattedCellValue);
            if (list != null) {
                list.addPredicate(predicate);
            }
        }
        // When the definition has no quick list, a new quick list holding the predicate is added
        // with the "OR" connector.
        if (list == null) {
            list = new ExpressionList();
            list.setQuick(true);
            list.addPredicate(predicate);
            filter.addExpression(list, "OR");
        }
        // Put the modified context back into the workspace.
        if (ctx != null) {
            ctx.putProperty("-4051", filter);
            workspace.putProperty("-4050", ctx);
        } else {
            final MutablePBased tmpContext = new PropertySet();
            tmpContext.putProperty("-4051", filter);
            workspace.putProperty("-4050", tmpContext);
        }
        setState(workspace);
    }

    /**
     * Event handler called when one of the threshold level menu items is
     * selected. The item is added to the thresholds that will be applied to
     * the model.
     */
    private void thresholdLevelSelected(final ActionAdapterEvent e) {
        eventFlowRows = false;
        final MutablePBased workspace = getState();
        final MutablePBased ctx = (MutablePBased) workspace
                .getProperty("-4050");
        ThresholdDefinition thresholds = null;
        if (ctx != null) {
            thresholds = (ThresholdDefinition) ctx
                    .getProperty("-4055");
        }
        if (thresholds == null) {
            thresholds = new ThresholdDefinition("ThresholdExpression");
        }
        String caption = null;
        // The action id picks the localized caption used to find the Threshold in ThresholdMap.
        // Any other id returns before the state is touched.
        switch (e.getAction()) {
        case CRITICAL:
            caption = ResString.getString("Critical");
            break;
        case WARNING:
            caption = ResString.getString("Warning");
            break;
        case INFO:
            caption = ResString.getString("Informational");
            break;
        default:
            return;
        }
        final Threshold threshold = ThresholdMap.getThreshold(caption);
        // When ThresholdMap has no entry for the caption, no predicate is added, but the
        // definition (possibly new and empty) is still written back below.
        if (threshold != null) {
            ExpressionList list = null;
            ExpressionPredicate predicate = null;
            Enumeration enumeration;
            Enumeration e2;
            ExpressionList list2;
            ExpressionPredicate predicate2 = null;
            int i;
            String tmp;
            tmp = new StringBuffer().append("#").append(attributeName)
                    .toString();
            // Only the first quick list is checked. When one of its predicates has colName as its
            // caption and the clicked value as its raw value, that whole list is removed so the
            // new severity replaces it. For example, a Warning quick threshold on Status EQ Open
            // followed by Critical picked on the same cell leaves one Critical list.
            enumeration = thresholds.elements();
            if (enumeration != null) {
                i = 0;
                while (enumeration.hasMoreElements()) {
                    list2 = (ExpressionList) enumeration.nextElement();
                    if (list2 == null || !list2.isQuick()) {
                        continue;
                    }
                    i++;
                    e2 = list2.elements();
                    if (e2 == null) {
                        break;
                    }
                    while (e2.hasMoreElements()) {
                        predicate2 = (ExpressionPredicate) e2.nextElement();
                        if (predicate2.captionName().equalsIgnoreCase(colName)
                                && formattedCellValue
                                        .equalsIgnoreCase(predicate2.rawValue())) {
                            // Quick Threshold is already on the selected cell;
                            // its list is replaced below.
                            thresholds.removeExpression(list2);
                            break;
                        }
                    }
                    break;
                }
            }
            // predicate is not set by the search above, so this branch clears list. The code below
            // then builds a new quick list whose id is the threshold's severity, holding a new EQ
            // predicate.
            if (predicate == null) {
                list = null;
            }
            if (list == null) {
                list = new ExpressionList(threshold.severityLevel().intValue());
            }
            list.setQuick(true);
            String tmpvalue = "VALUE";
            if (attributeType != null
                    && attributeType.longValue() == 8L) {
                tmpvalue = "DATE";
            }
            if (predicate == null) {
                predicate = new ExpressionPredicate(tmpvalue, tmp, "EQ",
                        formattedCellValue, "AND");
                predicate.setFormatter("{1} {2} {3}");
                String sql = null;
                AbstractFunctor functor = null;
                try {
                    functor = (AbstractFunctor) FunctorMgr.getManager()
                            .getFunctor(predicate.function());
                } catch (final Exception ex) {
                    functor = (AbstractFunctor) FunctorMgr.getManager()
                            .getFunctor(predicate.function());
                }
                final FunctorEditor.PredicateMapper mapper = ((FunctorEditor) functor)
                        .getPredicateMapper();
                if (mapper != null) {
                    final String value = ExpressionHelper
                            .tryToConvertEnumerationToValue(
                                    predicate.attribute(), predicate.value());
                    sql = mapper.mapPredicateToSQL(functor,
                            predicate.tableName(), predicate.visualOperator(),
                            value);
                }
                predicate.setSQL(sql);
                predicate.setTableName(predicate.attribute());
                list.addPredicate(predicate);
                // The list gets the AND connector. The predicate gets its SQL from the functor's
                // mapper, as in filterOnSelected().
                list.setConnector("AND");
                ExpressionHelper.setCaptionNameFromTableName(predicate);
                thresholds.addExpression(list);
            } else {
                predicate.setFunction(tmpvalue);
                predicate2.setFunction(tmpvalue);
                predicate.setValue(formattedCellValue);
                predicate2.setValue(formattedCellValue);
                if (list != null) {
                    // Updates the Threshold Severity
                    list.setId(threshold.severityLevel());
                    list.addPredicate(predicate);
                }
            }
            if (list == null) {
                list = new ExpressionList(threshold.severityLevel().intValue());
                list.setQuick(true);
                list.addPredicate(predicate);
                thresholds.addExpression(list);
            }
        }
        // As in filterOnSelected(), the threshold definition goes back under "-4055" and
        // setState() applies it.
        if (ctx != null) {
            ctx.putProperty("-4055", thresholds);
            workspace.putProperty("-4050", ctx);
        } else {
            final MutablePBased tmpContext = new PropertySet();
            tmpContext.putProperty("-4055", thresholds);
            workspace.putProperty("-4050", tmpContext);
        }
        setState(workspace);
    }

    private void removeAllFiltersSelected(final ActionAdapterEvent e) {
        // remove all of the quick filters that have been put on this
        // adapter.
        eventFlowRows = false;
        // The filter definition is edited in place inside the state; setState() is not called
        // here. actionPerformed() then prunes the context and reloads.
        final MutablePBased ctx = (MutablePBased) getState().getProperty(
                "-4050");
        ExpressionDefinition filter = null;
        if (ctx != null) {
            filter = (ExpressionDefinition) ctx
                    .getProperty("-4051");
        }
        if (filter == null) {
            return;
        }
        ExpressionList list;
        final Enumeration enumeration = filter.elements();
        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                list = (ExpressionList) enumeration.nextElement();
                // Every list marked quick is removed, and all other lists are kept.
                if (list.isQuick()) {
                    filter.removeExpression(list);
                }
            }
        }
    }

    private void removeThresholdsSelected(final ActionAdapterEvent e) {
        // remove the quick thresholds that have been put on this
        // adapter.
        eventFlowRows = false;
        final MutablePBased ctx = (MutablePBased) getState().getProperty(
                "-4050");
        ThresholdDefinition thresholds = null;
        if (ctx != null) {
            thresholds = (ThresholdDefinition) ctx
                    .getProperty("-4055");
        }
        if (thresholds == null) {
            return;
        }
        // The action id chooses the mode. REMOVE_ALL_THRESHOLDS drops every quick list.
        // REMOVE_THRESHOLD drops each quick list that has a predicate captioned
        // removeThresholdName, ignoring case. Any other id returns at the first quick list.
        final Enumeration enumeration = thresholds.elements();
        ExpressionList list;
        ExpressionList rmlist = null;
        Enumeration e2;
        ExpressionPredicate predicate2;
        int i, act;
        if (enumeration != null) {
            i = 0;
            act = e.getAction();
            while (enumeration.hasMoreElements()) {
                list = (ExpressionList) enumeration.nextElement();
                if (list == null || !list.isQuick()) {
                    continue;
                }
                switch (act) {
                case REMOVE_ALL_THRESHOLDS:
                    thresholds.removeExpression(list);
                    break;
                case REMOVE_THRESHOLD:
                    i++;
                    e2 = list.elements();
                    // In REMOVE_THRESHOLD mode, a quick list without elements is skipped.
                    if (e2 == null) {
                        continue; // process next ExpressionList
                    }
                    while (e2.hasMoreElements()) {
                        predicate2 = (ExpressionPredicate) e2.nextElement();
                        if (predicate2.captionName().equalsIgnoreCase(
                                removeThresholdName)) {
                            rmlist = list;
                            thresholds.removeExpression(rmlist);
                            break;
                        }
                    }
                    break;
                default:
                    return;
                } // end case
            }
        }
    }

    private void removeFilterPredicateSelected(final ActionAdapterEvent e) {
        // remove the quick filter predicate that the user selected in the
        // popup menu
        eventFlowRows = false;
        final MutablePBased state = getState();
        final MutablePBased ctx = (MutablePBased) state
                .getProperty("-4050");
        ExpressionDefinition filter = null;
        if (ctx != null) {
            filter = (ExpressionDefinition) ctx
                    .getProperty("-4051");
        }
        if (filter == null) {
            return;
        }
        // idx replays the numbering from buildPopup. It starts at REMOVE_FILTER_PREDICATE for the
        // first predicate and counts every predicate of every quick list, so it must walk lists
        // and predicates in the same order as the menu did.
        int idx = 0;
        ExpressionList list;
        ExpressionPredicate predicate;
        Enumeration e2;
        int i, act;
        final Enumeration enumeration = filter.elements();
        if (enumeration != null) {
            i = 0;
            act = e.getAction();
            while (enumeration.hasMoreElements()) {
                list = (ExpressionList) enumeration.nextElement();
                if (list == null || !list.isQuick()) {
                    continue;
                }
                i++;
                e2 = list.elements();
                if (e2 == null) {
                    continue;
                }
                while (e2.hasMoreElements()) {
                    predicate = (ExpressionPredicate) e2.nextElement();
                    // ids are numbered as in buildPopup
                    if (idx == 0) {
                        idx = REMOVE_FILTER_PREDICATE - 1;
                    }
                    idx++;
                    // Only the predicate whose replayed id equals the picked action is removed;
                    // for example, action 111 removes the second predicate counted.
                    if (idx == act) {
                        list.remove(predicate);
                    }
                }
                // If the list is now empty, remove it
                if (list.size() == 0) {
                    // A quick list left empty is removed from the definition, so it no longer
                    // appears in the menu or counts for existsQuickFilter().
                    filter.removeExpression(list);
                }
            }
        }
    }

    private void removeThresholdPredicateSelected(final ActionAdapterEvent e) {
        // remove the quick threshold predicate that the user selected in the
        // popup menu
        eventFlowRows = false;
        final MutablePBased ctx = (MutablePBased) getState().getProperty(
                "-4050");
        ThresholdDefinition thresholds = null;
        if (ctx != null) {
            thresholds = (ThresholdDefinition) ctx
                    .getProperty("-4055");
        }
        if (thresholds == null) {
            return;
        }
        final Enumeration enumeration = thresholds.elements();
        ExpressionList list;
        ExpressionPredicate predicate;
        Enumeration e2;
        int i, idx, act;
        if (enumeration != null) {
            // Uses the same replay as removeFilterPredicateSelected(), starting at
            // REMOVE_THRESHOLD_PREDICATE like the threshold ids in buildPopup.
            idx = 0;
            i = 0;
            act = e.getAction();
            while (enumeration.hasMoreElements()) {
                list = (ExpressionList) enumeration.nextElement();
                if (list == null || !list.isQuick()) {
                    continue;
                }
                i++;
                e2 = list.elements();
                if (e2 == null) {
                    continue;
                }
                while (e2.hasMoreElements()) {
                    predicate = (ExpressionPredicate) e2.nextElement();
                    // ids are numbered as in buildPopup
                    if (idx == 0) {
                        idx = REMOVE_THRESHOLD_PREDICATE - 1;
                    }
                    idx++;
                    if (idx == act) {
                        list.remove(predicate);
                    }
                }
                // If the list is now empty, remove it
                if (list.size() == 0) {
                    // A quick threshold list left with no predicates is dropped from the
                    // definition.
                    thresholds.removeExpression(list);
                }
            }
        }
    }

    /**
     * Method invoked when the maximum row limit is changed.
     */
    public void adjustRowLimit(final int limit) {
        // Only the cached model is trimmed, by popping rows from the back until the count equals
        // the limit. For example, 120 cached rows with limit 100 pop 20 rows. A negative limit, or
        // a cache already at or below the limit, changes nothing.
        int oldCount = 0;
        if (cacheModel != null) {
            oldCount = ((PBasedTable) cacheModel).getRowCount();
        }
        if ((limit >= 0) && (oldCount > limit)) {
            int i = oldCount;
            while (i-- > limit) {
                ((PBasedTable) cacheModel).popBack();
            }
            // The table is repainted only when rows were removed.
            repaintTable();
        }
    }

    /**
     * Access the current model used to drive this adapter.
     */
    public PBasedModel getModel() {
        // Null after clearCache(), cleanup() or updateComponentFromState(), until a model is
        // passed in again.
        return cacheModel;
    }

    /**
     * Adds the region of the table's rows ("-4302"), where the link anchor of the view is kept,
     * to the context of the actions.
     */
    public Hashtable getActionContext() {
        final Hashtable context = super.getActionContext();
        context.put("-4302", REGION_TABLE_ROW);
        return context;
    }

    /**
     * Cleanup before deletion.
     */
    public void cleanup() {
        // The superclass is cleaned up first. Then the cached table's rows are cleared and the
        // bundle is dropped, after which getImageIcon() only returns icons already cached.
        super.cleanup();
        if (cacheModel != null) {
            ((PBasedTable) cacheModel).clear();
            cacheModel = null;
        }
        bundle = null;
    }

    public void dumpCurrencies() {
    }

    /**
     * Walks the rows and cells of a PBasedTable; produces no output.
     */
    public void dumpTable(final String name, final PBasedTable table) {
        if (name != null && name.length() > 0) {
        }
        if (table == null) {
            return;
        }
        int numRows, numCols, r, c;
        Object value;
        PBasedArray row;
        numRows = table.getRowCount();
        numCols = table.getColumnCount();
        for (r = 0; r < numRows; r++) {
            row = (PBasedArray) table.getRow(r);
            String encoding = (String) row
                    .getProperty("-13022");
            if (encoding == null) {
                encoding = "unknown";
            }
            for (c = 0; c < numCols; c++) {
                value = table.getCell(r, c);
            }
        }
    }

    /**
     * Remove a row at the given index in the current model.
     */
    public void removeRowAtIndex(final int index) {
        // An index beyond the cache is skipped for the cache but is still passed to the
        // superclass.
        if (cacheModel != null
                && index < ((PBasedTable) cacheModel).getRowCount()) {
            ((PBasedTable) cacheModel).remove(index, index,
                    ((PBasedTable) cacheModel).getRow(index));
        }
        super.removeRowAtIndex(index);
    }

    /**
     * Returns number of rows in the cached model.
     */
    public int getCacheEventCount() {
        // Zero when no model is cached.
        int rows = 0;
        if (cacheModel != null) {
            rows = ((PBasedTable) cacheModel).getRowCount();
        }
        return rows;
    }

    /**
     * Clears and drops the cached model.
     */
    public void clearCache() {
        // Nothing is cleared while there is no keyed context, even if a model is cached.
        if (keyedContext != null) {
            synchronized (keyedContext.getClass()) {
                if (cacheModel != null) {
                    ((PBasedTable) cacheModel).clear();
                    cacheModel = null;
                }
            }
        }
    }

    /**
     * Set by createContext(), setContext() or makeContext(). The update and cache methods assume
     * it is set.
     */
    protected KeyedContext keyedContext = null;
    private PBasedRequest rqst = null; // the current model request
    /**
     * Defaults to 100. It is replaced by the state's "-20001" value in initialize() and by the
     * max-row menu picks (50, 100 or 500).
     */
    private int maxRows = 100; // the maximum number of rows
                                // to keep on display at any
                                // time

    // - quick filter and threshold information associated with last cell
    // right-clicked on
    private String attributeName = null;
    /**
     * Set in buildPopup from the clicked cell and read by the handlers after a menu pick. It is
     * null when the click was not on a column.
     */
    private String colName = null;
    private Number attributeType = null;
    private String cellValue = null;
    /**
     * Set only for a non-null cell in an Attribute column. It is the compared value in every new
     * quick predicate.
     */
    private String formattedCellValue = null;
    /**
     * Reset to null in buildPopup. In REMOVE_THRESHOLD mode, predicate captions are matched
     * against it.
     */
    private String removeThresholdName = null;

    /**
     * These values are action ids, not row counts: MAX_ROWS_500 is 101 and sets 500 rows.
     */
    private static final int MAX_ROWS_100 = 100;
    private static final int MAX_ROWS_500 = 101;
    private static final int MAX_ROWS_50 = 102;
    private static final int FILTER_ON = 103;
    private static final int REMOVE_ALL_FILTERS = 104;
    private static final int REMOVE_ALL_THRESHOLDS = 105;
    private static final int CRITICAL = 106;
    private static final int WARNING = 107;
    private static final int INFO = 108;
    private static final int REMOVE_THRESHOLD = 109;
    private static final String REGION_TABLE_ROW = "TBLROW";
    /**
     * Predicate removal ids: 110 to 150 give 41 filter ids, and 151 to 199 give 49 threshold ids.
     * actionPerformed() routes picks by these ranges.
     */
    private static final int REMOVE_FILTER_PREDICATE = 110;
    private static final int REMOVE_FILTER_LAST_ID = 150;
    private static final int REMOVE_THRESHOLD_PREDICATE = 151;
    private static final int REMOVE_THRESHOLD_LAST_ID = 199;
    /**
     * Counter for predicate removal ids. It is reset at the start of buildPopup and again before
     * the threshold section.
     */
    private int lastMenu = 0;

    private Bundle bundle = KfwBundle.getBundle();

    private boolean resetrequestneeded = false;

    /**
     * Every method that uses it casts it to PBasedTable, so only a table model may be cached here.
     */
    protected PBasedModel cacheModel = null;

    /**
     * Starts true and is set to false by each quick filter and threshold handler.
     */
    protected boolean eventFlowRows = true;

    private static HashMap imageIcons = new HashMap();

    protected Vector expandedEvents = new Vector();

} // end of class KeyedTableAdapter
