package candle.fw.model.filters;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.pres.Workplace;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedValueContainer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Copying;

import java.util.Enumeration;
import java.util.Vector;

/**
This class is a filter that extracts a sub-table from a table based on
the visibility of its columns. This filter is equipped with an
array of identifyiers for a set of visible columns of an input
table. Executing this filter on a table results in a table consisting
of only the visible columns as relected by the identifier array of
this filter, and the same rows as the input table.

<p>The filter may also be configured with a column identifier for a
table column with column category information. If specified, that
column is appended to the selected columns of the result.

<p>This filter is also equipped with support for context dependent
selection/visibility of columns. This is achieved by supplying a
property set in the parameter "-4057A". The set requires a
boolean expression to be associated with each table column, keyed by
the column identifier followed by IS_VISIBLE. The expression relies on
input from three sources: manually expressed values (e.g. numbers and
strings), property values (valid within the context of a table row),
and a tag, defined solely for this filter, that is replaced with a
string indicating if the column is selected or not. The tag is
defined by COLUMN_IS_SELECTED.

<p>A column is selected if the expression associated with that column
(or the default expression) is TRUE for at least one row in the
underlying source, input table.

<p>If no context diretion is supplied, i.e. a property set is not
supplied by input parameter "-4057A", than an ordinary visibility
selection is executed.
*/
public class VisibilitySelector implements Filter, FactoryBased {


	/** Unit for this class. */
	static Unit unit = null;
	
	
	/** The identifiers of the columns that are to be included in
		processing (result of reduction). */
	private String[] identifiers;

	/** The column that holds category information for columns. */
	private String categoryColumnName;

	/** A tag that can be used in the column expressions to get a
		value of the current visibility of a column: if the column is
		selected or not. */
	public static final String COLUMN_IS_SELECTED = "$columnIsSelected$";

	/** The default column name. */
	public static final String DEFAULT_COLUMN = "DEFAULT";

	/** The suffix that the column expression properties are tagged
	with. */
	public static final String IS_VISIBLE = ".isVisible";
	
	/** The conditional selectors. */
	private MutablePBased conditionalSelectors;

	/** The default conditional selector. Used when a specific
		selector can not be found for a column. */
	private String defaultExpression;

	/**
	 * Creates a new instance of the <code>VisibilitySelector</code>
	 * that is reducing based on the supplied array of column
	 * identifiers, and includes an empty category information
	 * column.
	 *
	 * @param identifiers The array of column identifiers.
	 */
	public VisibilitySelector(String[] identifiers) {
		// identifiers must not be null; an empty array is kept and execute then finds no present
		// column and returns an unreduced copy.
		if (identifiers == null)
			throw new NullPointerException();
		this.identifiers = identifiers;
		// An empty category name means no category column is appended in execute; only a non-empty
		// name adds one.
		this.categoryColumnName = new String();
    }

	/**
	 * Creates a new instance of the <code>VisibilitySelector</code>
	 * that is reducing based on the supplied array of column
	 * identifiers, and the category in the supplied column name.
	 *
	 * @param identifiers The array of column identifiers.
	 * @param categoryColumnName The name of the column that holds
	 * category information for the columns.
	 */
	public VisibilitySelector(String[] identifiers,
							  String categoryColumnName) {
		// Both arguments must be non-null; an empty categoryColumnName behaves like the
		// one-argument constructor.
		if (identifiers == null || categoryColumnName == null)
			throw new NullPointerException();
		this.identifiers = identifiers;
		this.categoryColumnName = categoryColumnName;
    }

	/**
	 * Creates a new instance of the <code>VisibilitySelector</code>
	 * that is using the supplied argument to initialize the internal
	 * identifyer and cateogry column name structure in this instance.
	 *
	 * @param initArgument The initialization argument. Can be a
	 * string holding the name of the category column, or a string
	 * array holding the identifiers for columns to select. The latter
	 * forms supports an algorithm that only selects the columns that
	 * are in the input table handed over for reduction; any selected
	 * column that is not in the input table is simply ignored, and
	 * will not interefere or cause an error in running the instance
	 * of this class.
	 *
	 * @exception NullPointerException if the supplied argument is
	 * null, or IllegalArgumentException if the argument is of an
	 * inappropriate type.
	 */
	public VisibilitySelector(Object initArgument) {
		if (initArgument == null)
			throw new NullPointerException();

		// Only one field is set here. A String[] leaves categoryColumnName null and a String
		// leaves identifiers null. execute accepts both: a null category adds no column, and null
		// identifiers without selectors give a plain copy.
		if (initArgument instanceof String[])
			identifiers = (String[])initArgument;
		else if (initArgument instanceof String)
			this.categoryColumnName = (String)initArgument;
		else
			throw new IllegalArgumentException("Object argument not " +
											   "a String or a String array");
    }

	/**
	 * No-args constructur.
	 */
	public VisibilitySelector() {
		
	}
	
	/**
	 * Initializes this constructed object using the supplied property
	 * list.
	 *
	 * @param rawList The property list to use in the
	 * initialization. Required.
	 *
	 * @return This filter. Used internally by the
	 * model-view framework.
	 *
	 * @exception NullPointerException Thrown if the supplied parameter
	 * is <code>null</code>.
	 */
	public Object initialize(MutablePBased rawList)
		throws InvalidObjException {
		if (rawList == null)
			throw new NullPointerException();

		Object identifiersTmp = null;

		// "-4057" must hold a String[]. When it is absent, identifiers set earlier are kept.
		if ((identifiersTmp = rawList.getProperty("-4057")) != null) {
			this.identifiers = (String[])identifiersTmp;
		}
		
		String tmpString = null;
		// When "-4052" is absent, the category is reset to empty, so no category column is
		// appended.
		if ((tmpString = (String)rawList.getProperty("-4052")) != null)
			this.categoryColumnName = tmpString;
		else
			this.categoryColumnName = new String();

		//Check for possible conditional selector argument. If it is
		//present, then change the design of this filter.
		Object tmpObject;
		// When "-4057A" is absent, selectors from an earlier call are kept. When present,
		// conditionalSelectors is assigned before the default is read, so a non-String default
		// leaves the selectors set with no default.
		if ((tmpObject = rawList.getProperty("-4057A")) != null) {
			//'-4057A' is a alternate version to the ordinary table
			//reduction based on columns.

			//The expression for each column...
			try {
				conditionalSelectors = (MutablePBased)tmpObject;

				//The default expression is used when a column lacks
				//an expression in the conditionalSelectors structure.
				defaultExpression =
					(String)conditionalSelectors.getProperty(DEFAULT_COLUMN +
															 IS_VISIBLE);			
			} catch (Exception e) {
				//Ignored: the filter works without visibility expressions.
			}
    	}
		
		return this;
    }
	
	/**
	 * Executes this filter on the <CODE>PBasedTable</CODE> instance
	 * <CODE>source</CODE>.
	 *
	 * @param source The source as a relevant object to process.
	 * @param result The object where the result of a successful
	 * operation is stored.
	 *
	 * @exception FailedOperationException If it was not possible to
	 * use the source object, or it was not possible to use the result
	 * container. As the container <CODE>result</CODE>
	 * already may have been changed, it is encouraged to typically at
	 * this point, simply delete the <CODE>result</CODE> object.
	 *
	 * @return The ForwardIterator instance to the container that only
	 * holds the visible columns, with the same rows, as the input
	 * table if column identifiers are available; or a copy of the
	 * input table if no columns are selected for reduction, or if no
	 * selected column is present in the input table.
	 *
	 * @exception NullPointerException If any of the parameters are
	 * <code>null</code>.
	 */
	public ForwardIterator execute(NamedValueContainer source,
								   NamedValueContainer result)
		throws FailedOperationException {

		if (source == null || result == null)
			throw new NullPointerException();

		// source must be a PBasedTable; any other container fails on this cast.
		PBasedTable wrkTable = (PBasedTable)source;

		String[] identifiers = this.identifiers;
		//Without identifiers but with conditional selectors, all
		//columns of the input table are taken as selected.
		if (identifiers == null &&
			this.conditionalSelectors != null) {
			
			// The derived list is kept local, so each call derives it from its own table.
			Array idCollection = new Array();
			for (Enumeration cols = wrkTable.columnElements(); cols.hasMoreElements(); ) {
				idCollection.add(((PBased)cols.nextElement()).getProperty("-1020").toString());
			}
			
			identifiers = new String[idCollection.size()];
			idCollection.copyTo(identifiers);
		}
		
		// With no identifiers, or a table without columns, the result is a plain copy.
		if (identifiers == null || wrkTable.getColumnCount() <= 0) {
			//Do not do any reduction.
			Copying.copy(source, result);
    	}
		
		else {
			if (result instanceof PBasedTable) {
				//Verify that the supplied identifiers for the columns
				//are really present in the input table.
				PBasedTable resultContainer = (PBasedTable)result;
				// Keeps requested identifiers in their requested order, dropping those the source
				// lacks. Duplicates are kept.
				Vector v = new Vector();
				for (int i = 0; i < identifiers.length; i++) {
					String identifier = identifiers[i];
					if (((PBasedTable)source).locateColumn(identifier) != null)
						v.addElement(identifier);
				}

				String[] availableIdentifiers = null;
				int availableIdentifiersCount = v.size();
				// Early return so that an empty selection never produces a table without columns.
				if (availableIdentifiersCount <= 0) {
					//No selected column is present in the input table:
					//the result is an unreduced copy of the source.
					Copying.copy(source, result);
					return result.start();
	    		}

				availableIdentifiers = new String[availableIdentifiersCount];
				for (int i = 0; i < availableIdentifiersCount; i++)
					availableIdentifiers[i] = (String)v.elementAt(i);
				
				//Optionally add a selection output column...
				if (this.categoryColumnName != null &&
					this.categoryColumnName.length() > 0 &&
					wrkTable.locateColumn(this.categoryColumnName) != null) {
					
					// The category column is appended last, and only when the source has it.
					String[] withCategory = new String[availableIdentifiers.length + 1];
					System.arraycopy(availableIdentifiers, 0, withCategory, 0, availableIdentifiers.length);
					withCategory[availableIdentifiers.length] = this.categoryColumnName;
					availableIdentifiers = withCategory;
				}

				//Let the conditional selectors decide which columns are visible.
				if (this.conditionalSelectors != null)
					availableIdentifiers = applyConditionalSelectors(wrkTable, availableIdentifiers);
				
				//Build up the structures that maps the original
				//columns to the new result columns.
				ObjectArray ids = new ObjectArray(availableIdentifiers);
				
				// Columns are added in availableIdentifiers order, which is the order the row
				// values below follow.
				PBasedList resultColumns = new PBasedList();

				for (Enumeration cols = ids.elements(); cols.hasMoreElements(); ) {
					String id =(String)cols.nextElement();
					//Get the corresponding column from the original table.
					Pair pair = wrkTable.locateColumn(id);
					
					// Ids with no matching source column get no result column.
					if (pair != null) {		
						resultColumns.add(pair.first);
					}
				}
				
				resultContainer.setColumns(resultColumns);
				
				//Copy the rows of the original table to the result table.
				if (source.size() > 0) {
					ForwardIterator sourceIter = (ForwardIterator)source.elements();
					
					Sequence newRow = null;

					//Loop, reading each row.
					while (sourceIter.hasMoreElements()) {
						//Build the new row to add to the returned result.
						Object sourceRow = sourceIter.get();
						// PBased rows carry their row properties over; other rows become plain
						// Arrays.
						if (sourceRow instanceof PBased) {
							newRow = new PBasedArray();
							((MutablePBased)newRow).setProperties(((PBased)sourceRow).getProperties());
						}
						
						else
							newRow = new Array();
						
						Object value;
						
						// Every row gets exactly one value per identifier, in column order.
						for (int i = 0; i < availableIdentifiers.length; i++) {
							value = source.getValue(availableIdentifiers[i],
													sourceIter, false);

							// Missing cells become "" so the row keeps its width.
							if (value == null)
								value = new String("");
							
							newRow.add(value);
						}
						
						// When the selection is empty, rows are dropped rather than added as empty
						// rows.
						if (newRow.size() > 0)
							result.add(newRow);
						
						sourceIter.advance();
					}//while
				}//if
			}//if
			//Not a reducable table: Result is the source.
			else {
				// Only a PBasedTable result can take new columns; any other container gets an
				// unreduced copy.
				Copying.copy(source, result);
			}
		}//if

		//Return iterator.
		return result.start();
	}

	/**
	 * Evaluates the column expressions for every row of the source
	 * table, and returns the identifiers of the columns whose
	 * expression is true for at least one row.
	 */
	private String[] applyConditionalSelectors(PBasedTable source, String[] identifiers) {
		Array identifiersList = null;

		// Without a property pool, or with no rows, the identifiers are returned unchanged and no
		// conditional filtering happens.
		PropertyContextPool pool = 
			Workplace.getWorkplace().getNavigator().getPropertyPool();
		int rowCount = source.getRowCount();
		if (pool != null && rowCount > 0) {
			identifiersList = new Array();
		
			for (int i = 0; i < rowCount; i++) {
				//Get a the current row for this pass.
				PBasedTable.Row rw = new PBasedTable.Row(source, source.at(i));

				// Push, evaluate and pop for one row run under the pool lock, so another thread
				// using the pool cannot see or replace this row's context in between.
				synchronized (pool) {
					//Evaluate the expressions in the context of the row.
					pool.pushContext(new PropertyContextPool.PropertyContext(rw));

					determineVisibleColumns(source, identifiers, identifiersList, pool);

					//Finished with the current row.
					pool.popContext();
				}
    		}

			// The result is the union over all rows. Each id appears once, ordered by the row and
			// column where it first evaluated true.
			identifiers = new String[identifiersList.size()];
			identifiersList.copyTo(identifiers);
		}//if
		
		return identifiers;
	}

	/**
	 * Evaluates the expression of each table column in the current
	 * context and adds the identifiers of the columns evaluated as
	 * true to the supplied list.
	 */
	private void determineVisibleColumns(PBasedTable table, String[] identifiers, Array identifiersList, PropertyContextPool pool) {
		String identifier;
		
		// All source columns are tested, not only the selected ones; the selection only feeds the
		// tag value.
		ObjectArray src2 = new ObjectArray(identifiers);
		for (Enumeration cols = table.columnElements(); cols.hasMoreElements(); ) {
    		//Get the column identifier to process with the filter.
    		identifier = ((PBased)cols.nextElement()).getProperty("-1020").toString();
			// The tag becomes "true" only for columns in the supplied identifiers, which can
			// include the category column.
			String isSelected = src2.contains(identifier) ? "true" : "false";

			// The key is the column id plus IS_VISIBLE. For example, column "Price" is looked up
			// as "Price.isVisible", with "DEFAULT.isVisible" as fallback.
			String cond = (String)conditionalSelectors.getProperty(identifier + IS_VISIBLE);
			if (cond == null)
				cond = this.defaultExpression;

			// A column with neither its own nor a default expression is never added.
			if (cond != null) {
				//Replace the tagged property with either 'true' or
				//'false', depending on the column's selection status.
				int pos = cond.indexOf(VisibilitySelector.COLUMN_IS_SELECTED);
				// Only the first occurrence of the tag is replaced. For example,
				// "$columnIsSelected$" becomes "true" for a selected column.
				if (pos != -1)
					cond = cond.substring(0, pos) + isSelected +	cond.substring(pos + VisibilitySelector.COLUMN_IS_SELECTED.length());

				//Execute the boolean expression.
				boolean result = false;
				// A failing evaluation, or a result that is not a Boolean, counts as false.
				try {
					result = ((Boolean)pool.evaluate(cond)).booleanValue();
				} catch (Exception e) {
					//Silently ignore.
				}

				if (result) {
					//Keep the identifier for this column.
					if (!identifiersList.contains(identifier))
						identifiersList.add(identifier);
				}
			}
		}
	}
	
	/**
	 * The <code>toString</code> implementation in the
	 * <code>VisibilitySelector</code> returns a string consisting of
	 * the class name, and the internal state of the filter.
	 *
	 * @return A string describing this object.
	 */
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append(getClass().getName());
		retVal.append("@");
		retVal.append(Integer.toHexString(hashCode()));
		retVal.append("\r\n");
		if (identifiers != null)
			retVal.append(identifiers);
		return retVal.toString();
    }
	
	/**
	 * The <code>clone</code> implementation in the
	 * <code>VisibilitySelector</code> class throws an
	 * <code>CloneNotSupportedException</code> exception: cloning is
	 * not supported.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
    }

	/**
	 * The <code>cloneShallow</code> implementation in the
	 * <code>VisibilitySelector</code> class throws an
	 * <code>CloneNotSupportedException</code> exception: cloning is
	 * not supported.
	 */
	public Object cloneShallow() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
    }

	/**
	 * The <code>cloneDeep</code> implementation in the
	 * <code>VisibilitySelector</code> class throws an
	 * <code>CloneNotSupportedException</code> exception: cloning is
	 * not supported.
	 */
	public Object cloneDeep() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
    }

	/**
	 * The <code>equals</code> implementation in the
	 * <code>VisibilitySelector</code> class returns always
	 * <code>true</code>: all instances of this class are considered
	 * equal.
	 *
	 * @param obj The reference object with which to compare.
	 *
	 * @return Always <code>true</code>.
	 */
	public boolean equals(Object obj) {
		return true;
    }

	/**
	 * The <code>hashCode</code> implemention in the
	 * <code>VisibilitySelector</code> class returns the same value for
	 * all instances, consistent with <code>equals</code>.
	 *
	 * @return the hash code value shared by all instances.
	 */
	public int hashCode() {
		return VisibilitySelector.class.hashCode();
    }
	
	/**
	 * This returns the internal array.
	 */
	public String[] getIdentifiers() {
		return this.identifiers;
	}
	
	public String getCategoryColumnName() {
		return this.categoryColumnName;
	}
	
}
