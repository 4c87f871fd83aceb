package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.util.Expression;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table cell editor for ExpressionPredicate values.  For expression values it
 * builds a PredicateCellComposite for the predicate; for Boolean and FilterState
 * values it builds a check box.
 * This Editor is Stateful meaning it remembers the component it created.
 *
 */
public class PredicateCellEditor implements TableCellEditor
{
	public static final String copyright =
		"\nLicensed Materials - Property of Example Vendor\n" +
		"5724-C04\n" +
		"Copyright Example Vendor 2005 All Rights Reserved\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Example Vendor.\n";

	static Unit unit = null;
	private JTable _myTable;
	private Vector _cellEditListeners;
	private Attribute _attr; // attribute to which the Expression Predicate contained in this Editor refers
	private JComponent _ctrl;
	private boolean _isFilter;
	/**
	 * Set after the operator size has been fixed from the first cell's bounds; never reset.
	 */
	private boolean _fixedOp;
	private boolean _isSituation;
	private boolean _isQuery;
	private BasicEditTableAdapter _context;

	public PredicateCellEditor(JTable t,Attribute a,boolean isSituation, boolean isQuery)
	{
		this(null,t,a,isSituation, isQuery);
	}
	public PredicateCellEditor(BasicEditTableAdapter context,JTable t,Attribute a,boolean isSituation, boolean isQuery)
	{
		_myTable = t;
		_attr = a;
		_isSituation = isSituation;
		_isQuery = isQuery;
		_context = context;
		_isFilter = false;
		_fixedOp = false;
		_cellEditListeners = new Vector();
	}
	void fixOpSize(JComponent c,Rectangle bnds)
	{
		if(_ctrl != null && c == _ctrl)
		{
			if(_ctrl instanceof PredicateCellComposite)
			{
				((PredicateCellComposite)_ctrl).fixOpSize(bnds);
			}
			// Set for a check box too, so later editor components never get their operator size
			// fixed.
			_fixedOp = true;
		}
	}
	/**
	 * Passes off to handleBoolean or handleExpression depending on the type of the object
	 */
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
	{
		Object obj = null;
		// FilterState values get a check box as well.
		if(value instanceof Boolean || value instanceof FilterState)
		{
			_ctrl = handleBoolean(table,row,column,value);
		}
		else
		{
			_ctrl = handleExpression(table,row,column,value);
		}
		// Only the first editor component has its operator size fixed from the cell rectangle.
		if(!_fixedOp)
		{
			Rectangle rect = table.getCellRect(row,column,false);
			fixOpSize(_ctrl,rect);
		}
		TableColumn tc = table.getColumnModel().getColumn(column);
		int columnWidth = tc.getWidth();
		int width = 0;
		int count = _ctrl.getComponentCount();
		for(int i=0;i<count;i++)
			width += _ctrl.getComponent(i).getPreferredSize().width;
		// 10 pixels of padding. Example: children 40, 60 and 35 wide give 145; a 120-wide column
		// grows to 145. Columns never shrink here.
		width += 10;
		if(width>columnWidth)
		{
			tc.setWidth(width);
			tc.setPreferredWidth(width);
		}
		return _ctrl;
	}
	//
	// Method which handles Boolean objects must handle both booleans
	// and FilterState as both are used as defaults in filter mode
	//
	private JComponent handleBoolean(JTable table,int row,int column,Object value)
	{
		JCheckBox cb = new JCheckBox();
		cb.setOpaque(true);
		cb.setHorizontalAlignment(SwingConstants.CENTER);
		if(value instanceof Boolean)
			cb.setSelected(((Boolean)value).booleanValue());
		else if (value instanceof FilterState)
		{
			cb.setSelected(((FilterState)value).isSelected());
			cb.setEnabled(((FilterState)value).isEnabled());
		}
		return cb;
	}
	//
	// Method which handles ExpressionPredicate objects depending on the function which is in
	// use, this includes 'VALUE'
	//
	private JComponent handleExpression(JTable table,int row,int column,Object value)
	{
		ExpressionPredicate ep;
		if(value instanceof String)
		{
			// A String value starts a new predicate on the attribute named by the "-1020"
			// property, prefixed with "#".
			String name = (String)_attr.getProperty("-1020");
			name = "#" + name;
			ep = new ExpressionPredicate("",name.trim(),"","","AND");
			ep.setTableName(ep.attribute());
			ExpressionHelper.setCaptionNameFromTableName(ep);
		}
		else
		{
			ep = (ExpressionPredicate)value;
		}
		boolean assignedValueFunc = false;
		// An empty raw value gets its function from the attribute's "-16005" property: type 8 gets
		// DATE, any other VALUE.
		if(ep.rawValue().trim().length() == 0)
		{
			/* set the function based on the type, of the attribute */
			int type = ((Number)_attr.getProperty("-16005")).intValue();
			if(type == 8)
			{
				ep.setFunction("DATE");
			}
			else
			{
				ep.setFunction("VALUE");
			}
			assignedValueFunc = true;
		}
		PredicateCellComposite pcc = new PredicateCellComposite(_context,_attr,ep,_isSituation,_isQuery,_myTable);
		/* store the predicate with its newly assigned function */
		if(assignedValueFunc)
			table.setValueAt(ep,row,column);
		return pcc;
	}
	public Object getCellEditorValue()
	{
		Object ret;
		if(_ctrl != null)
		{
			if(_ctrl instanceof JCheckBox)
			{
				JCheckBox cb = (JCheckBox)_ctrl;
				// Always returns a FilterState, even when editing started from a Boolean.
				ret = new FilterState(cb.isSelected(),cb.isEnabled());
			}
			else if(_ctrl instanceof PredicateCellComposite)
			{
			    PredicateCellComposite cellComp = (PredicateCellComposite)_ctrl;
			    ExpressionPredicate epRet = cellComp.getExpressionPredicate();
				ret = epRet;
			}
			else
			{
				ret = new String();
			}
		}
		else
		{
			ret = new String();
		}
		return ret;
	}
	/**
	 * Determines whether the given subclass of input event can cause editing to begin.
	 * In situations, editing of an empty cell is refused once 10 cells hold values.
	 * The current function of the editor component and the attribute's properties may also prevent editing.
	 * @param anEvent the subject event
	 * @return boolean true if the cell may be edited
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		boolean ret = true;
		// A null event always allows editing.
		if(anEvent != null)
		{
			Object src = anEvent.getSource();
			if (_isSituation)
			{
				int tempRow;
				int tempCol;
				boolean emptyCell = true;

				// Only a mouse event identifies the target cell; any other event counts as an
				// empty cell and is subject to the limit.
				if(anEvent instanceof MouseEvent)
				{
					Point pt = ((MouseEvent)anEvent).getPoint();
					tempRow = _myTable.rowAtPoint(pt);
					tempCol = _myTable.columnAtPoint(pt);
					Object val = _myTable.getValueAt(tempRow, tempCol);
					if(val != null)
						emptyCell = val.toString().trim().length() == 0;
				}
				
				int rowCount = _myTable.getRowCount();
				int colCount = _myTable.getColumnCount();
				int attrCount = 0;
				for(int rCnt = 0; rCnt < rowCount; rCnt ++)
				{
					for (int cCnt = 0; cCnt < colCount; cCnt ++)
					{
						Object val = _myTable.getValueAt(rCnt, cCnt);
						if (val != null && val.toString().trim().length() != 0)
						{
							attrCount ++;
							// Example: with 10 non-empty cells, clicking an empty cell is refused,
							// while a filled cell stays editable.
							if(attrCount >= 10 && emptyCell)
							{										
								return false;
							}
						}
					}
				}
			}						
			if(_ctrl != null && anEvent != null && src != null)
			{
				if(anEvent instanceof MouseEvent)
				{
					if(src instanceof JTable)
					{
						// For a predicate composite, the current function decides whether mouse
						// editing is allowed.
						if(_ctrl instanceof PredicateCellComposite)
						{
							PredicateCellComposite pcc = (PredicateCellComposite)_ctrl;
							if(pcc != null)
							{
								AbstractFunctor func = pcc.getCurrentFunction();
								if(func != null)
									ret = func.isEditable();
								else								
									ret = true;
							}
						}
					}
				}
			}
			if(_attr != null)
			{
				// A true "-16041" property in filter mode overrides any earlier result.
				if(getIsFilter() && _attr.containsProperty("-16041"))
				{
					Boolean sys = (Boolean)_attr.getProperty("-16041");
					if(sys.booleanValue())
						ret = false;
				}
				else
				{
					//return false for situation/event summary attributes
					if(!getIsFilter() && !_isSituation && !_isQuery)
					{
						if(_attr.containsProperty("-16042"))
						{
							Boolean sys = (Boolean)_attr.getProperty("-16042");
							if(sys.booleanValue())
								ret = false;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * This method is used to validate the cells in the table.  
	 */
	public boolean validateCell()
	{
	    Object obj = null;
        boolean returnVal = true;
		int row = _myTable.getEditingRow();
		int col = _myTable.getEditingColumn();
		// Row 0 in filter mode holds a FilterState, not a predicate, so the casts below would
		// fail.
		if (_isFilter && row == 0)
		{
		    return true; // FilterState functionality
		}
		if(_myTable.getModel() instanceof TableModelAdapter)
		{
			TableModelAdapter model = (TableModelAdapter)_myTable.getModel();
			Object pObj = getCellEditorValue();
			// Assumes a predicate value; the ClassCastException from a check box is swallowed in
			// stopCellEditing, which then reports success.
			boolean isSettingValue = ((ExpressionPredicate)pObj).function().equals("VALUE");
			// Cleared here; set again below after a successful check.
			((ExpressionPredicate)pObj).setConvertedValue("");
			String value = ((ExpressionPredicate)pObj).rawValue();
			String finalValue = null; // the value after formatting
			// a value the cell's composite refuses, such as a bad date for DATE
			if (_ctrl instanceof PredicateCellComposite && !((PredicateCellComposite)_ctrl).validateEntry())
			{
				validationError(value, new IllegalArgumentException("Value: " + value), model);
				return false;
			}
			
			// Values wrapped in "$" skip formatting and validation.
			if (value != null && value.startsWith("$") && value.endsWith("$"))
			{
				returnVal = true;
				finalValue = value;
			}
			else
			{
				PropertySet attProps = (PropertySet)_attr.getProperty("-16016A");
				if(attProps != null)
				{
					String sType = (String)attProps.getProperty("TYPE");
					if(sType != null)
					{
						// Unsigned types are unformatted, other types formatted; a null result is
						// a validation error.
						boolean isUnsigned = sType!=null && sType.endsWith("UnsignedInteger");
						if(isSettingValue && value.length()>0)
						{
							PropertySet props = new PropertySet();
							props.putProperty("-1021A","-1027");
							props.putProperty("ATTRIBUTE_TYPE",_attr);
							if(isUnsigned)
								finalValue = (String)_attr.unFormat(value,props);
							else
								finalValue = _attr.format(value,true,props);
							if(finalValue == null)
							{
								validationError(value,new NumberFormatException(),model);
								returnVal = false;
							}
						}
					}
					else
					{
						finalValue = value;
					}
				}
				else
				{
					finalValue = value;
				}
				if(isSettingValue && finalValue != null && finalValue.length() > 0)
				{
					if (_isSituation)
					{
						long type = ((Number)_attr.getProperty("-16005")).longValue();
						if (type == 4L)
						{
							int maxLenInt = ((Number)_attr.getProperty("-16006")).intValue();
							// The surrounding quotes are stripped before the length check, so
							// "'abcd'" counts as 4. A quoted value within the limit is not passed
							// to validate.
							if (finalValue.startsWith("'") && finalValue.length() > 1)
							{
								String substituteValue = finalValue.substring(1, finalValue.length()-1);
								
								if (substituteValue.length() > maxLenInt)
								{
									returnVal = false;
									validationError(finalValue, new Exception("Value: " + substituteValue +
																			  ", Exceeds maximum length for attribute"), model);
								}
								
							}
							else if (finalValue.length() >  maxLenInt)
							{
								returnVal = false;
								validationError(finalValue, new Exception("Value: " + finalValue +
																	  ", Exceeds maximum length for attribute"), model);
							}
							else
							{
								try 
								{
									returnVal = _attr.validate(finalValue);
								} 
								catch (Exception e) 
								{
									returnVal = false;
									validationError(finalValue, new NumberFormatException("Value: " + finalValue +
																   ", failed validation."), model);
								}

							}
						}
						else
						{
							try 
							{
								returnVal = _attr.validate(finalValue);
							} 
							catch (InvalidObjException e) 
							{
								returnVal = false;
								validationError(finalValue, new NumberFormatException("Value: " + finalValue + 
								                ", not within specified range"), model);
							}
						}
					}
					else // any value is accepted here, so long as it conforms to the attribute type
					{
						try 
						{
							returnVal = _attr.validate(finalValue);
							_myTable.setToolTipText("");
						} 
						catch (Exception e) 
						{
							returnVal = false;
							validationError(finalValue, new NumberFormatException("Value: " + finalValue + 
							                ", not within specified range"), model);
						}
					}
				}
			}
			if (!returnVal)
			{
				return false;
			}
			else
			{
				// Clears the row's error before the value is stored.
				clearCellError(finalValue, model); // good value entered
				((ExpressionPredicate)pObj).setValue(finalValue);
				
				String sql = ((ExpressionPredicate)pObj).formSQL();
				
				String propName = (String)_attr.getProperty("-1020");
				// An empty SQL clears the row's threshold and empties the cell.
				if(sql.length()>0)
				{
					PBasedTable ptable = model.getTable();
					sql = model.convertNameToIdInPredicate((PBased)ptable.getColumn(col),sql);
					try
					{
						ExpressionPredicate ep = (ExpressionPredicate)pObj;
						String val = ep.rawValue();
						if(val == null || val.trim().length() == 0)
						{
							ep.setFunction("VALUE");
							_myTable.setValueAt(ep,row,col);
						}						
						// A failure here marks the cell in error and reports failure.
						Expression.validate(BasicEditTableAdapter.getValidAttributes(),sql,FunctorMgr.getManager());
						model.removeThresholdProperty(row, new Pair(propName,new Pair(new Integer(0),new String())));
						String expValue = ExpressionHelper.tryToConvertEnumerationToValue(ep.attribute(), ep.value());
						ep.setConvertedValue(model.convertNameToIdInPredicate((PBased)ptable.getColumn(col),expValue));
						//need to convert filter sql as well
						if(ep.SQL().length()>0)
						{
							ep.setSQL(model.convertNameToIdInPredicate((PBased)ptable.getColumn(col),ep.SQL()));
						}
					}
					catch(Exception e)
					{
						validationError(sql,e,model);
						returnVal = false;
					}
				}
				else
				{
					model.removeThresholdProperty(row, new Pair(propName,new Pair(new Integer(0),new String(""))));
					_myTable.setValueAt("",row,col);
				}
			}
		}
		return returnVal;
	}

	private void clearCellError(Object finalValue, TableModelAdapter model) 
	{
		Object obj = null;
		String propName = (String)_attr.getProperty("-1020");
		model.removeThresholdProperty(_myTable.getEditingRow());		
	}

	private void validationError(Object finalValue, Exception e, TableModelAdapter model) 
	{
		Object obj = null;
		String propName = (String)_attr.getProperty("-1020");
		model.setThresholdProperty(_myTable.getEditingRow(), new Pair(propName,new Pair( new Integer(90),
				                                                                        new String((String)finalValue))));
		_myTable.setToolTipText(e.toString()); // set the tooltip to the exception message
	}
	/**
	 * Validates the edited cell and calls editingStopped() for all listeners listening to the CellEditor.
	 * Returns the result of the validation.
	 */
	public boolean stopCellEditing()
	{
		Object obj = null;
		boolean flag = true;
		try
		{
			// Any exception is swallowed and flag stays true.
			flag = validateCell();
		}
		catch(Exception e){}
		if(_myTable!=null)
		{
			int size = _cellEditListeners.size();
			if(size > 0)
			{
				CellEditorListener last = null;
				int i = 0;
				while(i < size)
				{
					CellEditorListener cel = (CellEditorListener)_cellEditListeners.elementAt(i);
					// The same listener twice in a row is notified once. Listeners are notified
					// even when validation failed.
					if(cel == last)
					{
						i++;
						continue;
					}
					// the index is not advanced, since the listener may remove itself
					last = cel;
					cel.editingStopped(new ChangeEvent(this));
					size = _cellEditListeners.size();
				}
			}
		}
		return flag;
	}
	/**
	 * Returns true to indicate that the editing cell may be selected.
	 * @param anEvent the subject event
	 * @return boolean true
	 */
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}
	/**
	 * Tells the editor to cancel editing and not accept any partially edited value.
	 */
	public void cancelCellEditing()
	{
		Object obj = null;
		int size = _cellEditListeners.size();
		if(size > 0)
		{
			CellEditorListener last = null;
			int i = 0;
			while(i < size)
			{
				CellEditorListener cel = (CellEditorListener)_cellEditListeners.elementAt(i);
				if(cel == last)
				{
					i++;
					continue;
				}
				// the index is not advanced, since the listener may remove itself
				last = cel;
				cel.editingCanceled(new ChangeEvent(this));
				size = _cellEditListeners.size();
			}
		}
	}
	/**
	 * Adds a listener to the list that's notified when the editor stops, or cancels editing.
	 * @param l the CellEditorListener
	 */
	public void addCellEditorListener(CellEditorListener l)
	{
		_cellEditListeners.addElement(l);
	}
	/**
	 * Removes a listener to the list that's notified when the editor stops, or cancels editing.
	 * @param l the CellEditorListener
	 */
	public void removeCellEditorListener(CellEditorListener l)
	{
		_cellEditListeners.removeElement(l);
	}
	public void setHorizontalAlignment(int align)
	{
		if(_ctrl != null)
		{
			// A check box is always centered, whatever align is.
			if(_ctrl instanceof JCheckBox)
				((JCheckBox)_ctrl).setHorizontalAlignment(SwingConstants.CENTER);
			else if( _ctrl instanceof PredicateCellComposite)
			{
				((PredicateCellComposite)_ctrl).setHorizontalAlignment(align);
			}
		}
	}
	public final void setIsFilter(boolean f)
	{
		_isFilter = f;
	}
	public final boolean getIsFilter()
	{
		return _isFilter;
	}
	public void setBounds(Rectangle rect)
	{
		if(_ctrl != null)
		{
			if(_ctrl instanceof JCheckBox)
				((JCheckBox)_ctrl).setBounds(rect);
			else if(_ctrl instanceof PredicateCellComposite)
				((PredicateCellComposite)_ctrl).setBounds(rect);
		}
	}
}
