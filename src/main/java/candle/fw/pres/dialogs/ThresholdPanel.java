/*
 * Pairs a threshold edit grid with a data table inside a BaseFilterPanel. updateFromEditState
 * copies the edit model, adds a leading label column and a blank first cell to every row, loads
 * the copy into the data table, and links the grid back to this panel. addSyncListeners widens and
 * locks the first column of both tables so the longest threshold name fits. createEditGrid must
 * have run before addSyncListeners, which reads thresholdGrid directly; cleanup unlinks and ends
 * the grid.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ResString;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.ThresholdTableAdapter;
import candle.kjr.swing.StateLabel;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ThresholdPanel extends BaseFilterPanel 
                                      
{
   static Unit unit = null;

   private ThresholdTableAdapter thresholdGrid;

   /**
    * factory method for creating a panel
    */
   public static ThresholdPanel make()
   {
      ThresholdPanel panel = new ThresholdPanel();
      return panel;
   }

   /**
    * Constructor
    */
   public ThresholdPanel()
   {
      super("THRESHOLDS");
   }

   /**
    * method for creating the edit grid
    */

   public BasicEditTableAdapter createEditGrid()
   {
      // The result of make is cast and kept in the field so that getEditGrid, updateFromEditState
      // and cleanup all reach the same grid instance.
      thresholdGrid = (ThresholdTableAdapter)ThresholdTableAdapter.make();
      return thresholdGrid;

   }

   /**
    * method for accessing the edit grid
    */

   protected BasicEditTableAdapter getEditGrid()
   {
      return thresholdGrid;
   }

   /**
    * method for updating the data from edit state into the grid
    */

   public void updateFromEditState()
   {
      if (getDataTable() != null)
      {
         PBasedModel obj = getEditModel();
         if ((obj != null) && (obj instanceof PBasedTable))
         {
            try
            {
               // A deep clone is loaded so that adding the extra column and cells below does not
               // change the edit model itself.
               PBasedTable data = (PBasedTable)((PBasedTable)obj).cloneDeep();
               String c1 = new String(ResString.getString("THRESHOLDS"));
               // A new first column header is placed in front of the existing columns.
               data.getColumns().pushFront(new PBasedModel(c1, " ", " ")); 
               Enumeration e = data.elements();
               while (e.hasMoreElements())
               {
                  Sequence row = (Sequence)e.nextElement();
                  // Each row gets an empty leading cell so its length matches the column count; a
                  // row of 3 values becomes 4 cells under 4 columns.
                  row.pushFront("");
               }
               getDataTable().setModel(data);
               getDataTable().updateComponentFromModel();
               data = null;            
               c1 = null;
               e = null;   
            }
         
            catch (Exception e)
            {                         
            }
         }
      }
      
      // This runs even when there is no data table or the copy failed, so the grid is still linked
      // to this panel.
      if (thresholdGrid != null)
      {
         thresholdGrid.setEditAdapter(this);
      }
   }

   /**
    * cleanup
    */
    
   public void cleanup()
   {
      super.cleanup();
                  // cleanup grids
      if (thresholdGrid != null)
      {
         // The grid is unlinked from this panel before end is called and the field is cleared.
         thresholdGrid.setEditAdapter(null);
         thresholdGrid.end();
         thresholdGrid = null;
      }
   }

   /**
    * override of BaseFilterPanel method to respond when grids are layed out and synced
    */

   protected void addSyncListeners()
   {
      super.addSyncListeners();  
      JTable aTable = (JTable)thresholdGrid.getComponent();   
      TableColumnModel cm = aTable.getColumnModel();    
      
      java.awt.Dimension prefsize = null;
      
      getDataTable().resizeColumns(0, -1, 0, -1);    
      
      if (cm.getColumnCount() > 0)
      {
         TableColumn column = cm.getColumn(0);  
         String rowName1 = new String(ResString.getString("THRESHOLDS"));
         PBasedModel model = new PBasedModel(rowName1, rowName1, rowName1);
         
                        // widen the first column to fit the longest threshold name
         String longestText = ThresholdMap.getLongestName(); 
         StateLabel label = new StateLabel(java.awt.Color.black, longestText);
         prefsize = label.getPreferredSize();                    
         
         // The column is only ever widened: a longest name 80 pixels wide gives a 100-pixel
         // target, and a column already 120 pixels wide is left as it is.
         if (column.getWidth() < prefsize.width+20)
         {
            column.setPreferredWidth(prefsize.width+20);
            column.setWidth(prefsize.width+20);
         }
         model = null;
         longestText = null;   
         label = null;        
         rowName1 = null;
         column = null;  
      }
      cm = null;
     	  	 		// lock threshold grid column ...
      thresholdGrid.lockColumn(0); 		
           	  	   // lock data grid ...
      getDataTable().lockColumn(0);
    
      aTable.revalidate();     		
      aTable.repaint();
      aTable = null;
      
      // prefsize is set only when the threshold grid had at least one column. In that case the
      // last column of the data table's locked part gets the same width as the threshold grid's
      // first column.
      if (prefsize != null)
      {
         JTable aLockedTable = getDataTable().getLockedTable();         
         TableColumnModel cm1 = aLockedTable.getColumnModel();    
         TableColumn column = cm1.getColumn(cm1.getColumnCount()-1);
         column.setPreferredWidth(prefsize.width+20);
         column.setWidth(prefsize.width+20);
         column = null;  
         cm1 = null;   
         aLockedTable.revalidate();     		
         aLockedTable.repaint();
         aLockedTable = null;
      }   
      prefsize = null;
      
   }
   
}  // end ThresholdPanel
