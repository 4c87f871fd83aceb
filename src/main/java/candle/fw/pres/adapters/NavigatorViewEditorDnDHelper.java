package candle.fw.pres.adapters;

import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.dialogs.NavigatorViewEditorPanelHandler;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.adapters.IntArray;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Subclass of TreeAdapterDnDHelper for navigator view editor trees.
 * It overrides the getSourceObjects and drop methods of TreeAdapterDnDHelper to permit
 * copying, moving and attaching branches within a navigator tree.
 */
public class NavigatorViewEditorDnDHelper extends TreeAdapterDnDHelper
{
    private NavigatorViewEditorPanelHandler editor;
	static Unit unit = null;

public NavigatorViewEditorDnDHelper()
{
	Object obj = null;
}
/**
 * Clears the selection of the target tree and calls super.
 */
public void dragExit(DropTargetEvent dte)
{
	Object obj = null;
	((JTree)(dte.getDropTargetContext().getComponent())).clearSelection();
	super.dragExit(dte);
}
/**
 * Returns the TreePaths of the selected rows, leaving out any selected path that is a
 * descendant of another selected path, so that only the roots of the selected branches are reported.
 *
 */
protected Object[] getSourceObjects()
{
	Object obj = null;
	Object[] paths = null;

	// Returns null when nothing is selected.
	if (((JTree)adapter.getComponent()).getSelectionCount() > 0)
	{
		IntArray rows  = new IntArray(((JTree)adapter.getComponent()).getSelectionRows());
		int num = 1;
		if (rows.size() > 1)
		{
			// Sorted ascending, so an ancestor row always comes before its descendants, and each
			// row needs checking only against earlier rows.
			Sorting.sort(rows);
			Object checkObj = null;
            Object upcastObj = null;
            // Index 0 is never checked, since no earlier row can be its ancestor; num starts at 1
            // to count it. Example: rows 2, 3 and 5 with 3 under 2: row 3 is marked -1, num is 2,
            // and the result holds the paths of rows 2 and 5.
            for (int i = rows.size()-1; i > 0; i--)
			{
				checkObj = rows.at(i);
                int row = ((Integer)checkObj).intValue();
				if (row > -1)
				{
					TreePath path = ((JTree)adapter.getComponent()).getPathForRow(row);
					boolean root = true;
					for (int j = i-1; j >= 0; j--)
					{
                        upcastObj = rows.at(j);
						int nextRow = ((Integer)upcastObj).intValue();
						TreePath pathJ = ((JTree)adapter.getComponent()).getPathForRow(nextRow);
						if (pathJ.isDescendant(path))
						{
							// -1 marks the row as excluded; the copy loop below skips it. Rows
							// with a smaller index are not marked yet, so the inner loop never
							// reads a -1.
							rows.put(i, -1);
							root = false;
							break;
						}
					}
					if (root)
						num++;
				}
			}
		}
		// num equals the count of rows still non-negative, so every slot gets filled.
		paths = new Object[num];
		int i = 0;
        for (int k = 0; k < rows.size(); k++)
		{
            Object tempObj = rows.at(k);
            int ro = ((Integer)tempObj).intValue();
            if (ro > -1)
			{
				paths[i] = ((JTree)adapter.getComponent()).getPathForRow(ro);
				i++;
			}
		}
	}
	return paths;
}
/**
 * Handles drop cases.  Calls editor.copyBranch for copy, editor.moveBranch for move, or editor.attachBranch for a link.
 * If there is no tree path at the drop location, then nothing happens and the drop is forced to complete.
 */
public void drop(DropTargetDropEvent dtde)
{
	Object obj = null;
	Object[] paths;
	Object path;
	TreePath rootPath;
	int action;
	TreeAdapter srcAdap;
	Point loc;

	paths = transferable.getData();
	if ((paths != null) && (paths.length > 0))
	{
		srcAdap = (TreeAdapter)transferable.getDataSource();
		loc = dtde.getLocation();
		// The path under the drop point is the target for every dragged path.
		rootPath = ((JTree)adapter.getComponent()).getPathForLocation(loc.x, loc.y);
		if (rootPath != null)
		{
			action = dtde.getDropAction();
			for (int i = 0; i < paths.length; i++)
			{
				path = paths[i];
				// Actions other than copy, move and link change nothing.
				switch (action)
				{
				case DnDConstants.ACTION_COPY:
					// With no editor object set, nothing is changed, but the drop is still
					// accepted and completed below.
					if (editor != null)
						editor.copyBranch(rootPath, (TreePath)path, (TreeAdapter)adapter, srcAdap);
					break;
				case DnDConstants.ACTION_MOVE:
					if (editor != null)
						editor.moveBranch(rootPath, (TreePath)path, (TreeAdapter)adapter, srcAdap);
					break;
				case DnDConstants.ACTION_LINK:
					if (editor != null)
						editor.attachBranch(rootPath, (TreePath)path, (TreeAdapter)adapter, srcAdap);
					break;
				} // end switch
			} // end for						
		}
        ((PresentationAdapter)adapter).repaintComponent();
        // Reached even when no path lies under the drop point, so such a drop completes without
        // changes.
        dtde.acceptDrop(dtde.getDropAction());
        dtde.dropComplete(true);
	}
	else
	    super.drop(dtde);
}								
/**
 * Sets the view editor document object on which the drop will take place.
 * Can be used for intra-editor moves, copies, and attachments of nodes.
 * @param ed the NavigatorViewEditorPanelHandler object on which any moves, copies, attachments will occur.  Can be null.
 */
public void setEditorObject(NavigatorViewEditorPanelHandler ed)
{
	editor = ed;
}
}
