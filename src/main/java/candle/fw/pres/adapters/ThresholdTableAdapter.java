/*
 * Lets a user edit a table in which each row pairs a threshold with predicate cells, and keeps
 * that table in step with a ThresholdDefinition stored in the edit adapter's state under property
 * "-4050"/"-4055". setEditAdapter reads the stored definition and builds a new table: a threshold
 * column goes first, then the edit model's columns, and each expression list fills one row.
 * updateStateFromComponent goes the other way, turning every row that has a non-empty predicate
 * into an ExpressionList and writing the result back. Rows that came from quick expressions get a
 * row header icon and the "-20000" flag. buildPopup records such a row in quickRow, and
 * actionPerformed later uses that row to clear the quick marking.
 */
package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.ThresholdDefinition;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.Sequence;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Provides a Table UI that users can use to create expressions that can be used by event ranking utilities.
 * Each row of the table generates a single expression of connected predicates derived from that row's cell values.
 *
 * This version lets users specify a threshold level for the row expression.
 */
public class ThresholdTableAdapter extends BasicEditTableAdapter
{
   /**
    * The number of rows with which a new table is initially rendered.
    */
   static final int INITIAL_ROW_COUNT = 3;
   
   /**
    * Designates the name of a special column that is used to show the WARNING, CRITICAL and other threshold assignments.
    */
   static final String THRESHOLD_COLUMN = "Thresholds";
   
   /**
    * This adapter's Kernel tracing mechanism.
    */
   static Unit unit = null;
   
   /**
    * Action id that buildPopup registers and actionPerformed handles to clear the quick marking on
    * a row.
    */
   private static final int REMOVE_QUICK = 200;
   
   /**
    * Row whose quick marking the popup action will clear. buildPopup sets it, and actionPerformed
    * resets it to -1 after every REMOVE_QUICK, whatever the outcome.
    */
   private int quickRow = -1;
   
   /**
    * Creates a new threshold table adapter.
    */
   public static TableAdapter make()
   {
      Unit tu = null;
      
      ThresholdTableAdapter tta = new ThresholdTableAdapter();
      
      return tta;
   }
   
   
   /**
    * Sole public constructor. Use the 'make()' method to instantiate this presentation adapter.
    */
   public ThresholdTableAdapter()
   {
      Unit tu = null;
      
      setIsThreshold(true);

      // Reordering stays off because several methods write the threshold straight into column 0,
      // so that column must not move.
      setReorderingAllowed(false);
      
      // Any type 1 event that selects index 0 turns off the selection of column 0 again.
      addTableSelectionListener
      (
         new TableSelectionListener()
         {
            public void rowOrColumnSelected(TableSelectionEvent theEvent)
            {
               if (theEvent.getType() == 1)
               {
                  if (theEvent.getSelection() == 0)
                  {
                     setColumnSelection(0, false);
                  }
               }
            }
         }
      );
   }
   
   public boolean supportsExtendedEdit(JTable theJTable, int theRow, int theCol)
   {
      PBasedTable pbt = ((TableModelAdapter) theJTable.getModel()).getTable();
      PBased pb = (PBased) pbt.getColumn(theCol);
      // Columns are matched by their "-1020" name. The threshold column is the one named
      // THRESHOLD_COLUMN, and extended editing is refused only for it.
      String sa = (String) pb.getProperty("-1020");
      if ( sa.equals(THRESHOLD_COLUMN) )
         return false;
      else
         return true;
   }
   
    public void setEditAdapter(EditAdapter theEA)
    {
        Unit tu = null;

        // A null adapter detaches the current one, and no table is rebuilt.
        if (theEA == null)
        {
            removeEditAdapter();
            return;
        }

        super.setEditAdapter(theEA);
        
        ThresholdDefinition td = null;
        PBasedTable t = null;
        PBasedModel pbm = null;

        if (theEA.getEditModel() instanceof PBasedTable) t = (PBasedTable) theEA.getEditModel();
        // The saved definition is read back through the edit adapter just set above. Any failure
        // reading "-4055" is treated as no saved definition.
        MutablePBased mpb = (MutablePBased) ((EditAdapter) getEditAdapter(getAppContext())).getEditState().getProperty("-4050");
        if (mpb != null) try
        {
            td = (ThresholdDefinition) mpb.getProperty("-4055");
        }
        catch (Exception e)
        {
            td = null;
        }
        if (t != null)
        {
            PBasedTable t2 = new PBasedTable();
            Sequence seq = null;
            try
            {
                // If the columns cannot be cloned, the method returns here, after
                // super.setEditAdapter has already run.
                seq = (Sequence)ObjectCloneHelper.cloneShallow(t.getColumns());
            }
            catch (Exception e)
            {
                return;
            }

            String s1 = THRESHOLD_COLUMN;
            String s2 = " ";
            String s3 = " ";
            // The threshold column model is pushed to the front, so in t2 the thresholds sit at
            // index 0 and the predicate columns start at index 1.
            pbm = new PBasedModel(s1, s2, s3);
            MutablePBased mapper = (MutablePBased)pbm;
            mapper.putProperty("-16005", Long.valueOf(4));
            seq.pushFront(pbm);
            
            t2.setColumns(seq);
            setModel(t2);
            updateComponentFromModel();
            
            int colCnt = t2.getColumnCount();
            addRows(t2, INITIAL_ROW_COUNT);
            int j = 0;
            Threshold defaultT = ThresholdMap.getDefaultThreshold();
            
            // Every initial row starts with the default threshold, so rows with no saved
            // expression still show one.
            for (j = 0; j < INITIAL_ROW_COUNT; j++)
            {
                t2.setCell(j, 0, defaultT);
            }

            if (td != null)
            {
                ForwardIterator fit = (ForwardIterator) td.elements();
                // Iteration starts at the container's finish and retreats until atBegin. The last
                // stored expression list therefore lands in row 0.
                BidirectionalIterator it = (BidirectionalIterator) fit.getContainer().finish();
                int i = 0;
         
                while ( !it.atBegin() )
                {
                    boolean fnd = false;
                    String s = null;
                    int j2 = 0;
                    Threshold threshold = null;
                    
                    try
                    {
                        it.retreat();
                        ExpressionList el = (ExpressionList)it.get();
                        ImageIcon qe = new ImageIcon(bundle.getImage("QUICK_EXPRESSION"));
                        boolean isQuick = el.isQuick();
                        // An expression list whose id maps to no threshold is skipped and uses no
                        // row, so the next list fills the same row index.
                        threshold = ThresholdMap.getThreshold(el.id());
                        if (isQuick && qe != null && threshold != null)
                        {
                            setRowHeaderIcon(i, qe);
                            setRowHeaderProperty(i, "-20000", true);
                        }
                        
                        if (threshold != null)
                        {
                            t2.setCell(i, 0, threshold);
                            ArrayIterator e1 = (ArrayIterator)el.elements();

                            // Add expression text into cell of newly created table
                            while ( e1.hasMoreElements() )
                            {
                                ExpressionPredicate ep = (ExpressionPredicate) e1.nextElement();
                                ep.setQuick(isQuick);
                                s = ep.id();

                                // Each predicate goes into the first column, from 1 upward, whose
                                // "-1020" name equals the predicate id. A predicate with no
                                // matching column is not placed.
                                for (j2 = 1; j2 < colCnt; j2++)
                                {
                                    // If model for some reason no good, just keep going!
                                    PBased pb = (PBased) t2.getColumn(j2);
                                    if (((String)pb.getProperty("-1020")).equals(s))
                                    {
                                        t2.setCell(i, j2, ep);
                                        break;
                                    }
                                }
                            }

                            i++;
                            // Once i reaches INITIAL_ROW_COUNT, each further list adds one row
                            // preset to the default. For example, with four lists, rows 0-2 fill,
                            // row 3 is added and filled, and then row 4 is added empty.
                            if (i >= INITIAL_ROW_COUNT)
                            {
                                addRows(t2, 1);
                                t2.setCell(i, 0, defaultT);
                            }
                        }
                    }
                    catch (Exception e) { }
                }
            }

            // The model is set and the component refreshed again so the view shows the filled
            // cells.
            setModel(t2);
            updateComponentFromModel(t2);
            render();
            pbm = null;
        }
    }
   

   protected void setUpColumn(JTable theJTable, TableColumn thePTC, int i)
   {
      // The threshold editor goes on the column found by name. If the table has no such column,
      // column 0 gets it.
      int tc = getThresholdColumn(theJTable);
      ThresholdEditAdapter ce = new ThresholdEditAdapter(theJTable);

      if ( tc >= 0 )
      {
         if (tc == i)
         {
            thePTC.setCellEditor(ce);
            return;
         }
      }
      else if ( i == 0 )
         thePTC.setCellEditor(ce);
   }
   
   
   /**
    * Puts the default threshold into the threshold column of a new main table row.
    */
   protected PBasedArray prepNewRow(PBasedArray thePBArray)
   {
      int tc = getThresholdColumn(getMainTable());
      
      if ( tc >= 0 )
         thePBArray.put(tc, ThresholdMap.getDefaultThreshold());
      
      return thePBArray;
   }
   
   
   /**
    * Puts the default threshold into the threshold column of a new row header row.
    */
   protected PBasedArray prepNewRowHeader(PBasedArray thePBArray)
   {
      int tc = getThresholdColumn(getLockedTable());
      
      if ( tc >= 0 )
         thePBArray.put(tc, ThresholdMap.getDefaultThreshold());
      
      return thePBArray;
   }
   
   protected void cellCleared( TableModelAdapter theTMA, PBasedTable theT, int theR, int theC)
   {
      Unit tu = null;
      
      // Only PBased columns are checked, and only those named THRESHOLD_COLUMN get the default
      // back.
      Object col = theT.getColumn(theC);
      if (col instanceof PBased)
      {
         String s = (String) ((PBased) col).getProperty("-1020");
         // Clearing a threshold cell puts back the default threshold rather than leaving it
         // empty.
         if (s.equals(THRESHOLD_COLUMN))
            theT.setCell(theR, theC, ThresholdMap.getDefaultThreshold());
      }
   }
   
  
   /**
    * Scans the columns in order and returns the index of the first PBased column named
    * THRESHOLD_COLUMN. It returns -1 when the table is null or no column matches.
    */
   private int getThresholdColumn(JTable theJTable)
   {
      if (theJTable != null)
      {
         TableModelAdapter tma = (TableModelAdapter) theJTable.getModel();
         PBasedTable pbt = tma.getTable();
         int cc = pbt.getColumnCount();
         for (int i = 0; i < cc; i++)
         {
            Object col = pbt.getColumn(i);
            if ( col instanceof PBased )
            {
               String s = (String) ((PBased) col).getProperty( "-1020" );
               if (s.equals(THRESHOLD_COLUMN)) return i;
            }
         }
      }
      return -1;
   }

   
   /**
    * Looks for the threshold column in the locked (row header) table first, then in the main
    * table. The default threshold is used only when neither table has that column. If the column
    * exists but the cell is empty, the result is null.
    */
   private Threshold getRowThreshold(int theRow)
   {
      Unit tu = null;
      
      Threshold t = null;
      JTable jTable = getLockedTable();
      int tc = getThresholdColumn(jTable);
      if (tc == -1)
      {
         jTable = getMainTable();
         tc = getThresholdColumn(jTable);
      }
      if ( tc >= 0 )
      {
         TableModelAdapter tma = (TableModelAdapter) jTable.getModel();
         PBasedTable pbt = tma.getTable();
         t = (Threshold) pbt.getCell( theRow, tc );
      }
      else
         t = ThresholdMap.getDefaultThreshold();
      
      return t;
   }
   
   
   public MutablePBased getBranchTerminator(int theRow)
   {
      Threshold t = getRowThreshold(theRow);
      // Builds properties for the row's threshold: its name under "-1022", and its background and
      // foreground RGB under "-3002" and "-3003". Each color is stored only when it is not null.
      MutablePBased mpb = new PropertySet();
      mpb.putProperty("-1022", t.name());
      Color c = t.backgroundColor();
      if ( c != null ) mpb.putProperty("-3002", c.getRGB());
      c = t.foregroundColor();
      if ( c != null ) mpb.putProperty("-3003", c.getRGB());
          
      return mpb;
   }
   
   public void updateStateFromComponent()
   {
      Unit tu = null;

      // Without an edit adapter there is no state to write into, so nothing is done.
      EditAdapter ea = (EditAdapter) getEditAdapter(null);
        
        if (ea == null)
        {
         return;
        }

      PBasedTable pbt = (PBasedTable) getModel();

      // This returns when getModel() yields null.
      if (!(pbt instanceof PBasedTable))
      {
         return;
      }
      
      int r = pbt.getRowCount();
      int c = pbt.getColumnCount();
      Threshold threshold = null;
      boolean b = false;
      boolean useDefault = false;
      MutablePBased editState = ea.getEditState();
      ExpressionList el = null;
      // The definition is rebuilt from scratch on every call, so rows removed from the table drop
      // out of the saved state.
      ThresholdDefinition td = new ThresholdDefinition("ThresholdExpression");
      boolean isEmpty = true;
        
      for (int i = 0; i < r; i++)
      {
         b = false;
         threshold = getRowThreshold(i);
         useDefault = false;
         // A row with no threshold falls back to the null threshold and is flagged, so the default
         // can be shown for it below. If there is no null threshold either, the row is skipped.
         if (threshold == null)
         {
            threshold = ThresholdMap.getNullThreshold();
            useDefault = true;
         }
         if (threshold == null) continue;

         el = new ExpressionList(threshold.severityLevel().intValue());
         for (int j = 0; j < c; j++)
         {
            Object obj = pbt.getCell(i, j);

            if (obj instanceof ExpressionPredicate)
            {
               ExpressionPredicate ep = (ExpressionPredicate) obj;
               // Only non-empty predicates count. One quick predicate marks the whole list as
               // quick, and the predicates are joined with "AND". For example, a row with two
               // filled predicates and one empty one gives a list of two predicates.
               if ( !ep.isEmpty() )
               {
                  if (ep.isQuick())
                     el.setQuick(true);
                  el.addPredicate(ep);
                  el.setConnector("AND");
                  b = true;
               }
            }
         }
            
         // A row contributes an expression list only if at least one predicate was added. Rows
         // holding only a threshold are left out.
         if (b)
         {
            // Rows that had no threshold get the default one shown in the table
            if ( useDefault )
            {
               Threshold defaultT = ThresholdMap.getDefaultThreshold();
               Object obj = getComponent();
               // The default threshold is written into view column 0, the threshold column, while
               // the list itself keeps the null threshold's severity level.
               if (obj instanceof JTable) ((JTable)obj).setValueAt(defaultT, i, 0);
            }
            
            td.addExpression(el);
            isEmpty = false;
         }
      }

      
      // When the definition is empty, an existing "-4050" set loses its "-4055" entry, and a
      // missing set is not created. A non-empty definition is stored in the existing set, or in a
      // new one.
      MutablePBased mpb = (MutablePBased) editState.getProperty("-4050");
      if (mpb != null)
      {
         if (isEmpty)
            mpb.removeProperty("-4055");
         else
            mpb.putProperty("-4055", td);
                
         editState.putProperty("-4050", mpb);
            
      }
      else if (!isEmpty)
      {
         mpb = new PropertySet();
         mpb.putProperty("-4055", td);
         editState.putProperty("-4050", mpb);
      }
   }

   
   protected ExpressionList createExpressionList(int theRow)
   {
      PBasedTable pbt = (PBasedTable) getModel();
       
      boolean b = false;

      // Takes the row's threshold, or the default when the cell is empty, and uses its severity
      // level and name for the new list.
      Threshold t = getRowThreshold(theRow);
      if (t == null)
      {
         b = true;
         t = ThresholdMap.getDefaultThreshold();
      }
      return new ExpressionList(t.severityLevel().intValue(), t.name());
   }
   
   /**
    * Adds an action for removing the quick flag to the popup menu when the selected row is marked as quick.
    */
   public void buildPopup(MenuDefinition theMenuDefinition, ActionDispatcher theAD, AdapterInputEvent theEvent)
   {
      Unit tu = null;
          
      // Only rows flagged "-20000" in setEditAdapter get the removal entry. It appears above a
      // separator, ahead of the superclass's entries.
      if ( getRowHeaderProperty(selectedRow, "-20000") )
      {
         // The row is remembered because the action arrives later, in actionPerformed, possibly
         // after the selection has changed.
         quickRow = selectedRow;
         ActionAdapter aa = new ActionAdapter( theAD, REMOVE_QUICK, new ResourceGroup("REM_QUICK_FLAG") );
         theMenuDefinition.addAction(REMOVE_QUICK);
         theAD.addAction(aa);
         theMenuDefinition.addSeparator();
      }
       
      super.buildPopup(theMenuDefinition, theAD, theEvent);
   }

    /**
     * Handles the removal of the quick flag from a row; all other actions go to the superclass.
     */
    public void actionPerformed(ActionAdapterEvent theEvent)
    {
       Unit tu = null;
       
       JTable tbl = null;
          
       switch ( theEvent.getAction() )
       {
          case REMOVE_QUICK:
             // quickRow is -1 unless buildPopup saw a quick row, so a stray REMOVE_QUICK does
             // nothing.
             if (quickRow != -1)
             {
                Object obj = getComponent();
                if (obj instanceof JTable)
                   tbl = (JTable) obj;

                try
                {
                   if (tbl != null)
                   {
                      int cnt = tbl.getColumnCount();
                      int k = quickRow;
                      // The icon and flag are removed before the predicates are changed.
                      // Afterwards the row no longer offers the popup action, and
                      // updateStateFromComponent will not mark its list as quick.
                      removeRowHeaderIcon(k);
                      removeRowHeaderProperty(k, "-20000");
                      repaintTable();

                      // Every ExpressionPredicate in the row, read through the JTable, has its
                      // quick flag turned off.
                      for (int i = 0; i < cnt; i++)
                      {
                         obj = tbl.getValueAt(k, i);
                         if (obj instanceof ExpressionPredicate)
                         {
                            ExpressionPredicate ep = (ExpressionPredicate) obj;
                            ep.setQuick(false);
                         }
                      }
                      sequenceRowHeader(0);
                   }
                }
                catch (Exception e) {}
             }
             quickRow = -1;
             break;

          default:
             super.actionPerformed(theEvent);
       }
    }

    
    /**
     * Bundle supplying the QUICK_EXPRESSION row header image. As a field initializer, it runs
     * before the constructor body.
     */
    private Bundle bundle = KfwBundle.getBundle();
}
