package candle.fw.pres.adapters;

import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Unit;

import java.awt.Point;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * For a more general description, see the superclass, AdapterDnDHelper.
 * This help class specifically manages Drag-and-Drop for TreeAdapter-derived Adapters.
 *
 */
public class TreeAdapterDnDHelper extends AdapterDnDHelper
{
   static Unit unit = null;
   
   /**
    * Leaves the adapter unset; the tree methods below read the adapter's component.
    */
   public TreeAdapterDnDHelper()
   {
      Unit tu = null;
   }
   
   public TreeAdapterDnDHelper(TreeAdapter theAdapter)
   {
      super(theAdapter);
   }
   
   public TreeAdapterDnDHelper(TreeAdapter theAdapter, boolean theDnDState, int theSrcType, boolean theDnDAcceptanceState, int theTargetType)
   {
      super(theAdapter, theDnDState, theSrcType, theDnDAcceptanceState, theTargetType);
   }


   public void dragDropEnd(DragSourceDropEvent evt)
   {
      Unit tu = null;
      
      // The selection is cleared only after a successful drop; a failed drop keeps it.
      super.dragDropEnd(evt);
      
      // Overrides behavior in super
      if (evt.getDropSuccess())
         doClearSelection();
   }
   
   
   /**
    * Assumes the adapter's component is a JTree.
    */
   protected void doClearSelection()
   {
      ((JTree)adapter.getComponent()).clearSelection();
   }
   
   /**
    * Overrides the generic method found in the superclass.
    */
   protected boolean isCursorOverSelectedObject(Point thePoint)
   {
      boolean result = false;
           
      JTree tree = (JTree)adapter.getComponent();
      // With nothing selected, no point can be over the selection.
      if (tree.getSelectionCount() > 0)
      {
         // Is the point on a row?
         int iRow = tree.getRowForLocation(thePoint.x, thePoint.y);
         // getRowForLocation returns -1 when the point is not on a row.
         if (iRow > -1)
         {
            // Determine if the row under the point is selected
            result = tree.isRowSelected(iRow);
         }
      }

      return result;
   }
   
   
   /**
    * Fetches the objects currently selected within the source tree.
    */
   protected Object[] getSourceObjects()
   {
      Object[] selectedObjects = null;
   
      // Convert the selected tree paths into their last path components
      TreePath[] paths = ((JTree)adapter.getComponent()).getSelectionPaths();
      // Returns null, never an empty array, when nothing is selected.
      if (paths != null && paths.length > 0)
      {
         selectedObjects = new Object[paths.length];
         for ( int j=0; j< paths.length; j++  )
         {
            selectedObjects[j] = paths[j].getLastPathComponent();
         }
      }

      return selectedObjects;
   }
   
   
   /**
    * Determines and returns the acceptance or rejection of a drag operation, based on the suitability of the tree path at the user point.
    * Returns
    *   true   if the current action was accepted, or
    *   false  if rejected.
    *
    */
   protected boolean acceptOrRejectDragOperation(DropTargetDragEvent theDTDE)
   {
      boolean result;
      
      JTree jTree = (JTree)theDTDE.getDropTargetContext().getComponent();
      Point point = theDTDE.getLocation();
      
      // The drag is rejected when there is no tree or when the point is not over a path. Only then
      // is the superclass bypassed.
      if (jTree != null)
      {
         TreePath tp = jTree.getPathForLocation(point.x, point.y);
         if ( tp != null )
            result = super.acceptOrRejectDragOperation(theDTDE);  // Accept or reject drag based on internal DnD-support logic of superclass
         else
         {
            theDTDE.rejectDrag();  // Reject drag
            result = false;
         }
      }
      else
      {
         theDTDE.rejectDrag();  // Reject drag
         result = false;
      }
      
      return result;
   }
   
   
   /**
    * Provides target tracking feedback to the user as the user "drags-over" objects on target adapter.
    */
   protected void setTargetTrackingFeedback(DropTargetDragEvent theDTDE)
   {
      JTree jTree     = (JTree)theDTDE.getDropTargetContext().getComponent();
      Point point     = theDTDE.getLocation();
      TreePath tp     = null;
      
      if (jTree != null)
      {
         // The selection is replaced by the path under the pointer, so it marks the drop target.
         // Off any path, it stays empty.
         jTree.clearSelection();
         tp = jTree.getPathForLocation(point.x, point.y);
         if (tp != null) jTree.setSelectionPath(tp);
      }
   }
}
