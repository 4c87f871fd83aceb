package candle.fw.pres.adapters;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResString;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.dialogs.AttributeSelectionDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Functor;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PredicateTableAdapter extends BasicEditTableAdapter implements PBasedTable.Listener {

	static final Affinity affGlobal = Affinity.globalAffinity();
	static final int INITIAL_ROW_COUNT = 3;
    /**
     * Shared by every instance. It holds the column that received the latest first-branch
     * predicate in processPath, so that later branches of the same split add to that cell.
     */
    static int lastCellColumn = 0;
	static Unit unit = null;

	private PBasedModel editModel;
	private Vector attributes; // The attributes chosen from the selector dialog
	private String groupConstraint; // Name of the group from which attributes of the table are selected.
	private String app;
	private boolean firstAttribute; // are we processing the first attribute selection?
	private Threshold sitState; // FALSE or TRUE in situations
	private AttributeSelectionDialog selector; // Attribute selector for adding columns to the table.
	private Container parentContainer;

	public static TableAdapter make() {
		return new PredicateTableAdapter();
	}

	public PredicateTableAdapter() {
		initialize();
		setIsSituation(true);
	}

	/**
	 * Sets the parent container for use in supplying to an AttributeSelectionDialog as its parent container.
	 * @param newParent The Container which owns this table.
	 */
	public void setParentContainer(Container newParent) {
		parentContainer = newParent;
	}

	/**
	 * Gets the vector of attributes currently selected from the attribute selection
	 * dialog when adding columns to this table.
	 * @return The vector of attributes currently selected as columns to be added
	 * to this table.
	 */
	public Vector getAttributes() {
		// Requires insertTableCol to have created the selector first.
		if(attributes == null) {
			attributes = selector.getSelectedAttributes();
		}
		return attributes;
	}

	/**
	 * Convenience method to get the <code>threshold</code> of the situation state appropriate
	 * for this TableAdapter object.
	 */
	public Threshold getSitState() {
		return sitState;
	}

	/**
	 * Convenience method to set the <code>threshold</code> of the situation state appropriate
	 * for this TableAdapter object.
	 * @param sitState The <code>threshold</code> for either FALSE or TRUE in situations. There
	 * 		are default values if this is <code>null</code> when a branch terminator is
	 * 		generated.
	 */
	public void setSitState(Threshold sitState) {
		this.sitState = sitState;
	}

	/**
	 * Returns a property set describing the branch terminator of a row, based on the
	 * situation state threshold.
	 * @param index The index of the row.
	 * @return <code>PropertySet</code> A property set with the name and colors of the
	 * 		situation state, defaulting to a green "TRUE" state when none is set.
	 */
	public MutablePBased getBranchTerminator(int index) {
		PropertySet bTerm = new PropertySet();
		// A green "TRUE" threshold is used only when sitState is null. initialize otherwise sets a
		// default from ThresholdMap.
		Threshold effState = sitState == null ? new Threshold(ResString.getString("TRUE"), Color.green, Color.black, 0, null) : sitState;
		bTerm.putProperty("-1022", effState.name());
		Color temp = effState.backgroundColor();
		if(temp != null) {
			bTerm.putProperty("-3002", temp.getRGB());
		}
		temp = effState.foregroundColor();
		if(temp != null) {
			bTerm.putProperty("-3003", temp.getRGB());
		}
		return bTerm;
	}

	/**Implement this tableadapter as supporting extended edit in all cases */
	public boolean supportsExtendedEdit(JTable table, int row, int col) {
		return true;
	}

	/**
	 * Adds an attribute column to the table.
	 * @param att The <code>Attribute</code> to add as a column.
	 * @param colPos The model position of the column.
	 * @param isInsert <code>true</code> to insert the column at <code>colPos</code>,
	 * 	<code>false</code> to append it at the end.
	 * @return boolean <code>true</code> if successfully inserted into the table model.
	 */
	public boolean addAttributeColumn(Attribute att, int colPos, boolean isInsert) {
		boolean success = false;
		if(att != null) {
			try {
				JTable table = (JTable) getComponent();
				TableColumnModel cm = table.getColumnModel();
				int curCount = cm.getColumnCount();
				int modelIndex = colPos;
				TableColumn col = new TableColumn();
				setColumnSizeChangeListener(col);
				PBasedTable sourceModel = ((TableModelAdapter) table.getModel()).getTable();
				if(isInsert) {
					sourceModel.insertColumn(colPos, att);
				} else {
					sourceModel.addColumn(att);
					// curCount was read before the add, so an appended column gets the old count
					// as its index. For example, 4 existing columns give the new one index 4.
					modelIndex = curCount;
				}
				col.setModelIndex(modelIndex);
				cm.addColumn(col);
				if(isInsert) {
					// insert the new column directly into its place in the view if it was not appended to the end
					cm.moveColumn(curCount, modelIndex);
					syncModelIndiciesUp(modelIndex); // adjust the other columns model indices to have an index one higher than before
				}
				columnAdded(table, modelIndex, col, att);
				success = true;
			} catch (Exception unhandled) {}
		}
		return success;
	}

	/**
	 * Lets the user select attributes and adds a column for each of them at the
	 * position specified for this event.
	 * @param columnToBeSelected <code>true</code> to insert the columns at that position
	 * 		rather than append them.
	 * @return The last attribute handled, or <code>null</code> if there was none.
	 */
	public Attribute insertTableCol(boolean columnToBeSelected) {
		int colPos = popUpAt();
		if (columnToBeSelected) {
			setColumnSelection(colPos, false);
		}
		Attribute att = null;
		JTable table = (JTable) getComponent();
		PBasedTable sourceModel = ((TableModelAdapter) table.getModel()).getTable();
		if(sourceModel.getColumnCount() == 0) {
			firstAttribute = true; // when a table is empty, the group constraint and the valid attributes can be reset
		}
		// Cleared so that getAttributes reports only this run of the dialog.
		attributes = null;
		// Set up the AttributeSelectionDialog
		String helpTopic = (String) editModel.getProperty("-1032");
		if (helpTopic == null) {
			helpTopic = "################################00000000000";
		}
		Frame topFrame = null;
		if (parentContainer == null) {
			topFrame = WindowAdapter.getFrame((Container) getComponent());
		} else {
			topFrame = WindowAdapter.getFrame(parentContainer);
		}
		if(isQuery()) {
			selector = new AttributeSelectionDialog(topFrame, helpTopic, sourceModel, true);
		} else {
			selector = new AttributeSelectionDialog(topFrame, helpTopic, sourceModel);
		}
		// A valid group stored in the model of a situation becomes the group constraint
		boolean constraintFromTable = true;
		if (isSituation()) {
			String validGroupProperty = (String) editModel.getProperty("-17028");
			if ((validGroupProperty != null) && (validGroupProperty.trim().length() > 0)) {
				groupConstraint = validGroupProperty;
				constraintFromTable = false;
			}
		}
		// If it is known, make sure that only attributes
		// in the group for the existing columns can be selected
		if (groupConstraint != null) {
			selector.setGroupRestriction(groupConstraint, constraintFromTable);
		}
		// Set the maximum number of attributes that can be selected
		int numCols = sourceModel.getColumnCount();
		// A situation can have at most 10 criteria
		if (isSituation()) {
			// Example: 7 existing columns allow 3 more selections, and more than 10 allow none.
			int numberSelectable = numCols > 10 ? 0 : 10 - numCols;
			numberSelectable = numberSelectable < 0 ? 0 : numberSelectable;
			selector.setNumberSelectable(numberSelectable);
		} else {
			selector.setAllSelectable();
		}
		// If not the first column of the table then provide a way to dis-allow
		// a multi-row attribute already in the table from being selected again.
		if (numCols > 0) {
			Enumeration cols = sourceModel.columnElements();
			// Keep processing attributes if multi-row has not been found before
			boolean found = false;
			Array preselects = new Array();
			while (cols.hasMoreElements()) {
				att = (Attribute) cols.nextElement();
				String prop = (String) att.getProperty("-16009");
				String att2 = (String) att.getProperty("-16000");
				preselects.add(new Pair(att2, prop));
				// Once a multi-row attribute is found there is no need to check the rest
				if (!found) {
					found = att.isMultiRowTable();
				}
			}
			// After the loop att holds the last existing column, and its group is passed to the
			// dialog.
			selector.setMultiRowAllowed(!found, (String) att.getProperty("-16000"));
			// The existing columns are passed as preselections
			selector.setPreselects(preselects);
		}
		// If it's a query there's only one prime attribute so limit the groups to it
		Array groupList = new Array();
		if(isQuery()) {
			String primeAttr = null;
			try {
				Enumeration priAttr = sourceModel.getColumns().elements();
				if(priAttr != null) {
					primeAttr = (String) ((PBased) priAttr.nextElement()).getProperty("-16000");
				}
			} catch (Exception naughty) {
				// no columns yet, so there is no prime attribute
			}
			if(primeAttr != null) {
				groupList.add(primeAttr);
			}
		}
		if(isQuery() && groupList.size() > 0) {
			// Limit to show this group only
			selector.setGroupList(groupList);
		} else if(isQuery()) {
			selector.setGroups(false);
		} else {
            selector.setGroups();
		}
		// Extra restriction groups are offered only for the first attribute or an empty table, and
		// only when there is more than one group.
		if((groupConstraint == null || firstAttribute) || sourceModel.getColumnCount() == 0) {
            Array restrictionGroups = (Array) editModel.getProperty("-16001");
            if(restrictionGroups != null && restrictionGroups.size() > 1) {
	            selector.addToGroupList(restrictionGroups);
            }
        }
		selector.setModal(true);
		selector.run();
		// Report results of the Attribute Selection Dialog
		attributes = selector.getSelectedAttributes();
		if (attributes != null) {
			Enumeration atts = attributes.elements();
			while (atts.hasMoreElements()) {
				att = (Attribute) atts.nextElement();
				// Attributes are placed at consecutive positions. For example, colPos 2 with three
				// selections gives 2, 3 and 4.
				addAttributeColumn(att, colPos++, columnToBeSelected);

				Affinity attAffinity = null;
				try {
					if (groupConstraint == null || firstAttribute) {
						attAffinity = new Affinity((String) att.getProperty("-16004"));
					}
				} catch (AffinityException ae) {
				}
				// The group constraint comes only from a non-global attribute. Only the first such
				// attribute also sets the valid attributes, because firstAttribute is cleared
				// right after.
				if ((groupConstraint == null || firstAttribute) && attAffinity != null && !attAffinity.equals(affGlobal)) {
					// set the groupConstraint to the table property groupConstraint
					groupConstraint = new String((String) att.getProperty("-16000"));
					// set initial constraint, if applicable
					if (firstAttribute) {
						setValidAttributes(groupConstraint, attAffinity);
						firstAttribute = false;
					}
				}

			}
		}
		// If the dialog returns no attributes and the table had columns, this returns the last
		// existing column from the preselect loop.
		return att;
	}

	/**
	 * Assigns a data model to the table adapted by this <code>PredicateTableAdapter</code>.
     * Interprets the edit model to present the graphical editor view of the
     * situation table.
	 * @param editModel The model holding the situation predicates and their properties.
     */
	public void setModel(PBasedModel editModel) {
		Array processedAttributes = null;
		Array groupsHandled = null;
		PBasedModel oldModel = getModel();
		// Detaches from the old table so it no longer sends column events to this adapter.
		if (oldModel != null && oldModel instanceof PBasedTable) {
			((PBasedTable) oldModel).removePBasedTableListener(this);
		}
		if (editModel != null) {
			// Resets groupConstraint and firstAttribute so that the new model starts with no
			// constraint.
			initialize();
			this.editModel = editModel;
			Boolean enabledExtendedEdit = (Boolean) editModel.getProperty("-1036");;
			enabledExtendedEdit = enabledExtendedEdit == null ? new Boolean(true) : enabledExtendedEdit;
			groupsHandled = new Array(); // hoisted up here for use at the end
			processedAttributes = new Array(); // hoisted up here for use at the end

			ExpressionDefinition expDef = (ExpressionDefinition) editModel.getProperty("-17013");
			PBasedTable graphiTable = new PBasedTable();
			PBasedGraph expGraph = (PBasedGraph) editModel.getProperty("-17035");
			graphiTable.putProperty("-1036", enabledExtendedEdit);
			// The table must be set on the superclass before the component's table model is read
			// below.
			super.setModel(graphiTable);
			updateComponentFromModel(graphiTable);
			setValidAttributes(null, null); // Reset the valid attributes
			TableModelAdapter tableModel = (TableModelAdapter) ((JTable) getComponent()).getModel();
			graphiTable.setColumns(new PBasedList());
			// Conversion fills rows from index 0 and adds a row only once the count reaches
			// INITIAL_ROW_COUNT.
			addRows(graphiTable, INITIAL_ROW_COUNT);
			// Determine how to process the configuration of the situation predicates in the table
			boolean hasContents = false;
			app = (String) editModel.getProperty("-1032");
			if (expGraph != null) {
				convertGraphToTable(editModel, expGraph, graphiTable, processedAttributes, groupsHandled);
                hasContents = true;
			} else if (expDef != null) {
				convertExpressionDefToTable(editModel, expDef, graphiTable, processedAttributes, groupsHandled);
                hasContents = true;
			}
            if (hasContents) {
                // Remove the columns that are empty in every row
			    final int tableRowCount = graphiTable.getRowCount();
			    // Runs from the last column down, so deleting a column does not shift the columns
			    // still to be checked.
			    for (int currentColumn = graphiTable.getColumnCount() - 1;
					currentColumn >= 0; currentColumn--) {
				    boolean empty = true;
				    for (int currentRow = 0; currentRow < tableRowCount && empty; currentRow++) {
					    Object cell = graphiTable.getCell(currentRow, currentColumn);
					    // Every cell is assumed to be non-null here, because toString is called
					    // without a check.
					    empty = cell.toString().trim().length() == 0;
				    }
				    if (empty) {
		                deleteTableCol(currentColumn);
                    }
                }
			}
			// resize here to prevent masked text from getting truncated
			int numberColumns = graphiTable.getColumnCount();
			// Sizes every column. For queries, the column count used below comes from the query
			// ender's list rather than from the table.
			resizeColumns((JTable) getComponent(), 0, -1, 0, -1);
			if(isQuery()) {
				MutablePBased queryEnder = ((MutablePBased) editModel.getProperty("-1039"));
				if(queryEnder != null) {
					Array columns = (Array) queryEnder.getProperty("-16003");
					if(columns != null) {
						numberColumns = columns.size();
					}
				}
			}
			// An empty table asks the user for its first attributes right away
			if (numberColumns == 0 && enabledExtendedEdit != null && enabledExtendedEdit.booleanValue()) {
				// Busy state is cleared before the modal selection dialog opens.
				UIFeedbackMgr.setForegroundBusy(parentContainer, false);
				String attName = (String) editModel.getProperty("-16002");
				// If the group constraint is one that should not have been written out
				// then don't use it.
				if(attName != null && attName.length() > 0 && !attName.equals("*BADGRP")) {
					groupConstraint = new String(attName);
				}
				Attribute newAtt = insertTableCol(false);
				if (newAtt != null) {
					attName = (String) newAtt.getProperty("-16004");
					if (attName != null) {
						Affinity newAtt2Affinity = null;
						try {
							newAtt2Affinity = new Affinity(attName);
						} catch (AffinityException ae) {
						}
						if (newAtt2Affinity != null && !newAtt2Affinity.equals(affGlobal)) {
							groupConstraint = new String((String) newAtt.getProperty("-16000"));
							if (firstAttribute) {
								setValidAttributes(groupConstraint, newAtt2Affinity);
								firstAttribute = false;
							}
						}
					}
				}
			}
			// The listener is attached only after conversion, so the deleteTableCol calls above
			// never reach columnRemoved.
			graphiTable.addPBasedTableListener(this);
			render();
		}
		// Clear out the temporary arrays
		if (groupsHandled != null) {
			// The arrays are cleared only when a model was set; both are still null otherwise.
			groupsHandled.clear();
			groupsHandled = null;
		}
		if (processedAttributes != null) {
			processedAttributes.clear();
			processedAttributes = null;
		}
	}

	private void convertExpressionDefToTable(PBasedModel myModel, ExpressionDefinition expDef, PBasedTable graphiTable,
	        Array processedAttributes, Array groupsHandled) {
		ExpressionPredicate objPred = null;
		ArrayIterator list = null;
		// Each ExpressionList becomes one row, and its predicates are spread across the columns.
		ArrayIterator exp = (ArrayIterator) expDef.elements();
		int rowIndex = 0;
		while (exp.hasMoreElements()) {
			list = (ArrayIterator) ((ExpressionList) exp.nextElement()).elements();
			while (list.hasMoreElements()) {
				Object listElement = list.nextElement();
				objPred = (ExpressionPredicate) listElement;
				if (objPred.attribute().indexOf("*HSITNAME") >= 0) {
					// A *HSITNAME predicate is followed by two more predicates,
					// one of them on *HNODE; the three are merged into a single
					// SIT predicate
					ExpressionPredicate predName = objPred;
					// Assumes two more predicates always follow a *HSITNAME predicate in the same
					// list. Either one may be the *HNODE predicate.
					ExpressionPredicate predNode = (ExpressionPredicate) list.nextElement();
					ExpressionPredicate predRParent = (ExpressionPredicate) list.nextElement();
					// make sure predNode is the *HNODE predicate
					ExpressionPredicate tmp = null;
					if (predNode.attribute().indexOf("*HNODE") < 0) {
						tmp = predNode;
						predNode = predRParent;
						predRParent = tmp;
					}
					String pn = predName.value().trim();
					String pnode = predNode.value().trim();
					StringBuffer val = new StringBuffer("'TRUE @ ");
					val.append(pnode).append("'");
					// For example, a name of "S1" and a node of "N1" give SIT "S1" == 'TRUE @ N1'.
					// The connector comes from the predicate that is not *HNODE.
					ExpressionPredicate newObjPred = new ExpressionPredicate("SIT", pn, "==", val.toString(), predRParent.connector());
					objPred = newObjPred;
				}
				addPredicateToTable(objPred, rowIndex, graphiTable, groupsHandled, processedAttributes);
			}
			rowIndex++;
			// the first rows were already added in setModel
			if (rowIndex >= INITIAL_ROW_COUNT) {
				addRows(graphiTable, 1);
			}
		}
	}

	private void convertGraphToTable(PBasedModel editModel, PBasedGraph expGraph, PBasedTable graphiTable, Array processedAttributes, Array groupsHandled) {
		// Set this value to true before substituting in this graph.
		editModel.putProperty("-1036", new Boolean(true));
		ExpressionGraphNode rootNode = (ExpressionGraphNode) expGraph.rootNodes().nextElement();
		if (rootNode == null) {
			throw new IllegalStateException("Expression Graph does not have an *IF node");
        }
		// A root with a single TRUE child has nothing to put into the table
		if (!((expGraph.childNodeCount(rootNode) == 1) && ((ExpressionGraphNode) (expGraph.childNodeAt(rootNode, 0))).isTrueNode())) {
			Enumeration tempEnum = null;
			// Each branch under the root becomes a row of the table.
			int rowIndex = 0;
			tempEnum = expGraph.childNodes(rootNode);
			ExpressionGraphNode tn = null;
			while (tempEnum.hasMoreElements()) {
				tn = (ExpressionGraphNode) tempEnum.nextElement();
				lastCellColumn = 0;
				processPath(expGraph, tn, 0, rowIndex, graphiTable, groupsHandled, processedAttributes);
				rowIndex++; // Go on to the next branch in the table.
				if (rowIndex >= INITIAL_ROW_COUNT) {
					addRows(graphiTable, 1);
				}
			}
		}
	}

	/**
	 * Walks one path until it reaches a TRUE node, or stops after a close connector and returns
	 * the node that follows it. An open connector recurses into each child branch. The walk then
	 * continues from wherever the last branch stopped.
	 */
	private ExpressionGraphNode processPath(PBasedGraph g, ExpressionGraphNode gn, int branchIndex, int rowIndex, PBasedTable table, Array processedGroups, Array processedAttributes) {
		ExpressionGraphNode gnode = gn;
		while (!gnode.isTrueNode()) {
			if (gnode.isCloseConnector()) {
				gnode = (ExpressionGraphNode) g.childNodeAt(gnode, 0);
				break;
			} else if (gnode.isPredicateNode()) {
				ExpressionPredicate objPred = (ExpressionPredicate) gnode.target();
				if (branchIndex == 0) {
                    lastCellColumn = addPredicateToTable(objPred, rowIndex, table, processedGroups, processedAttributes);
				} else {
					// A later branch under a split node adds to the cell of the first branch
					((ExpressionPredicate) table.getCell(rowIndex, lastCellColumn)).addExpressionPredicate(objPred);
				}
				gnode = (ExpressionGraphNode) g.childNodeAt(gnode, 0);
			} else if (gnode.isOpenConnector()) {
				int numberPaths = g.childNodeCount(gnode);
				ExpressionGraphNode gNextNode = null;
				for (int i = 0; i < numberPaths; i++) {
					gNextNode = processPath(g, (ExpressionGraphNode) g.childNodeAt(gnode, i), i, rowIndex, table, processedGroups, processedAttributes);
				}
				// Continue from the node where the last branch ended
				gnode = gNextNode;
			}
		}
		return gnode;
	}

	private int addPredicateToTable(ExpressionPredicate objPred, int row, PBasedTable table, Array processedGroups, Array processedAttributes) {
		String objPredID = objPred.id();
		String attGroup = null;
		// The group is the id up to its first '.'. For example, "GRP.ATTR" gives "GRP", and an id
		// with no '.' is used whole.
		int startIndex = objPredID.indexOf('.');
		if (startIndex < 0) {
			attGroup = objPredID;
		} else {
			attGroup = objPredID.substring(0, startIndex);
		}
		try {
			// An embedded situation is referenced by its name prefixed with "*"
			if (objPred.hasEmbededSit()) {
				// An embedded situation is looked up as "*" plus the group. For example, "S1"
				// becomes "*S1", and that also replaces the predicate id.
				attGroup = new StringBuffer("*").append(attGroup).toString();
				objPredID = new String(attGroup);
			}
			// Each group's attributes are loaded once per conversion and added to
			// processedAttributes, which createPredicateColumns searches.
			if (!processedGroups.contains(attGroup)) {
				// Let terms from this attGroup be processed
				processedGroups.add(attGroup);
				Array attributes;
				if(attGroup.startsWith("*")) {
					// a situation name stands for a single attribute
					attributes = new Array();
					attributes.add(ExpressionHelper.getAttribute(attGroup));
				} else { // not for a situation name but for an attribute group
					attributes = Attribute.getAttributesInGroup(app, attGroup, true);
				}
				Enumeration atts = attributes.elements();
				while (atts.hasMoreElements()) {
					processedAttributes.add(atts.nextElement());
				}
			}
		} catch (FailedOperationException nE) {
		}
		createPredicateColumns(objPredID, processedAttributes, table);
		int curColumn = table.getColumnCount();
		boolean foundNewCol = false;
		int i = 0;
		for(; i < curColumn; i++) {
			PBased temp = (PBased) table.getColumn(i);
			String tempID = (String) temp.getProperty("-1020");
			// A situation name has no '.', so it is matched against property -1022 instead of
			// -1020.
			if(objPredID.startsWith("*") && objPredID.indexOf('.') < 0) {
				// This is true if and only if this is a situation name
				tempID = (String) temp.getProperty("-1022");
			}
			if(tempID.equals(objPredID)) {
				// If table cell does not have shown data then use it
				String str = table.getCell(row,i).toString().trim();
				// Each call to createPredicateColumns appends a new column. A second predicate on
				// the same attribute in the same row therefore lands in the next matching column
				// whose cell is still blank. Columns left blank are removed later in setModel.
				if (str.length() == 0) {
					foundNewCol = true;
					break;
				}
			}
		}
		if (foundNewCol) {
			// Set the predicate in the indicated row/column table cell for the already processed attribute
			PBased aTableHeader = (PBased) table.getColumn(i);
			Object cellObj = table.getCell(row,i);
			// Connect the new predicate to the previous one
			if(cellObj instanceof ExpressionPredicate) {
				ExpressionPredicate temp = (ExpressionPredicate) cellObj;
				temp.addExpressionPredicate(objPred, "AND");
				objPred = temp;
			}
			table.setCell(row, i, objPred);
		}
		// Returns -1 when no column matches objPredID, for example when loading the group failed
		// above.
		return foundNewCol ? i : -1;
	}

	public final String getGroupConstraint() {
		return groupConstraint;
	}

	/**
	 * Sets up the valid attributes for groups under the given affinity. If the group
	 * is <code>null</code> then all groups under the global affinity are used, together
	 * with the global affinity.
	 */
	private void setValidAttributes(String group, Affinity affinity) {
		// Array of strings in it
		Array attributeGroups = null;
		// Affinity to use given the specified group
		Affinity useAffinity = affinity;
		// A null group means every group under the global affinity, read with the global affinity.
		if (group == null) {
			attributeGroups = Attribute.getAttributeGroupNamesWithConstraints(Affinity.globalAffinity().toString(), null, isQuery());
			useAffinity = Affinity.globalAffinity();
		} else {
			// Array of strings in it
			attributeGroups = new Array();
			attributeGroups.pushFront(group);
		}
		setValidAttributesForGroups(attributeGroups, useAffinity);
		sortValidAttributes();
	}

	/**
	 * Generates the valid attributes for the list of groups under the given affinity.
	 * @param attributeGroups The list of groups to be added as valid attributes for this
	 * 		selection.
	 * @param affinity The affinity used for retrieving the attributes of the groups.
	 */
	private void setValidAttributesForGroups(Array attributeGroups, Affinity affinity) {
		Enumeration enumer = attributeGroups.elements();
		String affinityString = affinity.toString();
		while (enumer.hasMoreElements()) {
			String group = (String) enumer.nextElement();
			Array groupList = null;
			// A name starting with "*" stands for one attribute rather than a group.
			if(group.startsWith("*")) {
				groupList = new Array();
				groupList.add(ExpressionHelper.getAttribute(group));
			} else {
				groupList = Attribute.getAttributesInGroup(affinityString, group, true);
			}
			Enumeration ge = groupList.elements();
			while (ge.hasMoreElements()) {
				Attribute e = (Attribute) ge.nextElement();
				// Only visible attributes become valid choices.
				if(((Attribute) e).isVisible()) {
					validAttributes.addColumn(e);
				}
			}
		}
	}

	/*
	 * Appends a table column for the first processed attribute matching the given id
	 * that can be added
	 */
	protected void createPredicateColumns(String object_id, Array processedAttributes, PBasedTable table) {
		int column_count = table.getColumnCount();
		if (-1 == -1) {
			Attribute att = null;
			String tmpStr = null;
			Enumeration atts = processedAttributes.elements();
			// Appends a column for the first matching attribute only, then stops.
			while (atts.hasMoreElements()) {
				att = (Attribute) atts.nextElement();
				tmpStr = (String) att.getProperty("-1020");
				if(object_id.startsWith("*") && object_id.indexOf('.') < 0) {
					// This is true if and only if this is a situation name
					tmpStr = (String) att.getProperty("-1022");
				}
				if (tmpStr.equals(object_id) && addAttributeColumn(att, column_count, false)) {
					// The constraint is taken only when none is set yet and the application name
					// is known.
					if(groupConstraint == null && app != null) {
						Affinity attAffinity = null;
						Affinity appAffinity = null;
						try {
							attAffinity = new Affinity((String) att.getProperty("-16004"));
							appAffinity = new Affinity(app);
						} catch (AffinityException ae) {
							// If parsing the attribute's affinity fails, the application's
							// affinity is never parsed, so both fall back to new Affinity().
							if(attAffinity == null) {
								attAffinity = new Affinity();
							}
							if(appAffinity == null) {
								appAffinity = new Affinity();
							}
						}
						// Only a non-global attribute visible to the application sets the group constraint
						if (attAffinity.intersectsWith(appAffinity) && groupConstraint == null
						        && !attAffinity.equals(affGlobal)) {
							groupConstraint = new String((String) att.getProperty("-16000"));
							if (firstAttribute) {
								setValidAttributes(groupConstraint, appAffinity);
								firstAttribute = false;
							}
						}
					}
					column_count++;
					break;
				}
			}
		}
	}

	/**
	 * Handles any special situation/table requirements for pasting cells and rows.
	 */
	protected Object filterPasteData(Object data, DataFlavor flavor) {
		Object newData = data;
		String message = null;
		String title = null;
		// Only situations are checked; other tables paste the data unchanged.
		if (isSituation()) {
			// need to flag error cases and keep track on progress for successful
			// cases
			boolean validate = true;
			// get the current stats of the table to determine if the table supports
			// pasting any more cells
			PBasedTable table = (PBasedTable) getModel();
			int numRows = table.getRowCount();
			int numCols = table.getColumnCount();
			int numberFilledPasteCells = 0;
			// parse the cells to determine strictly how many total cells have information
			for (int i = 0; i < numRows; i++) {
				for (int j = 0; j < numCols; j++) {
					Object data2 = table.getCell(i, j);
					if ((data2 != null) && (data2.toString().trim().length() != 0)) {
						numberFilledPasteCells++;
					}
				}
			}
			// check a single cell being pasted against the number of filled cells
			if (flavor == TableAdapter.CELL_DATA) {
				// trying to paste into a cell, if number full cells less than Situation predicate capacity of 10
				if (numberFilledPasteCells < 10) {
					// now need to identify if the data being pasted uses a function
					// that is not supported here
					if (newData instanceof ExpressionPredicate) {
						String tId = ((ExpressionPredicate) newData).function();
						FunctorMgr clipboardSrc = FunctorMgr.getManager();
						if (clipboardSrc != null) {
							// See if there is an implementation of the
							// functor/function available
							Functor funcImpl = clipboardSrc.getFunctor(tId);
							// A function with no registered functor is let through without a
							// context check.
							if (funcImpl != null) {
								// Load parameters for Context of table cell data
								Hashtable maskTest = new Hashtable();
								maskTest.put("CONTEXT", this);
								// Test to see if the function supports this context
								if (!funcImpl.isSupportedInContext(maskTest)) {
									// clear data since it is not an acceptable cell
									newData = null;
									// set the error message
									title = bundle.getString("SITPASTE_ERR_TITLE");
									Object [] objArray = {tId};
									String strFormat = bundle.getString("SITPASTE_ERR_FUNC");
									message = MessageFormat.format(strFormat, objArray);

								}
							}
						}
					}
				} else {
					// clear data since it is not an acceptable cell (no room in the table
					// for more cells)
					newData = null;
					// set the error message
					title = bundle.getString("SITPASTE_ERR_TITLE");
					String numSitsAllowed = bundle.getString("SITPASTE_ERR_MAX");
					String maxSitsAllowed = Integer.toString(10, 10);
					Object [] objArray = {maxSitsAllowed};
					message = MessageFormat.format(numSitsAllowed, objArray);
				}
			} else if (flavor == TableAdapter.ROW_DATA) {
				// trying to paste a row of data, need to blank out elements
				// that exceed the capacity of the table left to fill while checking
				// the functions of the ExpressionPredicate elements of this row
				int numberFillCellsLeft = 10 - numberFilledPasteCells;
				PBasedArray newArrayToInsert = (PBasedArray) newData;
				// Load parameters for Context of table cell data
				Hashtable maskTest = new Hashtable();
				maskTest.put("CONTEXT", this);
				// Retrieve the functor manager
				FunctorMgr clipboardSrc = FunctorMgr.getManager();
				int simpleSize = newArrayToInsert.size();
				for (int i = 0; i < simpleSize; i++) {
					Object data2 = newArrayToInsert.at(i);
					if (data2 != null) {
						// Find out if the element is an expression predicate
						if (data2 instanceof ExpressionPredicate) {
							// For this expression predicate, find out its
							// function
							String tId = ((ExpressionPredicate) data2).function();
							if (clipboardSrc != null) {
								// See if there is an implementation of the
								// functor/function available
								Functor funcImpl = clipboardSrc.getFunctor(tId);
								if (funcImpl != null) {
									// Test to see if the function supports this context
									if (!funcImpl.isSupportedInContext(maskTest)) {
										validate = false;
										// set the error message
										title = bundle.getString("SITPASTE_ERR_TITLE");
										Object [] objArray = {tId};
										String strFormat = bundle.getString("SITPASTE_ERR_FUNC");
										message = MessageFormat.format(strFormat, objArray);
										break;
									}
								}
							}
						}
						// count the non-empty elements against the remaining cells
						String data2Str = data2.toString();
						int stringLen = data2Str.trim().length();
						if (stringLen != 0) {
							numberFillCellsLeft--;
						}
						if (numberFillCellsLeft < 0) {
							newArrayToInsert.put(i, "");
						}
					}
				}
				// One unsupported function rejects the whole row, including elements that were
				// already checked.
				if (!validate) {
					// clear data since it is not an acceptable cell
					newData = null;
				}
			}
		}
		// Finally, display any possible pending errors in a dialog
		if ((newData == null) && (message != null)) {
			// set out the message dialog
			JOptionPane.showMessageDialog(parentContainer, message, title, JOptionPane.ERROR_MESSAGE);
		}
		return newData;
	}

	/**
	 * Writes the predicates of the table back into the edit model.
     */
	public void updateStateFromComponent() {
		// Set things in the model that may have changed
		if (editModel != null) {
			String predicateString = (String) editModel.getProperty("-1022");
			if(predicateString == null) {
				// Used as the definition name when -1022 is absent.
				predicateString = "*SITUATION";
			}
			ExpressionDefinition expressionDef = new ExpressionDefinition(predicateString);
			boolean problems = false;
			try {
				// A false result removes -17007 from the model instead of storing predicates.
				problems = !buildExpressionDefinition(expressionDef, 0, 0, false);
				if (!problems) {
					Sequence preds = ExpressionHelper.createExpressionSet(expressionDef, isConvertToServerNames(), isConvertToEnumeration(), getScrubber());
					editModel.putProperty("-17007", preds);
				} else {
					// There should be no situation predicates
					editModel.removeProperty("-17007");
				}
			} catch (InvalidObjException iO) {
				problems = true;
			}
			Boolean enabledExtendedEdit = (Boolean) editModel.getProperty("-1036", new Boolean(true));
			// Extended edit defaults to true when the property is absent.
			if (problems && enabledExtendedEdit.booleanValue()) {
				// Present error string
				String msg = bundle.getString("KFW0061b");
				// Thrown only when extended edit is enabled. Otherwise the problem is dropped
				// silently.
				throw new IllegalStateException(msg);
			}
		}
	}

	// Can be overridden to choose the conversion of the expression set
	boolean isConvertToServerNames() {
		return false;
	}

	// Can be overridden to choose the conversion of the expression set
	boolean isConvertToEnumeration() {
		return true;
	}

	// Can be overridden to adjust the values of the expression set
	ExpressionHelper.ExpressionScrubber getScrubber() {
		return null;
	}

	public void cleanup() {
		PBasedModel oModel = (PBasedModel) getModel();
		// The listener is removed before super.cleanup, while getModel still returns the table.
		if (oModel != null && oModel instanceof PBasedTable) {
			((PBasedTable) oModel).removePBasedTableListener(this);
		}
		super.cleanup();
		editModel = null;
		sitState = null;
		app = null;
		groupConstraint = null;
		attributes = null;
		selector = null;
		parentContainer = null;
	}

	/**
	 * Initialize the member variables.
	 */
	private void initialize() {
		editModel = null;
		groupConstraint = null;
		firstAttribute = true;
		// This default is replaced only through setSitState.
		sitState = ThresholdMap.getThreshold(1);
	}

	public void columnRemoved(PBasedEvent e) {
		Object eventObj = e.getProperty("-15000");
		// Only removal of a visible Attribute column is handled.
		if(eventObj instanceof Attribute && ((Attribute) eventObj).isVisible()) {
			Attribute att = (Attribute) eventObj;
			PBasedTable temp = (PBasedTable) getModel();
			int cols = temp.getColumnCount();
			// An empty table clears the group constraint, so the next selection can set a new one.
			if(cols == 0) {
					groupConstraint = null;
			} else if(groupConstraint != null) {
					String attGroup = (String) att.getProperty("-16000");
					if(attGroup != null && attGroup.equals(groupConstraint)) {
						// Find if any columns under the same group exist
						Enumeration allCols = temp.getColumns().elements();
						PBased col_temp = null;
						String col_attGroup = null;
						boolean resetGroupConstraint = true;
						while(allCols.hasMoreElements()) {
							col_temp = (PBased) allCols.nextElement();
							col_attGroup = (String) col_temp.getProperty("-16000");
							if(col_attGroup != null && col_attGroup.equals(groupConstraint)) {
								// can't reset if one of the others is in
								// the same group
								resetGroupConstraint = false;
								break;
							}
						}
						if(resetGroupConstraint) {
							// When no remaining column belongs to the constrained group, the
							// constraint moves to the first column's group.
							groupConstraint = (String) ((PBased) temp.getColumn(0)).getProperty("-16000");
						}
					}
				}
			}
	}

	public void columnAdded(PBasedEvent e) {
	}

	public void cellReplaced(PBasedEvent e) {
	}

	public void elementAdded(PBasedEvent e) {
	}

	public void elementsAdded(PBasedEvent e) {
	}

	public void elementRemoved(PBasedEvent e) {
	}

	public void elementsRemoved(PBasedEvent e) {
	}

	public void elementReplaced(PBasedEvent e) {
	}

	public void elementsReplaced(PBasedEvent e) {
	}

	
	/**
	 * Field initializers run before the constructor body, so bundle is set before any method uses
	 * it.
	 */
	private Bundle bundle = KfwBundle.getBundle();
}
