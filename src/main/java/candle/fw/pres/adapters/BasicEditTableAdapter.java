package candle.fw.pres.adapters;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.Validator;
import candle.fw.pres.dialogs.ExpressionDisplayDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.Functor;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Color;
import java.text.Collator;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
This class handles the PBasedTable model object.
It is responsible for the creation of the table header
 **/

public abstract class BasicEditTableAdapter extends TableAdapter
    implements Validator, CellEditorListener {

//  This field is a hack to remember all the valid attributes in a situation
//  , query, filter, etc. table.  It is necessary because when a user editor a
//  child situation, we need to know what attributes are in the parent to
//  completely add the graphical tree correctly
//    Note the validAttributes is only filled in up to the last rendering of
//    this table
    protected static PBasedTable validAttributes = new PBasedTable();
    public static PBasedTable getValidAttributes() {
	return validAttributes;
    }

    /**
     * Results of expression building. Building starts as EMPTY and becomes COMPLETE once any row
     * adds a condition.
     */
    public static final int  EXPRESSION_COMPLETE  = 0,
                             EXPRESSION_EMPTY     = 1;

    // for when building the tree, the dummy node is used to attach into
    // when there are complex predicates
    // see formBranch method
    private static final String DUMMY_NODE = "*DUMMY*";
    static Unit unit = null;

    /**
     * Clears the shared valid-attribute list, so a new adapter never sees attributes from a table
     * rendered earlier.
     */
    public BasicEditTableAdapter() {
        setEditable(true);
        setSplittable(false);
        setSortable(false);
        setColumnLockingSupported(false);
        validAttributes.setColumns(null);
    }
    public boolean hasProperties() {
        return false;
    }

    public boolean isPrintable() {
        return false; //override in children as needed
    }

    public boolean supportsExtendedEdit(JTable jt, int row, int column) {
        return false;
    }

    // what type of table it is - some tables require special handling
    private boolean isFilter = false;
    private boolean isAddAttInProgress;
    private boolean isThreshold = false;
    private boolean isSituation = false;
    private boolean isQuery = false;

    // set the table type booleans
    protected final void setIsFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    protected final void setIsThreshold(boolean isThreshold) {
        this.isThreshold = isThreshold;

	// The threshold predicate exists only while the table is a threshold table. It is made once
	// and dropped when the flag is turned off.
	if (isThreshold) {
	    if (thresholdPredicate == null)
		thresholdPredicate = new ThresholdPredicate();
	}
	else
	    thresholdPredicate = null;
    }

    protected final void setIsSituation(boolean isSituation) {
        this.isSituation = isSituation;
    }

    protected final void setIsQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    // retrieve the table type booleans
    public boolean isFilter() {
        return isFilter;
    }

    public boolean isThreshold() {
	return isThreshold;
    }

    public boolean isSituation() {
        return isSituation;
    }

    public boolean isQuery() {
        return isQuery;
    }

    /**
     * A throwaway composite is built only to measure its minimum width.
     */
    public int getMinimumCellWidth() {
        PredicateCellComposite pcc = new PredicateCellComposite();
        return pcc.getMinimumSize().width;

    }

    // append the given number of empty rows to the table
    void addRows(PBasedTable ptable, int rowCount) {
        // Each new row has one empty string per current column and is appended after the existing
        // rows.
        int colCount = ptable.getColumnCount();

        for (int i = 0; i < rowCount; i++) {
            PBasedArray row = new PBasedArray();

            for (int j = 0; j < colCount; j++)
                row.add(new String(""));

            ptable.add(row);
        }
    }

    /**
        Create a row at the top of the table to show the checkbox for each
        column.
	First get the list of columns to include in the table.
	Then build an Array called rowData containing FilterState objects,
	one for each column.
	Each FilterState will determine whether to display a check for the
	column of the same index.
	Add the rowData array to the top of the table so that its data acts
	like a top row.
        @param ptable This is the first table to add the column selection row to
        @param inputDataObject The input data object contains the column
	properties, which include the list of selected columns and the valid
	column types.
    **/
    public void addVisabilityRow(PBasedTable ptable, MutablePBased inputDataObject) {
        // Each column gets a FilterState whose first flag is "checked", allowed only when the type
        // is valid, and whose second is "valid type". With a "-4057" name list, only listed
        // columns are checked. Otherwise, with a "-16003" list, only columns named there are
        // checked. With neither list, every column is checked.
        MutablePBased parPs = (MutablePBased) inputDataObject.getProperty("-4050");
        String[] filterColNames = null;
        ObjectArray oa = null;
        String[] validFilterTypes = null;

        // get the array of column names representing the selectable columns
        Array columnArray = (Array) inputDataObject.getProperty("-16003");

        // if the filter has attribute defined for it, then use those rather
        // than the columnArray above
        if (parPs != null) {
            filterColNames = (String[])parPs.getProperty("-4057");
            // if there is a list of attribute names, create an "ObjectArray"
            // object which is a format that can use a ".element()" method
            // instead of the "at()" method needed below
            if (filterColNames != null )
                oa = new ObjectArray(filterColNames);

            // get the list of valid types for columns
            validFilterTypes = (String []) parPs.getProperty("-17500");
        }

        // the rowData array stores the initial contents of this list
        // each FilterState is saying whether the column will display a check
        // or not
        Array rowData = new Array();
        int k = -1;
        int colCount = ptable.getColumnCount();

        // j loops through all the Attributes, or Columns
        for (int j = 0; j < colCount; j++){
            boolean dontSkip = false;
            boolean validType = true;
            PBased column = (PBased) ptable.getColumn(j);
            String attName = (String) column.getProperty("-1020");
            // check that this attribute is listed in the list of
            // selected attributes
            if (oa != null) {
                Enumeration e = oa.elements();
                while(dontSkip == false && e.hasMoreElements()) {
                    String name = (String) e.nextElement();
                    if (name.equals(attName))
                        dontSkip = true;

                    validType = ((Attribute) column).isSupportedType(validFilterTypes);
                }
            } else if (columnArray != null) {
                Enumeration e = columnArray.elements();
                while (dontSkip == false && e.hasMoreElements()) {
                    String name = (String) e.nextElement();
                    // A wrapped name has its parentheses stripped before comparing, so "AVG(Rate)"
                    // matches the column "Rate".
                    if (name.indexOf("(") > -1) {
                        name = name.substring( name.indexOf("(")+1,
                                               name.indexOf(")") );
                    }
                    // A match sets dontSkip, which ends the while loop. A mismatch keeps
                    // searching.
                    if (name.equals(attName))
                        dontSkip = true;
                    else
                        dontSkip = false;
                }
            } else dontSkip = true;

            //filter everything that is not selectable (disabled "dontSkip")
            rowData.add( new FilterState(dontSkip & validType, validType) );
        }

        // The row goes to the front, so the check boxes sit in row 0. Readers of this table rely
        // on that and start expressions at row 1.
        ptable.pushFront(rowData);
    }

    // set whether an Attribute is in progress of being added to a table or not
    // users can add attributes per row, and hence, only the top row should be
    // checked
    public void addAttInProgress(boolean inProgress){
        this.isAddAttInProgress = inProgress;
    }
    /**
    Determine whether any cell editor's content is valid. Get value of cell
    editor so as to directly verify it.
    @returns If true, return boolean indicating whether all cell editors have
        a valid value
    **/
    boolean readyToCommit(JTable jt) {
        // if the objects are not there yet for activation, then return true
        // prevents the user from being locked until the activation process
        // actually occurs
        TableModelAdapter model = null;
        if (jt.getModel() instanceof TableModelAdapter)
            model = (TableModelAdapter)jt.getModel();
        else
            return true;

        Array invalidArray = null;
        boolean readyToCommit = true;
        int rowCount = model.getRowCount();
        int validExists = 0;

        for (int i = 0; i < rowCount; i++) {
            Sequence rowSeq = model.getRow(i);

            if (!(rowSeq instanceof PBased))
                continue;
            PBased row = (PBased) rowSeq;

            invalidArray = (Array) row.getProperty("-1030");

            if (invalidArray != null && invalidArray.size() > 0) {
                Pair columnIdPair = (Pair) invalidArray.front();
                int columnIndex = model.getColumnIDIndex(columnIdPair.first);

                readyToCommit = false;

                if (columnIndex >= 0) {
                    if (jt.isEditing())
                        jt.getCellEditor().cancelCellEditing();
                    break;
                }
            }
        }

        return readyToCommit;
    }

    /**
     * A null model leaves the table unchanged. Editability comes from "-1036" on the current model
     * and defaults to true.
     */
    public void updateComponentFromModel(PBasedModel objToUpdateFrom) {

        if (objToUpdateFrom != null) {
	    boolean editable = true;
	    PBasedModel mb = getModel();
	    if (mb != null) {
		Boolean isTableEditable = (Boolean)mb.getProperty("-1036");
		if (isTableEditable != null)
		    editable = isTableEditable.booleanValue();
	    }
	    setEditable(editable);
            try {
                PBasedTable pbt = (PBasedTable) objToUpdateFrom;
                TableModelAdapter tma = new TableModelAdapter(pbt);
		tma.setEditable(editable);

                EditAdapter ea = (EditAdapter)
                    getEditAdapter( getAppContext() );
                MutablePBased editState = ea.getEditState();
                Array visibleCols = null;

                // possibly get the array of visible column names
                if (editState != null) {
                    PBased pbo = (PBased)
                        editState.getProperty("-4050");
                    if (pbo != null){
                        // the visible column names, in the saved column order
                        visibleCols = (Array)
                              pbo.getProperty("-4059B");
                    }
                }

                Object componentObj = getComponent();

                if (componentObj instanceof JTable) {
                    JTable jt = (JTable) componentObj;

                    jt.setModel(tma);
                    tma.getRowCount();

                    TableColumnModel tcm = jt.getColumnModel();
                    TableColumn tc = null;
                    // the column header must be prepared
                    if (tcm != null) {
                        int j = 0;
                        // Cleared before the columns are rebuilt, so only this table's Attribute
                        // columns are collected and then sorted.
                        validAttributes.setColumns(null);
			int oldColCount = tcm.getColumnCount();

                        if (oldColCount > 0) {
			    // Need to remove the columns from the end to the
			    // beginning in order to preserve non-null column
			    // properties.
                            for (int i = oldColCount - 1; i >= 0; i--) {
                                tc = tcm.getColumn(i);
                                tcm.removeColumn(tc);
                            }
                        }

                        Enumeration colEnum = tma.getColumnElements();

                        if (colEnum != null) {
                            while (colEnum.hasMoreElements()) {
                                PBased column = (PBased)
                                    colEnum.nextElement();

				// The model index j follows the order of tma's columns, so view column j initially
				// shows model column j.
				tc = new TableColumn(j);
                                tcm.addColumn(tc);

				prepColumn(jt, j, tc, column, editable);
				if (column instanceof Attribute)
				    validAttributes.addColumn(column);

                                j++;
                            }
                        }

                        if (visibleCols != null) {
                            // reorder the columns visually for this editor
                            TableColumnModel tcm2 = jt.getColumnModel();
                            tc = null;
                            int columnID;
                            int toIndex;
			    // must offset the column move if the table has the
			    // "+" column at the beginning
			    int plusColOffset = 0;
			    if (isThreshold)
				plusColOffset = 1;
                            // Each saved name is moved into view position k, so the saved columns
                            // lead in saved order. A threshold table keeps its first slot for the
                            // "+" column. Saved [B, A] on a threshold table moves B to 1 and A to
                            // 2.
                            for (int k = 0; k < visibleCols.size(); k++) {
                                String col = (String) visibleCols.at(k);
                                columnID = tcm2.getColumnIndex(col);
                                if (columnID >= 0) {
                                    // Set once any saved column is moved. Nothing in this class
                                    // resets it.
                                    columnHasMoved = true;
                                    tcm2.moveColumn(columnID, k + plusColOffset);
                                }
                            }
                        }

			// All the columns have been prepared now sort the
			// validAttributes array alphabetically
			sortValidAttributes();

                        resizeColumns(jt, 0, -1, 0, -1);
                        jt.invalidate();
                        jt.validate();
                        jt.repaint();
                    }
                }
            }

            catch (Exception e) {;}
        }
    }

    /**
     *	Sort the validAttributes array alphabetically
     */
    protected void sortValidAttributes() {
	if (validAttributes != null
	    && validAttributes.getColumnCount() > 0) {
	    Collator col = Collator.getInstance();
	    // At PRIMARY strength only base letters count, so keys differing only in case compare
	    // equal.
	    col.setStrength(Collator.PRIMARY); // Set case insensitive

	    Array valAttAry = new Array();
	    Enumeration colEnum = validAttributes.columnElements();
	    while (colEnum.hasMoreElements())
		valAttAry.pushBack(colEnum.nextElement());

	    Sorting.sort(valAttAry
		, new AttributeLessCollator(col));

	    colEnum = valAttAry.elements();
	    // The sorted copy replaces the columns, because the sort runs on a separate Array.
	    validAttributes.setColumns(null);
	    while (colEnum.hasMoreElements()) {
		Attribute column = (Attribute) colEnum.nextElement();
		validAttributes.addColumn(column);
	    }
	    valAttAry = null;

	}
    }
    class AttributeLessCollator implements BinaryPredicate {
	private Collator col;
	public AttributeLessCollator(Collator col) {
	    this.col = col;
	} // end of constructor

	public boolean execute(Object o1, Object o2) {
	    StringBuffer attDescript1 =
		new StringBuffer().append((String)((Attribute) o1).getProperty("-16009"));
	    attDescript1.append((String)((Attribute) o1).getProperty("-16000"));
	    String s1 = attDescript1.toString();

	    StringBuffer attDescript2 =
		new StringBuffer().append((String)((Attribute) o2).getProperty("-16009"));
	    attDescript2.append((String)((Attribute) o2).getProperty("-16000"));
	    String s2 = attDescript2.toString();

	    // Strictly less-than, so equal keys return false, as an ordering predicate for sorting
	    // needs. The key is "-16009" followed by "-16000": "ab" and "Cd" give "abCd". A null part
	    // is appended as the text "null".
	    return (col.compare(s1, s2) < 0 ? true : false);
	} // end of execute
    } // end of class AttributeLessCollator

    /**
     * All columns of this adapter share one ColumnSizeListener, created on first use. An editor is
     * installed only for Attribute columns when the table is editable. Other columns go to
     * setUpColumn, which does nothing here.
     */
    private void prepColumn(JTable jt, int index,
			    TableColumn tc, PBased column, boolean editable) {
	if (columnChange == null)
	    columnChange = new TableAdapter.ColumnSizeListener(jt);
	tc.addPropertyChangeListener(columnChange);

	PredicateCellRenderer pcr = new PredicateCellRenderer(jt);
	PredicateCellEditor pce = null;
	int colAlignment;
	pcr.setIsFilter(isFilter);
	pcr.setIsThreshold(isThreshold);

	tc.setCellRenderer( pcr );
	colAlignment = adjustColumnHeading(jt, tc, column);
	if (column instanceof Attribute){
	    Attribute colAtt = (Attribute) column;

	    pcr.setFormatter(colAtt);

	    if (editable) {
		pce = new PredicateCellEditor(this,
					      jt,
					      colAtt,
					      isSituation,
					      isQuery);
		pce.setIsFilter(isFilter);
		pce.setHorizontalAlignment(colAlignment);
		tc.setCellEditor(pce);
		pce.addCellEditorListener(this);
	    }

	    // The checkbox of the table is filled with FilterState objects
	    if (isFilter
		&& isAddAttInProgress)
		jt.setValueAt( new FilterState(true, true), 0, index );

            // if the table supports column functions adorn the header
            if (supportsColumnFunctions())
                adornColumnHeader(jt, index);

	    // The renderer and editor both use the alignment returned by adjustColumnHeading.
	    pcr.setHorizontalAlignment(colAlignment);
	}
        else {
	    setUpColumn(jt, tc, index);
        }
    }

    /**
     * Uses the same editable rule as updateComponentFromModel: the model's "-1036" flag, or
     * editable when it is absent.
     */
    protected void columnAdded(JTable jt,
		               int index,
		               TableColumn tc,
			       PBased column){
	boolean editable = true;
	PBasedModel mb = getModel();
	if (mb != null) {
	    Boolean isTableEditable = (Boolean)mb.getProperty("-1036");
	    if (isTableEditable != null)
		editable = isTableEditable.booleanValue();
	}

	prepColumn(jt, index, tc, column, editable);

    }

    /**
        Commits any cell edit in progress and checks that the table holds
        no invalid cells.
        @throws InvalidObjException if table is invalid
    **/
    public void validate() throws InvalidObjException {
	Object component = getComponent();
        if (component == null
	    || !(component instanceof JTable)) return;

	JTable jt = (JTable)component;
	JTable mj = getMainTable();
	JTable lock = getLockedTable();

	if ((mj != null && mj.isEditing())
	    || (lock != null && lock.isEditing())) {
	    Object newValue = null;
	    TableCellEditor cellEditor = jt.getCellEditor();
	    int row = jt.getEditingRow();
	    int col = jt.getEditingColumn();
	    stopCellEditing();
	    if (cellEditor instanceof PredicateCellEditor) {
		PredicateCellEditor pce = (PredicateCellEditor)cellEditor;
		try {
		    // A value that fails validateCell, or throws, is not written back. The invalid cell
		    // still makes readyToCommit fail below.
		    if (pce.validateCell())
			newValue = pce.getCellEditorValue();
		}
		catch (Exception exc) {}
	    }
	    else if (cellEditor instanceof ThresholdEditAdapter) {
		newValue = cellEditor.getCellEditorValue();
	    }

	    if (newValue != null)
		jt.setValueAt(newValue, row, col);
	}

	if (!readyToCommit(jt))
	    throw new InvalidObjException(this);
    }

    /**
     * Row 0 must hold a FilterState in every column, as built by addVisabilityRow, or the cast
     * fails. Columns are read in view order and mapped back to model indexes. The saved names
     * therefore follow what the user sees, even after columns were dragged.
     */
    public void updateStateFromComponent() {
	if ( getEditAdapter(getAppContext() ) != null) {
	    PBasedTable pbt = (PBasedTable) getModel();
	    JTable jt = null;
	    Object componentObj = getComponent();
	    if ( componentObj instanceof JTable) {
		jt = (JTable)componentObj;
	    }
            if (pbt instanceof PBasedTable && jt != null) {
                TableModelAdapter tma = (TableModelAdapter) jt.getModel();
                int totalColCount = jt.getColumnCount();
                EditAdapter ea = (EditAdapter)
                    getEditAdapter(getAppContext() );
                MutablePBased editState = ea.getEditState();
                Array newSelVisableAtts = new Array();
                Array visibleAtts = new Array();
                int k = 0;
                boolean dataChanged = true;

                // get the attributes that are marked as selected
                // the first row holds the check box of each column
                for (int j = 0; j < totalColCount; j++) {
                    FilterState boxChecked = (FilterState)
                        jt.getValueAt(0, j);
                    int modelIndex = jt.convertColumnIndexToModel(j);
                    PBased column = (PBased)
                        pbt.getColumn(modelIndex);
                    Object colName = column.getProperty("-1020");

                    // create an array of selected columns
                    if ( boxChecked != null
                         && boxChecked.booleanValue() ) {
                        newSelVisableAtts.add(colName);
                        visibleAtts.pushBack(colName);
                        k++;
                    }
                 }

                 String [] names = new String[k];
                 for (int i = 0; i < k; i++)
                     names[i] = (String) newSelVisableAtts.at(i);

                 MutablePBased parPs = (MutablePBased)
                     editState.getProperty("-4050");

                 // if there are no currently defined properties for the
                 // table, then create a new property objects
                 if (parPs == null) {
                     parPs = new PropertySet();
                     editState.putProperty("-4050",
                                                  parPs);
                     dataChanged = true;
                 }
                 else { // if columns are set, then check to see if values
                     // changed
                     String [] oldNames = (String[])
                         parPs.getProperty("-4057");
                     // get the array of column names that are selected
                     Array atts = (Array)
                         parPs.getProperty( "-4059B", new Array() );
                     int attsI = atts.size();
                     int visSize = visibleAtts.size();

                     // compare the visible columns for the old and new ones
                     if (attsI > 0 && attsI == visSize ) {
                         dataChanged = false;
                         for (int i = 0; i < attsI; i++) {
                             if (!atts.at(i).equals(visibleAtts.at(i))){
                                 dataChanged = true;
                                 break;
                             }
                         }
                     }

                     // compare the selected columns for the old and new ones
                     if (dataChanged && !dataChanged && oldNames != null) {
                         dataChanged = true;

                         if (names.length == oldNames.length) {
                             for (int i = 0; i < names.length; i++) {

                                 boolean found = false;
                                 for (int j = 0; j < names.length; j++) {
                                     if (names[i].equals(oldNames[j])) {
                                         found = true;
                                         dataChanged = false;
                                         break;
                                     }
                                 }

                                 if (!found)
                                     break;
                             }
                         }
                     }
                 }

                 if (dataChanged) {
                     parPs.putProperty("-4057", names);
                     // add an array of the visible columns
                     // so the order of the columns can be maintained
                     parPs.putProperty("-4059B", visibleAtts);
                 }

                 // save the filters
                 ExpressionDefinition ed
                     = new ExpressionDefinition("FilterExpression");
                 // filter processing
                 boolean isExpr = false;
                 try {
                     // Filter expressions start at row 1 and column 0, because row 0 holds the
                     // check boxes. When no row has a condition, "-4051" is removed rather than
                     // stored empty.
                     isExpr = buildExpressionDefinition(ed, 1, 0);
                 } catch(InvalidObjException ioe) {}
                 MutablePBased parPs2 = (MutablePBased)
                     editState.getProperty("-4050");

                 if (parPs2 != null) {
                     if (!isExpr) // only blank cells exist
                         parPs2.removeProperty("-4051");
                     else // valid information is in at least one row
                         parPs2.putProperty("-4051",
                                             ed );
                 }
                 else {
                    if (isExpr) {
                        parPs2 = new PropertySet();
                        parPs2.putProperty("-4051", ed);
                        editState.putProperty("-4050", parPs2);
                    }
                 }
            }
        }
    }

    /**
        Listen for editor stop event and capture it for exposure through the
        updateModelFromComponent method
        @param cellEditorEvent
    **/
    public void editingStopped(ChangeEvent cellEditorEvent) {
	// The editing column is read here and held in a final local. The selection update and endEdit
	// are queued to run later on the event thread, so this listener returns before they happen.
	JTable jt = (JTable)getComponent();
	final int selectedColumn = jt.getEditingColumn();
	final Thread editStopper
	    = new Thread() {
		public void run() {
		    JTable jt = (JTable)getComponent();

		    int modelIndex[] = getColumnModelIndex(selectedColumn, selectedColumn, (JTable)getComponent());
		    setSelectedColumn( jt.getColumnModel().getColumn(modelIndex[0]).getHeaderValue());

		    endEdit(null);
		}
	};
	SwingUtilities.invokeLater(editStopper);
    }

    /**
        Listen for editor cancel. Does nothing.
        @param cellEditorEvent
    **/
    public void editingCanceled(ChangeEvent cellEditorEvent) {}

    protected void setUpColumn(JTable jt, TableColumn tc, int colIndex) {}

    /**
     *      Returns true if any filter or threshold has a functor that is a Column Function
     **/
    public boolean hasColumnFunctions() {
        return hasColumnFunctions(null);
    }

    /**
     *      Returns true if any filter or threshold has a functor that is a Column
     *      Function and is not in the provided arrayOfFunctionNames
     *      @param arrayOfFunctionNames could be null or the actual functor name such
     *      as "CTI_ContainsFunction"
     **/
    public boolean hasColumnFunctions(Array arrayOfFunctionNames) {
        // Scans every cell, including the check-box row, whose FilterState values are skipped.
        // Blank predicates are ignored, and the scan stops at the first match.
        JTable jt = (JTable)getComponent();
        TableModelAdapter tma = (TableModelAdapter)jt.getModel();
        PBasedTable ptable = tma.getTable();

        boolean colFuncFound = false;

        // build a list of filters
        int numRows = ptable.getRowCount();
        int numCols = ptable.getColumnCount();

            for (int i = 0; i < numRows && !colFuncFound; i++) {
                for (int j = 0; j < numCols && !colFuncFound; j++) {
                    Object o = ptable.getCell(i, j);

                    if (o instanceof ExpressionPredicate) {
                        ExpressionPredicate predVal = (ExpressionPredicate) o;
                        String potValue = predVal.rawValue();

                        if (potValue != null && potValue.trim().length() > 0)
                            if (containsColumnFunction(predVal,
                                                       arrayOfFunctionNames))
                                colFuncFound = true;
                    }
                }
            }

        return colFuncFound;
    }

    /**
     *      Returns true if the predicate or complex predicate has a Column Function
     *      and is not in the provided arrayOfFunctionNames
     * @param predicate ExpressionPredicate
     * @param arrayOfFunctionNames Array
     * @return boolean true if a column function found
     */
    private boolean containsColumnFunction(ExpressionPredicate predicate,
                                           Array arrayOfFunctionNames) {
        // A functor unknown to FunctorMgr counts as not a column function. Excluding the top-level
        // functor by name still lets its sub-predicates be checked.
        boolean contains = false;
        String functor = predicate.function();
        Functor funTor = FunctorMgr.getManager().getFunctor(functor);
        boolean excluded = false;

        if (funTor != null) {
            if (arrayOfFunctionNames != null) {
                String funName = funTor.getName();
                Enumeration e = arrayOfFunctionNames.elements();

                while (!excluded && e.hasMoreElements()) {
                    String element = (String) e.nextElement();

                    if (funName.equals(element))
                        excluded = true;
                }
            }

            if (!excluded)
                contains = funTor.isColumnFunction();
        }

        if (!contains && predicate.isComplex()) {
            Enumeration e = predicate.complexPredList().elements();

            while ( !contains && e.hasMoreElements()) {
                ExpressionPredicate ep = (ExpressionPredicate) e.nextElement();

                contains = containsColumnFunction(ep, arrayOfFunctionNames);
            }
        }

        return contains;
    }

    /**
     *      Returns true if any filter or threshold uses the given function
     * @param functionName String
     * @return boolean true if the function is found
     */
    public boolean hasFunction(String functionName) {
        JTable jt = (JTable)getComponent();
        TableModelAdapter tma = (TableModelAdapter)jt.getModel();
        PBasedTable ptable = tma.getTable();


        // build a list of filters
        boolean foundFunction = false;
        int numRows = ptable.getRowCount();
        int numCols = ptable.getColumnCount();

            for (int i = 0; i < numRows && !foundFunction; i++) {
                for (int j = 0; j < numCols && !foundFunction; j++) {
                    Object o = ptable.getCell(i, j);

                    if (o instanceof ExpressionPredicate){
                        ExpressionPredicate predVal = ((ExpressionPredicate) o);
                        String potValue = predVal.rawValue();

                        if ((potValue != null) && (potValue.trim().length() > 0)) {
                            if (containsFunction(predVal, functionName))
                                foundFunction = true;
                        }
                    }
                }
            }


        return foundFunction;
    }

    /**
     *      Returns true if the predicate or complex predicate uses the given
     *      function
     * @param predicate ExpressionPredicate
     * @param functionName String
     * @return boolean true if the function is found
     */
    private boolean containsFunction(ExpressionPredicate predicate, String functionName) {
        // Matches on the predicate's function string directly, without looking it up in
        // FunctorMgr. A null function matches nothing.
        String functor = predicate.function();
        boolean functionFound = false;

        if (functor != null) {
            if (functor.equals(functionName)){
                functionFound = true;
            }
        }

        if (!functionFound && predicate.isComplex()) {
            Enumeration e = predicate.complexPredList().elements();

            while (! functionFound && e.hasMoreElements()) {
                ExpressionPredicate ep = (ExpressionPredicate) e.nextElement();
                functionFound = containsFunction(ep, functionName);
            }
        }

        return functionFound;
    }

    public boolean buildExpressionDefinition(ExpressionDefinition ed,
                                             int startRowIndex,
                                             int startColIndex)
        throws InvalidObjException {
        return buildExpressionDefinition(ed,startRowIndex, startColIndex, true);
    }
    /**
     * Rows become alternatives and the non-empty cells of a row are ANDed. Rows (A, B) and (C)
     * give (A AND B) OR (C). Rows with no non-empty predicate add nothing. Each predicate's final
     * connector is set to "AND" in place, so the table's own cell objects are changed. Returns
     * true only if at least one row was added.
     */
    public boolean buildExpressionDefinition(ExpressionDefinition ed,
                                             int startRowIndex,
                                             int startColIndex,
                                             final boolean fixCaptions)
	throws InvalidObjException {

	// Any edit in progress is ended first, so the value being typed is part of the expression.
	stopCellEditing();

	int notComplete = EXPRESSION_EMPTY;
	Object o;

	Object componentObj = getComponent();
	if ( componentObj instanceof JTable) {
	    JTable jt = (JTable) componentObj;
	    TableModelAdapter tma = null;
	    if (! (jt.getModel() instanceof TableModelAdapter) )
		throw new InvalidObjException(this);
	    tma = (TableModelAdapter) jt.getModel();

	    ExpressionList expressionList = null;
	    PBasedTable ptable = (PBasedTable) getModel();
	    // build a list of filters
	    int numRows = jt.getRowCount();
	    int numCols = jt.getColumnCount();
	    // only check the rows that have column information
	    for (int i = startRowIndex; i < numRows; i++) {
		boolean rowComplete = false;
		expressionList = createExpressionList(i);
		// A row is marked quick if its row header has "-20000" set or if any of its predicates is
		// quick.
		expressionList.setQuick(getRowHeaderProperty(i,
							     "-20000"));

		for (int j = startColIndex; j < numCols; j++) {
		    o = jt.getValueAt(i, j);

		    if (o instanceof ExpressionPredicate) {
			ExpressionPredicate predVal = ((ExpressionPredicate) o);
			if (!predVal.isEmpty()) {
			    if (predVal.isQuick())
				expressionList.setQuick(true);
			    predVal.setFinalConnector("AND");
			    expressionList.addPredicate(predVal);
			    rowComplete = true;
			}
		    }
		} // for (int j = startColIndex; j < numCols; j++)

		if (rowComplete) {
		    ed.addExpression(expressionList, "OR");
		    notComplete = EXPRESSION_COMPLETE;
		}
	    } // for (int i = startRowIndex; i < numRows; i++)

	    return(notComplete == EXPRESSION_COMPLETE);
	}
	else
	    throw new InvalidObjException(this);
    }

    protected ExpressionList createExpressionList(int rowIndex) {
        return new ExpressionList();
    }

    /**
     * Builds the string from buildExpressionDefinition
     */
    public String buildExpressionString(boolean useConverted,
                                        int startRowIndex,
                                        int startColIndex) {
	String badString = new String("");

	// build the expression
	ExpressionDefinition ed = new ExpressionDefinition("stringer");

	try {
	    if (buildExpressionDefinition(ed,
                                          startRowIndex,
                                          startColIndex,
                                          useConverted)) {
		return(ed.expressionString(true, !useConverted, false, true, false));
	    }
	    else {
		return(badString);
            }
	}
	catch(InvalidObjException ex) {
	    return(badString);
        }
        catch(Exception e) {
            return(badString);
        }
    }

    /**
     * Next id for tree nodes and links, reset by each buildExpressionTree.
     */
    private int intID;

    public PBasedTree buildExpressionTree(PBasedTree tree,
                                          boolean useConverted,
                                          int startRowIndex,
                                          int startColIndex) {

        PBasedTree ptree = null;

    	// Always start numbering the nodes at 0
    	this.intID = 0;

        if (tree != null) {
            ptree = tree;
            ptree.removeAllNodes();
        }
        else
            ptree = new PBasedTree();

        stopCellEditing();

        int notComplete = EXPRESSION_EMPTY;
        Object o;

        Object componentObj = getComponent();

        if (componentObj instanceof JTable) {
            JTable jt = (JTable) componentObj;
            TableModelAdapter tma = null;

            if (!(jt.getModel() instanceof TableModelAdapter))
                return ptree;

            tma = (TableModelAdapter) jt.getModel();

            ExpressionPredicate ep;
            PBasedTable ptable = (PBasedTable) getModel();
	    // only check the rows that have column information
            int numRows = jt.getRowCount();
            int numCols = jt.getColumnCount();

            // Build the topBranch given all the property that will be used later (filters, situation, queries, etc...)
            MutablePBased topBranch = getRootNode();
            MutablePBased persistsBranch = null;
            MutablePBased actionBranch = null;
            MutablePBased endNode = null;
            MutablePBased thresholdTopBranch = null;
            MutablePBased queryGroupByNode = null;
            MutablePBased querySortByNode = null;
            MutablePBased atomizeBranch = null;
            ptree.addNode(topBranch);

            // The sort-by and group-by branches are built only when their text is non-blank after
            // trimming. Each is a root node with one caption child.
            if (isQuery()) {
                PBasedModel mb = (PBasedModel)
                    ptable.getProperty("-1001");

                if (mb != null) {
                    String sortByText = ExpressionDisplayDialog.getSortByText(mb, useConverted);
                    String groupByText = ExpressionDisplayDialog.getGroupByText(mb, useConverted);

                    if (sortByText != null) {
                        sortByText = sortByText.trim();

                        if (sortByText.length() >= 1) {
                            querySortByNode = getSortByRootNode();
                            ptree.addNode(querySortByNode);
                            PBasedModel sortByNode = new PBasedModel(String.valueOf(intID++), "Node", sortByText);
                            sortByNode.putProperty("-3002", Color.white.getRGB());
                            ptree.addNode(sortByNode);
                            ptree.addEdge(querySortByNode, sortByNode, createLink());
                        }
                    }

                    if (groupByText != null) {
                        groupByText = groupByText.trim();

                        if (groupByText.length() >= 1) {
                            queryGroupByNode = getGroupByRootNode();
                            ptree.addNode(queryGroupByNode);
                            PBasedModel groupByNode = new PBasedModel(String.valueOf(intID++), "Node", groupByText);
                            groupByNode.putProperty("-3002", Color.white.getRGB());
                            ptree.addNode(groupByNode);
                            ptree.addEdge(queryGroupByNode, groupByNode, createLink());
                        }
                    }
                }
            }

            // Situation side branches. The persist branch appears only for a count above 1.
            // Atomize appears for a non-blank column, with a caption of table "." column, as in
            // "T.C". The action branch appears for non-blank text.
            if (isSituation()) { // Situation Branch....
                PBasedModel mb = (PBasedModel)
                    ptable.getProperty("-1001");

                if (mb != null) {
                    Number persistsCount = (Number) mb.getProperty("-17026");
                    String atomizeColumn = (String) mb.getProperty("-17027");
                    String atomizeTable = (String) mb.getProperty("-17028");
                    String whenExp = (String) mb.getProperty("-17020");
                    String whileExp = (String) mb.getProperty("-17021");
                    String actionText = (String) mb.getProperty("-17009");
                    StringBuffer sb = new StringBuffer();

                    // Start adding the top sub branch

                    // Add the Persists count
                    if (persistsCount != null && persistsCount.intValue() > 1) {
                        persistsBranch = getPersistRootNode();
                        ptree.addNode(persistsBranch);
                        PBasedModel sortByNode = new PBasedModel(String.valueOf(intID++), "Node", persistsCount.toString());
                        sortByNode.putProperty("-3002", Color.white.getRGB());
                        ptree.addNode(sortByNode);
                        ptree.addEdge(persistsBranch, sortByNode, createLink());
                    }

		    if (atomizeColumn != null &&
			atomizeColumn.trim().length() > 0) {
                        sb = new StringBuffer(atomizeTable);
                        sb.append(".").append(atomizeColumn);
                        atomizeBranch = getAtomizeRootNode();
                        ptree.addNode(atomizeBranch);
                        PBasedModel sortByNode =
                            new PBasedModel(String.valueOf(intID++),
                                            "Node",
					    sb.toString());
                        sortByNode.putProperty("-3002",
                                               Color.white.getRGB());
                        ptree.addNode(sortByNode);
                        ptree.addEdge(atomizeBranch, sortByNode, createLink());
		    }

                    // Add the Action List...................
                    if (actionText != null) {
                        actionText = actionText.trim();

                        if (actionText.length() >= 1) {
                            actionBranch = getActionRootNode();
                            ptree.addNode(actionBranch);
                            PBasedModel sortByNode = new PBasedModel(String.valueOf(intID++), "Node", actionText);
                            sortByNode.putProperty("-3002", Color.white.getRGB());
                            ptree.addNode(sortByNode);
                            ptree.addEdge(actionBranch, sortByNode, createLink());
                        }
                    }

                    // Generate the Subbranch for Until but not yet attached
                    // until later
                    boolean addedToTree = false;

                    // One UNTIL node is shared by the when and while captions. It is created by
                    // whichever of them is non-blank first.
                    if (whenExp != null || whileExp != null) {
                        if (whenExp != null) {
                            whenExp = whenExp.trim();

                            if (whenExp.length() >= 1) {
                                thresholdTopBranch = getUntilRootNode();
                                ptree.addNode(thresholdTopBranch);
                                addedToTree = true;
                                // The buffer is reused, so it is emptied before each caption is
                                // built.
                                sb.setLength(0);
                                sb.append(bundle.getString("KFWc0087")).append("(").append(whenExp).append(")");

                                PBasedModel sortByNode = new PBasedModel(String.valueOf(intID++), "Node", sb.toString());
                                sortByNode.putProperty("-3002", Color.white.getRGB());
                                ptree.addNode(sortByNode);
                                ptree.addEdge(thresholdTopBranch, sortByNode, createLink());
                            }
                        }

                        if (whileExp != null) {
                            whileExp = whileExp.trim();

                            if (whileExp.length() >= 1) {
                                sb.setLength(0);
                                sb.append(bundle.getString("KFWc0088")).append("(").append(whileExp).append(")");

                                PBasedModel sortByNode = new PBasedModel(String.valueOf(intID++), "Node", sb.toString());
                                sortByNode.putProperty("-3002", Color.white.getRGB());
                                ptree.addNode(sortByNode);

                                if (!addedToTree) {
                                    thresholdTopBranch = getUntilRootNode();
                                    ptree.addNode(thresholdTopBranch);
                                    addedToTree = true;
                                }

                                ptree.addEdge(thresholdTopBranch, sortByNode, createLink());
                            }
                        }
                    }
                } // if (mb.... Situation Properties
            }
            MutablePBased prevTopBranch = topBranch;
            String prevAndOr = "OR";
            MutablePBased theLeaf = null;
            // Tables other than situations and filters get one end node per row, each hung from
            // the root, so every row is its own OR path. Situations and filters share the end node
            // created on the first row. The optional side branches are attached to that shared
            // node, and only in this case.
            for (int i = startRowIndex; i < numRows; i++) {
                boolean leafIsComplete = false;
                // In case of situation, always add the End Point of the branches to the Top Dummy Nodes
                if (!isSituation() && !isFilter()) {
                    endNode = getEndNode(i);
                    ptree.addNode(endNode);
                    ptree.addEdge(topBranch, endNode, createLink());
                }
                else if (endNode == null) {
                    endNode = getEndNode(i);
                    ptree.addNode(endNode);
                    ptree.addEdge(topBranch, endNode, createLink());
                    if (persistsBranch != null) {
                        ptree.addEdge(endNode, persistsBranch, createLink());
                    }

                    if (thresholdTopBranch != null) {
                        ptree.addEdge(endNode, thresholdTopBranch, createLink());
                    }

                    if (actionBranch != null) {
                        ptree.addEdge(endNode, actionBranch, createLink());
                    }

                    if (atomizeBranch != null) {
                        ptree.addEdge(endNode, atomizeBranch, createLink());
                    }

                    if (queryGroupByNode != null) {
                        ptree.addEdge(endNode, queryGroupByNode, createLink());
                    }

                    if (querySortByNode != null) {
                        ptree.addEdge(endNode, querySortByNode, createLink());
                    }
                }

                // Move to the next branch in the row
                for (int j = startColIndex; j < numCols; j++) {
                    o = null;
                    o = jt.getValueAt(i, j);
                    if (o instanceof ExpressionPredicate) {
                        ep = ((ExpressionPredicate) o);
                        if (!ep.isEmpty()) {
                            // Important, force the logic to "AND"
                            ep.setFinalConnector("AND");

                            // Form the branch
                            prevTopBranch = formBranch(ptree,
                                                       prevTopBranch,
                                                       endNode,
                                                       ep,
						       useConverted);
                            prevAndOr = ep.finalConnector();
                            notComplete = EXPRESSION_COMPLETE;
                            leafIsComplete = true;
                        }
                    }
                }

                // Delete the line if it is empty (except for situations and filters)
                if (!leafIsComplete) {
                    Boolean isRoot = (Boolean) ((MutablePBased)
                        ptree.getParentNode(endNode)).getProperty("ROOT");

                    if (!isSituation() &&
                        !isFilter() &&
                        isRoot != null &&
                        isRoot.booleanValue()) {
                        ptree.removeNode(endNode);
                    }
                }

                // reset the branches
                prevTopBranch = topBranch;
                prevAndOr = "OR";
            }

            // Remove all non terminal dummy nodes..
            if (notComplete == EXPRESSION_EMPTY) {
                ptree.removeAllNodes();
            }
            else {
                Enumeration enumeration = ptree.nodes();
                while (enumeration != null
                       && enumeration.hasMoreElements()) {
                    MutablePBased node = (MutablePBased)
                        enumeration.nextElement();
                    // Dummy nodes are recognised by DUMMY_NODE under "-1022". A node with no value
                    // there would throw on this equals call.
                    if (((String) node.getProperty("-1022")).equals(DUMMY_NODE)) {
                        Enumeration nodes = ptree.parentNodes(node);
                        while (nodes != null && nodes.hasMoreElements()) {
                            MutablePBased parentNode = (MutablePBased)
                                nodes.nextElement();
                            Enumeration nodes2 = ptree.childNodes(node);
                            while (nodes2 != null
                                   && nodes2.hasMoreElements()) {
                                MutablePBased sonNode = (MutablePBased)
                                    nodes2.nextElement();

                                ptree.addEdge(parentNode, sonNode, createLink());
                            }
                        }
                        ptree.removeNode(node);
                    }
                }
            }
        }
        return ptree;
    }

    // Adds the branch
    private MutablePBased formBranch(PBasedGraph ptree,
                                     MutablePBased topBranch,
                                     MutablePBased endNode,
                                     ExpressionPredicate ep,
				     boolean useConverted) {
        MutablePBased parentBranch = topBranch;
        MutablePBased addedNode = null;
        String finalConnector = "AND";

	StringBuffer sb = new StringBuffer();

	// An empty predicate adds nothing and returns null.
	if (ep.isEmpty()) {
	    return addedNode;
	}

	String tableName = ep.tableName();
	String captionName;
	String captionValue;
	// With useConverted, the caption uses tableName(). The value uses the converted value when it
	// is non-empty and the raw value otherwise. Both paths pass the trimmed value through
	// tryToConvertValueToEnumeration keyed by tableName.
	if (useConverted) {
	    captionName = tableName;
	    String c = null;
	    if (ep.convertedValue().length() > 0)
		c = ep.convertedValue();
	    else
		c = ep.rawValue();
	    String stringValue = ep.valueTranslate(c);
	    captionValue = ExpressionHelper.
		tryToConvertValueToEnumeration(tableName, stringValue.trim());
	} else {
	    captionName = ep.captionName();
	    captionValue = ExpressionHelper.
		tryToConvertValueToEnumeration(tableName, (ep.rawValue()).trim());
	}

	// The function "VALUE" shows the bare name. Any other function wraps it, as in "MAX(Size) >
	// 10" against "Size > 10".
	if (!ep.function().equals("VALUE"))
	    sb.append(ep.function()).append("(");
	sb.append(captionName);
	if (!ep.function().equals("VALUE"))
	    sb.append(")");
	sb.append(" ").append(ep.visualOperator()).append(" ").append(captionValue);

        String stringToTest = sb.toString().trim();
        // A caption that is blank after trimming adds no node, and the null result is returned.
        if (stringToTest.length() > 0) {
            addedNode =	new PBasedModel(String.valueOf(intID++),
					"Node",
                                        stringToTest);
            addedNode.putProperty("-3002", Color.white.getRGB());
            // Splices the new node into the path by dropping the direct edge from the previous
            // node to the row's end node and routing through the new node. Successive predicates
            // in one row chain this way, so a row holding A and B gives IF -> A -> B -> TRUE.
            ptree.removeAllEdges(parentBranch, endNode);
            ptree.addNode(addedNode);
            ptree.addEdge(parentBranch, addedNode, createLink());
            ptree.addEdge(addedNode, endNode, createLink());

            parentBranch = addedNode;

            if (ep.predicateCount() > 1) {

                Enumeration enumeration = ep.complexPredList().elements();
                String currentFinalConnector = ep.connector();
                MutablePBased dummyNode;

                // A complex predicate gets a dummy node between its own node and the end node. Its
                // sub-predicates are spliced in before the dummy, and the dummy is returned so the
                // next predicate in the row chains after the whole group.
                ptree.removeAllEdges(parentBranch, endNode);
                dummyNode = getDummyNode();
                ptree.addNode(dummyNode);
                ptree.addEdge(parentBranch, dummyNode, createLink());
                ptree.addEdge(dummyNode, endNode, createLink());

                while (enumeration.hasMoreElements()) {
                    ExpressionPredicate expredVal = (ExpressionPredicate)
                        enumeration.nextElement();
                    MutablePBased newTopBranch = topBranch;

                    // A sub-predicate joined by "AND" extends the current chain. Any other
                    // connector branches again from this call's topBranch, the node the complex
                    // predicate itself hung from, giving a parallel path into the same dummy node.
                    // The first sub-predicate uses the complex predicate's connector; each later
                    // one uses the connector of the sub-predicate before it.
                    if (currentFinalConnector.equals("AND"))
                        newTopBranch = parentBranch;

                    parentBranch = formBranch(ptree, newTopBranch, dummyNode, expredVal, useConverted);
                    currentFinalConnector = expredVal.connector();
                }

                // a complex predicate ends in its dummy node
                addedNode = dummyNode;
            }

        }

        return addedNode;
    }

    /**
     * A new link object is made for every edge, and each one consumes an id from intID.
     */
    private MutablePBased createLink() {
    	return new PBasedModel(String.valueOf(intID++), "Link", "Link");
    }

    /**
     * The terminator may be null from an override, in which case it gets no id.
     */
    private MutablePBased getEndNode(int endNodeIndex) {
        MutablePBased endNode = null;

        endNode = getBranchTerminator(endNodeIndex);
        if (endNode != null) {
            endNode.putProperty("-1020", String.valueOf(intID++));
            endNode.putProperty("-1021", "Node");
            endNode.putProperty("-1021A", "Node");
        }

        return endNode;
    }

    /**
     * Only the root is marked "ROOT", which the empty-row check depends on.
     */
    private MutablePBased getRootNode() {
        MutablePBased topBranch = null;

        topBranch = getRootLeaf();
        topBranch.putProperty("-1020", String.valueOf(intID++));
        topBranch.putProperty("ROOT", true);
        return topBranch;
    }

    private MutablePBased getUntilRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", "UNTIL");
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getActionRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", "ACTION");
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getPersistRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", ResString.getString("PERSIST_COUNT"));
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getAtomizeRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", bundle.getString("KFWc0201"));
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getSortByRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", bundle.getString("KFWc0088a"));
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getGroupByRootNode() {
        MutablePBased topBranch = new PropertySet();
        topBranch.putProperty("-1022", bundle.getString("KFWc0088b"));
        topBranch.putProperty("-3002", Color.green.getRGB());
        topBranch.putProperty("-1020", String.valueOf(intID++));
        return topBranch;
    }

    private MutablePBased getDummyNode() {
        return  new PBasedModel(String.valueOf(intID++), "Node", DUMMY_NODE);
    }

    /**
     * Returns a new terminator on each call. The index is not used here, but is available to
     * overrides.
     */
    public MutablePBased getBranchTerminator(int index) {
        MutablePBased ps = new PropertySet();
        ps.putProperty("-1022", "TRUE");
        ps.putProperty("-3002", Color.green.getRGB());
        return ps;
    }

    /**
     * Overridable. Supplies the caption and colour of the root node.
     */
    public MutablePBased getRootLeaf() {
        MutablePBased ps = new PropertySet();
        ps.putProperty("-1022", ResString.getString("IF"));
        ps.putProperty("-3002", Color.green.getRGB());

        return ps;
    }

    /**
     * Clears the shared static list, which affects every instance, not just this one.
     */
    public void cleanup() {
	super.cleanup();
        validAttributes.setColumns(null);
	thresholdPredicate = null;
    }

    private boolean columnHasMoved = false;

    private ThresholdPredicate thresholdPredicate = null;
    private class ThresholdPredicate implements BinaryPredicate {

    	public boolean execute(Object a, Object b) {
	    // A null on either side is never ordered before the other.
	    if (a == null || b == null)
		return false;

    	    Threshold thr1 = (Threshold) a;
    	    if (thr1 == null)
		thr1 = new Threshold("", Color.white, -1);
    	    Threshold thr2 = (Threshold) b;
    	    if (thr2 == null)
		thr2 = new Threshold("", Color.white, -1);

    	    // As an ordering predicate this puts the higher severity level first, so level 3 sorts
    	    // before level 1. Equal levels return false.
    	    if (thr1.severityLevel().intValue() > thr2.severityLevel().intValue())
    	    	    return true;
    	    else
    	    	    return false;
    	}
    }
    /**
     * Supplies localised captions for the tree branch nodes.
     */
    private Bundle bundle = KfwBundle.getBundle();

}
