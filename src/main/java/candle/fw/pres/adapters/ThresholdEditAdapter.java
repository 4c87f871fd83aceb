package candle.fw.pres.adapters;

import candle.fw.pres.ThresholdMap;
import candle.kjr.swing.ColorComboBox;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import java.awt.Component;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that picks a threshold from a colour combo box.
 */
public class ThresholdEditAdapter implements TableCellEditor {

		static Unit unit = null; 
	
		public ThresholdEditAdapter(JTable table){
			Object result = null;			
			_cellEditorListeners = new Vector();
			_ctrl=new ColorComboBox();
			Enumeration themes=ThresholdMap.thresholdElements();
			while(themes.hasMoreElements()) {
				Threshold th=(Threshold)themes.nextElement();
				// Only thresholds with a severity above zero are offered.
				if(th.severityLevel().intValue()>0)
					_ctrl.addItem(th);
			}
			_ctrl.setSelectedIndex(0);
		}

		/**
		*
		* This method simply sets the value of the editor to the
		* combobox
		**/

		public Component  getTableCellEditorComponent(JTable table,
										 Object value,
										 boolean isSelected,
										 int row,
										 int column) {
	    	Object result = null;
			// A null or non-Threshold value leaves the previous selection and tooltip unchanged.
			// An empty string clears the tooltip.
			if( value!=null && value instanceof Threshold) {
		        Threshold color=(Threshold)value;
				_ctrl.setSelectedItem(value);
				if(value.toString().length()>0)
			        _ctrl.setToolTipText(value.toString());
				else
			        _ctrl.setToolTipText(null);
				
			}
			return _ctrl;
		}//end getTableCellEditorComponent


		/**
		*
		* Returns the threshold selected in the combobox
		*/
		public Object getCellEditorValue() {
	    	Object result = null;
			// The result is looked up in ThresholdMap by the selected item's name, not taken from
			// the combo box item itself.
			Threshold th=ThresholdMap.getThreshold(_ctrl.getSelectedItemName());
			return th;
		}//end getCellEditorValue



		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}



		/**
		* Validates the edited cell; every value is accepted.
		*/
		public boolean validateCell() {
			return true;
		}

		/**
		*
		* Notifies the listeners that editing has stopped and
		* returns the result of the cell validation
		**/
		public boolean stopCellEditing() {
	    	Object result = null;
			CellEditorListener cl, l = null;
			boolean ret = true;

			//first validate the cell
			try{
				// An exception during validation is swallowed and leaves the result true.
				ret = validateCell();
			}catch(Exception exc){}

			// The index advances only when the listener at i was already notified. If a listener
			// removes itself, the next one shifts into i and is still notified. Listeners added
			// during the loop are reached because size is re-read. Adjacent duplicate
			// registrations are notified once.
			int size = _cellEditorListeners.size();
			if (size > 0) {
				int i = 0;
				while (i < size) {
	   				 /*
				     * important to re-get cell editor listeners
					 * since a listener could have modified
					 * the vector
					 */
					cl = (CellEditorListener) (_cellEditorListeners.elementAt(i));
					if (cl == l) {
						i++;
						continue;
					}
					l = cl;
					l.editingStopped(new ChangeEvent(this));
					size = _cellEditorListeners.size();
				}//end while
			}//end if size

        	return ret;

		}



		/**
		 *
		 * This methods allows CellEditorListener be added to this celleditor
		 */
		public void addCellEditorListener(CellEditorListener l) {
			// Duplicates are kept; removeElement drops only the first match.
			_cellEditorListeners.addElement(l);
		}

		/**
		 * This methods allows CellEditorListener be removed to this celleditor
		 */
		public void removeCellEditorListener(CellEditorListener l) {
			_cellEditorListeners.removeElement(l);
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/**
		 *
		 * Notifies the listeners that editing has been canceled
		 */
		public void cancelCellEditing() {
			Object result = null;
			CellEditorListener cl, l = null;
			// Uses the same re-reading loop as stopCellEditing, so removals during notification
			// skip nobody.
			int size = _cellEditorListeners.size();
			if (size > 0) {
				int i = 0;
				while (i < size) {
	   				/*
					 * important to re-get cell editor listeners
					 * since a listener could have modified
					 * the vector
					 */
					cl = (CellEditorListener) (_cellEditorListeners.elementAt(i));
					if (cl == l) {
						i++;
						continue;
					}
					l = cl;
					cl.editingCanceled(new ChangeEvent(this));
					size = _cellEditorListeners.size();
				}//end while
			}//end if size
		}

		private ColorComboBox _ctrl;

		//list of cell editor listeners
		private Vector _cellEditorListeners;

}
