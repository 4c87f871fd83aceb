package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResImage;
import candle.fw.pres.dialogs.QueryValueScrubber;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Set;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The QueryTableAdapter adds on to the functionality of a TableAdapter for the 
 * purpose of constructing a PBasedQuery.   It augments the cell popup interface to
 * provide specific drop-down entailed by column names and columns of input fields.
 * In addition it includes aggregation functions to sort/group by column and in-line
 * mathematical functions (e.g., sum, max.)
 */
public class QueryTableAdapter extends PredicateTableAdapter {

	/** */
	static Unit unit = null;
	/** We need to know the query model that we are presently working on. */
	private PBasedModel queryModel = null;

	private Array	columnsArray = null;
	
	/** Type name used to look up the numeric functors. */
	private static final String INTEGER_TYPE = "java.lang.Number";

	/**
	 * Static method to get the appropriate class for a <code>TableAdapter</code>.
	 * @return TableAdapter 
	 */
	public static TableAdapter make() {
		return new QueryTableAdapter();
	}

	/** Constructor. */
	public QueryTableAdapter() {
		super();
		// A query table acts as a filter and query, not a situation.
		setIsFilter(true);
		setIsSituation(false);
		setIsQuery(true);
	}

	/**
	 * Set our model. The predicate map decomposed from the query's formula is
	 * stored in the model, the query flag and popup state are set, and the
	 * table is filled with the query's custom columns.
	 * 
	 * @param sitModel The PBasedModel that is the query.
	 * @param canSwapEntity Whether the model is marked as a query with popups enabled.
	 */
	public void setModel(PBasedModel sitModel, boolean canSwapEntity) {
		// Kept for header glyph and column function lookups, which read its "-1039" state.
		this.queryModel = sitModel;
		MutablePBased stateQuery =
			(MutablePBased) sitModel.getProperty("-1039");
		if (stateQuery != null) {
			try {
				// On any failure "-17013" is left unset, and the table is still filled.
				// The values are shown scaled by their attribute's scale.
				QueryValueScrubber scaled = new QueryValueScrubber();
				scaled.doScale(true);
				sitModel.putProperty(
					"-17013",
					ExpressionHelper.decomposeFormula((Sequence)stateQuery.getProperty("-17007"), false, scaled));
			} catch (Exception exc) {
			}
		}
		// The "-1036" flag and the popup state always match canSwapEntity.
		if (canSwapEntity) {
			sitModel.putProperty("-1036", Boolean.TRUE);
			setPopupEnabled(true);
		} else {
			sitModel.putProperty("-1036", Boolean.FALSE);
			setPopupEnabled(false);
		}
		// The superclass must install the model first, since fillTable reads getModel() as the
		// table to fill.
		super.setModel(sitModel);
		// Fill the table with what is in PBasedSituation "-16003".
		try {
			// fillTable throws if "-1039" is missing; that exception is caught here.
			fillTable(sitModel, (PBasedTable)getModel());
			} catch (Exception e) {}
		
		doColumnHeaderAdornment();
		addVisabilityRow((PBasedTable)getModel(), stateQuery);
		TableModel tm = ((JTable)getComponent()).getModel();
		if (tm instanceof TableModelAdapter) {
			((TableModelAdapter)tm).setAllAreVisible(true);
		}
	}
	/**
	 * Returns the state of a branch terminator cell.
	 * <p>The color is green, with the leaf text "<em>All rows</em>"; i.e., a 
	 * condition is added for the column by default for all rows.
	 * @param siSpecPos The position of the branch terminator.
	 * @return MutablePBased The state of the cell.  */
	public MutablePBased getBranchTerminator(int siSpecPos) {
		PropertySet stateSet = new PropertySet();

		stateSet.putProperty("-1022", KfwBundle.getBundle().getString("KFWO0002"));
		// getRGB packs alpha and RGB into one int; opaque green is 0xFF00FF00, or -16711936.
		stateSet.putProperty("-3002", Color.green.getRGB());
		return stateSet;
	}

	/**
	 * Returns the state of the root column cell of the table.
	 * @return MutablePBased The state of the cell.  */
	public MutablePBased getRootLeaf() {
		PropertySet stateSet = new PropertySet();

		stateSet.putProperty("-1022", KfwBundle.getBundle().getString("KFWO0001"));
		stateSet.putProperty("-3002", Color.green.getRGB());
		return stateSet;
	}

	/**
	 * Return whether the table allows extended editing for
	 * the specified cell. For this table, every cell outside
	 * the first row allows extended editing.
	 * @param table JTable.
	 * @param row	int.
	 * @param column int.
	 * @return boolean.  */
	public boolean supportsExtendedEdit(JTable table, int row, int column) {
		if (row != 0)
			return true;
		else
			return false;
	}

	/**
	 * This is invoked when the TableAdapter is requested to show a context
	 * pop-up window. It defers to the superclass.
	 * @param popup The pop-up MenuDefinition.
	 * @param comp  A ResponsiveAdapter that constructed the pop-up.
	 * @param aev   An AdapterInputEvent previously constructed.
	*/
	public void buildPopup(
		MenuDefinition popup,
		ActionDispatcher comp,
		AdapterInputEvent aev) {
		
		super.buildPopup(popup, comp, aev);		// really adds nothing here
	}

	/**
	 * In a query table, put the server names in (as opposed to translating
	 * the column header into something more meaningful for the client).
	 */
	boolean isConvertToServerNames() {
		return true;
	}
	/** A query table does not convert to enumerations. */
	boolean isConvertToEnumeration() {
		return false;
	}

	/** A query table writes the values unscaled, as their attribute stores them. */
	ExpressionHelper.ExpressionScrubber getScrubber() {
		QueryValueScrubber unscaled = new QueryValueScrubber();
		unscaled.doUnscale(true);
		return unscaled;
	}

	/**
	 * In a query table, only the NULLABLE/NOT_NULLABLE column is not clearable.
	 * @param column Column to test.
	 * @return true if this cell can be cleared.  */
	protected boolean isCellClearable(int column) {
		boolean b = true;
		if (column == 0) b = false;
		return b;
	}

	/**
	 * Populate this table with what it says we already have. First get the columns
	 * that are already in the model list. Then check the referenced columns against
	 * the model list. Any columns in the query model list that we don't already know about
	 * get a column in the table.
	 *@param model The model passed to the adapter.
	 *@param platformTable The Table*/
	private void fillTable(PBasedModel model, PBasedTable platformTable) {
		MutablePBased propClass = (MutablePBased) model.getProperty("-1039");		
		Sequence custCols = (Sequence) propClass.getProperty("-16003");
		
		if (custCols != null) {
			String attrGroup =
				(String) model.getProperty("-1028", "");
			String attrName = (String) model.getProperty("-16002");
			Array colProps = Attribute.getAttributesInGroup(attrGroup, attrName, true);
			Set curCols = null;

			if (colProps != null && colProps.size() > 0) {
				curCols = Attribute.createAttributeSet(colProps);
				// Names ("-1020") of columns already in the table, so custom columns are not added
				// twice.
				SList customcolnames = new SList();
				PBased columnEntry = null;
				Enumeration attEnum = platformTable.getColumns().elements();

				while (attEnum.hasMoreElements()) {
					columnEntry = (PBased) attEnum.nextElement();
					customcolnames.add(columnEntry.getProperty("-1020"));
				}
				// Set up a "dummy" object for series attribute queries
				MutablePBased dummyProps = null;
				Attribute dummyCol = null;
				try {
					// A scratch attribute cloned from the group's first attribute; it is
					// overwritten for each custom column and used only as a lookup key. If the
					// clone fails, no columns are added.
					dummyProps =
						(MutablePBased) (
							(PropertySet) ((Attribute) colProps.front())
								.getProperties())
								.cloneDeep();
					dummyCol = new Attribute(dummyProps);
				} catch (Exception exc) {
					return;
				}

				// Add the column info
				int attCount = 0;
				String custcol = null;
				int index = 0;
				// New columns are appended after the existing ones.
				attCount = platformTable.getColumnCount();
				attEnum = custCols.elements();
				
				while (attEnum.hasMoreElements()) {
					custcol = extractColumnId((String) attEnum.nextElement());
					index = customcolnames.indexOf(custcol);
					if (index == -1) {
						dummyProps.putProperty("-1020", custcol);
						// Split at the first dot: "Grp.Col" gives group "Grp" and name "Col"; with
						// no dot the model's own "-16002" is used with the whole name.
						int dotIdx = custcol.indexOf(".");
						if (dotIdx >= 0) {
							dummyProps.putProperty(
								"-16002",
								custcol.substring(0, dotIdx));
							dummyProps.putProperty(
								"-16003",
								custcol.substring(dotIdx + 1));
						} else {
							dummyProps.putProperty(
								"-16002",
								model.getProperty("-16002"));
							dummyProps.putProperty(
								"-16003",
								custcol);
						}
						
						// An attribute of the scratch properties is matched against the group's
						// attribute set; an Attribute holds copies of the properties it is given.
						Attribute curcol = (Attribute) curCols.get(new Attribute(dummyProps));
						
						if (curcol == null) { // not in the group; look it up by name
							try {
								// If the name lookup also fails, curcol stays null and the column
								// is skipped.
								curcol = Attribute.getAttribute(custcol);
							} catch (Exception exc) {}
						}
						if (curcol != null) {
							addAttributeColumn(curcol, attCount, false);
							customcolnames.add(custcol);
							// Incremented only when a column is added, so positions stay
							// contiguous.
							attCount++;
						}
					}
				}
			}
		}
	}
		/**
		 * Return the parent attribute name of a complex name.
		 *@param columnLabel The potentially complex column name.
		 *@return String. Value of the parent attribute name.*/
		private String extractColumnId(String columnLabel) {
			String outLabel = columnLabel;
			// A dot at index 0, or no dot at all, returns the label unchanged.
			int dotindex = columnLabel.indexOf(".");
			if (dotindex > 0) {
				String group = columnLabel.substring(0, dotindex);
				String column = columnLabel.substring(dotindex + 1);
				// Function wrappers are stripped: "SUM(Grp.Col)" has its dot at 7, group "SUM(Grp"
				// becomes "Grp", "Col)" becomes "Col", giving "Grp.Col".
				int firstParen = group.indexOf("(");
				if (firstParen >= 0)
					group = columnLabel.substring(firstParen + 1, dotindex).trim();
				// Extra arguments are dropped too: "F(Grp.Col, 5)" gives column "Col".
				int commaIndex = column.indexOf(",");
				if (commaIndex >= 0) {
					column = column.substring(0, commaIndex).trim();
				} else {
					int rightParenIndex = column.indexOf(")");
					if (rightParenIndex >= 0)
						column = column.substring(0, rightParenIndex).trim();
				}
				outLabel = group + "." + column;
			}
			return outLabel;
		}


		/**
		 * Get the icon for the specified column.
		 * @param colName The String display name of the column of interest.
		 * @return Image the Image to use in displaying a column heading.*/
		public Image getHeaderGlyph(String colName) {
			try {
				MutablePBased propClass = (MutablePBased) queryModel.getProperty("-1039");
	
				Array columns = null;
				// After the first function edit, the local copy in columnsArray is used instead of
				// the model's list.
				if (columnsArray == null) {
					columns = (Array) propClass.getProperty("-16003");
				} else {
					columns = columnsArray;	
				}
				
				Enumeration columnEnum = columns.elements();
	
				if(columnEnum != null) {
				while (columnEnum.hasMoreElements()) {
					String colText = (String) columnEnum.nextElement();
					// A column matches when its text contains colName anywhere.
					if(colText.indexOf(colName)>-1) {
						if(colText.indexOf("(")>-1) {
							// The functor name is the text before the first "(", e.g. "SUM" from
							// "SUM(Grp.Col)"; only functors of type "java.lang.Number" are
							// searched.
							String functorName = colText.substring(0,colText.indexOf("("));

							FunctorMgr mgr = FunctorMgr.getManager();
							Array functors = mgr.getFunctorsByType(INTEGER_TYPE);
							int fSize = functors.size();
							AbstractFunctor functor = null;
							for(int f=0; f < fSize; f++) {
								functor = (AbstractFunctor) functors.at(f);
								if(functor.getName().equals(functorName))
									return functor.getSmallIcon().getImage();
							}
						} else {
						return ResImage.getImage("FORMULAICON");
						}
					}
				}
				}
			}
			catch (Exception exc) {
			}
			// Reached when nothing matches or any exception occurs, including after cleanup has
			// cleared queryModel.
			return ResImage.getImage("FORMULAICON");
		}

		public void updateColumnWithFunction(AbstractFunctor functor, String colName){
			try {
				MutablePBased propClass = (MutablePBased) queryModel.getProperty("-1039");

				Array columns = null;
				if(propClass != null) {
					columns = (Array) propClass.getProperty("-16003");
				}
				if(columns == null) {
					columns = new Array();
				}
				// The model's list is copied only once; later edits change only this copy, never
				// the model.
				if (columnsArray == null) {
					columnsArray = (Array)columns.clone();
				}
				boolean isAddition = true;
				Enumeration columnEnum = columnsArray.elements();
				String newColName = null;
				if(columnEnum != null) {
					while (columnEnum.hasMoreElements()) {
						String colText = (String) columnEnum.nextElement();
						if (colText.indexOf(colName) > -1) {
							// The matched entry is removed and re-added, so it moves to the end of
							// the list.
							columnsArray.remove(colText);
							isAddition = false;
							if(functor != null) {
								// For example, functor "SUM" on "Grp.Col" gives "SUM(Grp.Col)"; a
								// null functor gives the plain name.
								newColName = functor.getName() + "(" + colName+")";
							}else{
								newColName = colName;
							}
							columnsArray.add(newColName);
							// Leaving the loop right after changing the array keeps the
							// enumeration from running over the changed array.
							break;
						}
					}
					if (isAddition) {
						if (functor != null) {
							newColName = functor.getName() + "(" + colName + ")";
						} else {
							newColName = colName;
						}
						columnsArray.add(newColName);
					}
				}
				// This adds the column only when the loop above ran without adding anything and
				// the array is still empty.
				if(columnsArray.isEmpty()) {
					if (functor != null) {
						newColName = functor.getName() + "(" + colName + ")";
					} else {
						newColName = colName;
					}
					columnsArray.add(newColName);
				}
			} catch (Exception exc) {

			}
		}

		public String updateVisRowWithFunctions(String colName){
			if(columnsArray == null) {
				Array columns = (Array)((MutablePBased) queryModel.getProperty("-1039")).getProperty("-16003");
				if (columns == null) {
					return colName;
				}
				columnsArray = (Array)columns.clone();
			}
			Enumeration columnEnum = columnsArray.elements();
			if(columnEnum != null) {
				while(columnEnum.hasMoreElements()) {
					String colText = (String)columnEnum.nextElement();
					// The inner name must equal colName exactly: "Grp.Col" returns "SUM(Grp.Col)",
					// while "Col" does not match that entry.
					if(colText.indexOf(colName) >-1){
						String toRet = colText;
						if(colText.indexOf("(") >-1){
							toRet = colText.substring(colText.indexOf("(")+1,colText.indexOf(")"));
						}
						if(toRet.equals(colName)){
							return colText;
						}
					}
				}
			}
			// With no matching entry, the plain column name is returned.
			return colName;
		}

		public PBasedTable getTable() {
			return (PBasedTable)getModel();
		}

		public boolean supportsColumnFunctions() {
			return true;
		}

		public void cleanup() {
			// After this, getHeaderGlyph always returns the formula icon.
			queryModel = null;
			columnsArray = null;
		}

}
