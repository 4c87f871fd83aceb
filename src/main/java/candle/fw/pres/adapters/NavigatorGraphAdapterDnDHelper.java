package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Drag and drop helper that lets nodes be dropped into the display area of a visualization client.
 * Each droppable node in the drop is added to the visualization as a new graph node.
 *
 *
 * Class description:
 * <p>  This object should only be added into visualization clients (subclassing NavigatorGraphAdapters).
 */
public class NavigatorGraphAdapterDnDHelper extends AdapterDnDHelper
{	
	/**
	 * Selects which superclass handler acceptOrRejectDragOperation forwards to once the drag
	 * passes all checks; dragEnter passes DRAG_ENTER, and any other value is treated as DRAG_OVER.
	 */
	private static int DRAG_ENTER = 0;
	private static int DRAG_OVER = 1;
	static Unit unit = null;

/**
 * Constructor for calling from NavigatorGraphAdapter constructor.
 */
NavigatorGraphAdapterDnDHelper(NavigatorGraphAdapter adapt)
{
    super(adapt);
}
/**
 * Constructor to be called from adapter subclasses.
 * Specifies the actions on TreePaths that are enabled.
 * @param adapt the NavigatorGraphAdapter object that implements this drag and drop helper.
 * @param dragEn true if the adapter implementing this drag and drop helper is permitted to be a drag source (for TreePaths).
 * @param dragAction if dragEn, specifies the action done for source objects (TreePaths) when a drag operation is performed in the adapter.  Possible values are DnDConstants.ACTION_COPY and  DnDConstants.ACTION_MOVE.
 * @param dropEn true if the adaptor implementing this drag and drop helper is permittedto be a drop target (for TreePaths)
 * @param dropAction if dropEn, specifies the action done onto target objects (TreePaths) when a TreePath drop onto the adapter is performed.  Possible values are DnDConstants.ACTION_COPY and  DnDConstants.ACTION_MOVE.
 */
NavigatorGraphAdapterDnDHelper(NavigatorGraphAdapter adapt, boolean dragEn, int dragAction, boolean dropEn, 
			int dropAction)
{
    super(adapt, dragEn, dragAction, dropEn, dropAction);
}
/**
 * Called for enter events on the target.  Accepts the drag only if the transferable contains
 * at least one droppable node; otherwise the drag is rejected.
 * @param dtde drag event
 */
public void dragEnter(DropTargetDragEvent dtde)
{
	Object obj = null;
	acceptOrRejectDragOperation(dtde, DRAG_ENTER);
}
/**
 * Called for over events on the target.  Accepts the drag only if the transferable contains
 * at least one droppable node; otherwise the drag is rejected.
 * @param dtde drag event
 */
public void dragOver(DropTargetDragEvent dtde)
{
	Object obj = null;
	acceptOrRejectDragOperation(dtde, DRAG_OVER);
}
/**
 * Called for drop events on the target.  Retrieves the droppable nodes in the drop and adds them to the visualization.
 * The drop action is also completed here.
 *
 * <br> The default drop operation is only called if there is no data or an exception occurs.
 * @param dtde drop event
 */
public void drop(DropTargetDropEvent dtde)
{
	Object obj = null;
	Object[] nodes;
	Object node;
	String type;
	Point loc = null;
	boolean successfulDrop = true;

    nodes = transferable.getData();  
	if ((nodes != null) && (nodes.length > 0))
	{
		try
		{
			// The drop point is passed only for a single node; with several nodes loc stays null
			// for every createNode call.
			if (nodes.length == 1) // single drop
				loc = dtde.getLocation();
			for (int i = 0; i < nodes.length; i++)
			{
				node = nodes[i];
				type = "";
				// A node that is not Typed keeps the empty type, so only the TreeAdapter node
				// checks can exclude it.
				if (node instanceof Typed)
					type = ((Typed)node).getType();
				// This filter must stay identical to the one in
				// transferableContainsDroppableNodes, or an accepted drag could add nothing here.
				// A node that passes the filter but is not PBased throws ClassCastException, which
				// ends the loop; nodes already created stay in the visualization.
				if (!(type.equals("EVENT")) && !TreeAdapter.isDummyNode(node) && !TreeAdapter.isErrorNode(node) && !TreeAdapter.isMoreNode(node))
					((NavigatorGraphAdapter)adapter).createNode((PBased)node, loc);
			}
		}
		catch (Exception e)
		{
			// Any failure in the loop hands the whole drop to the default handling.
			successfulDrop = false;
		}
		if (successfulDrop)
		{
		    // acceptDrop has to come before dropComplete.
		    dtde.acceptDrop(dtde.getDropAction());
		    dtde.dropComplete(true);
		}
		else
		    super.drop(dtde);
	}
	else // there is no data in the drop
	    super.drop(dtde);
}
/**
 * Determines if the target can accept the drag.  The drag is accepted only if the data source is a PBased object
 * whose "-5000" property is true and the transferable contains at least one droppable node; otherwise, the drag is rejected.
 *
 */
private void acceptOrRejectDragOperation(DropTargetDragEvent dtde, int dType)
{
    Object obj = null;

	if (transferable != null)
	{
		// A transferable without a data source is always rejected.
		obj = transferable.getDataSource();
		if (obj == null)
		{
		    dtde.rejectDrag();
		    return;
		}
		// The "-5000" property must be present and hold a Boolean; a value of another type throws
		// ClassCastException out of the drag handler.
		if ((obj instanceof PBased) && (((PBased)obj).getProperty("-5000") != null) &&
			((Boolean)((PBased)obj).getProperty("-5000")).booleanValue())
		{
			// Checked last, since it walks every node in the transferable.
			if (transferableContainsDroppableNodes()) // only accept drop if at least one node in the drop is droppable
			{
			    if (dType == DRAG_ENTER) // enter
				    super.dragEnter(dtde);
			    else
				    super.dragOver(dtde);
			}
			else
			    dtde.rejectDrag();
		}
		else
		    dtde.rejectDrag();
	}
	else
	    dtde.rejectDrag();
}
/**
 * Determines if there is at least one droppable node in the transferable.
 */
private boolean transferableContainsDroppableNodes()
{
	Object obj = null;
	Object[] nodes;
	Object node;
	String type;
	boolean droppable = false;

	// Returns false for a missing transferable, null or empty data, or any exception while
	// checking.
	if (transferable != null)
	{
		nodes = transferable.getData();
		if ((nodes != null) && (nodes.length > 0))
		{
			try
			{
				for (int i = 0; i < nodes.length; i++)
				{
					node = nodes[i];
					type = "";
					if (node instanceof Typed)
						type = ((Typed)node).getType();
					if (!(type.equals("EVENT")) && !TreeAdapter.isDummyNode(node) && !TreeAdapter.isErrorNode(node) && !TreeAdapter.isMoreNode(node))
					{
						droppable = true;
						// One droppable node is enough to accept the drag.
						break;
					}
				}
			}
			catch (Exception e)
			{
				droppable = false;
			}
		}
	}
	return droppable;
}
}
