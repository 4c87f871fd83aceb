package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Unit;
import candle.kjr.util.Typed;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

public class EventConsoleAdapterDnDHelper extends AdapterDnDHelper
{
	private static int DRAG_ENTER = 0;
	private static int DRAG_OVER = 1;
	static Unit unit = null;

	EventConsoleAdapterDnDHelper(EventConsoleAdapter adapter)
	{
		super(adapter);
	}

	EventConsoleAdapterDnDHelper(
		EventConsoleAdapter adapter, boolean dragEnabled, int dragActions, boolean dropEnabled, int dropActions)
	{
		super(adapter, dragEnabled, dragActions, dropEnabled, dropActions);
	}

	/**
	 * A single PBasedModel sets the nav filter from its "-1020" and "-1022" properties. Any other
	 * single object is also accepted as dropped, with nothing changed. Zero or several objects go
	 * to the superclass.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		boolean bSetFilter = true;
		Object[] objs = transferable.getData();
		if (objs != null && objs.length == 1)
		{
			try
			{
				if (objs[0] instanceof PBasedModel)
				{
					PBasedModel model = (PBasedModel) objs[0];
					String content = (String) model.getProperty("-1020");
					String operator = (String) model.getProperty("-1022");
					EventConsoleAdapter peca = (EventConsoleAdapter) adapter;
					peca.setNavFilter(content, operator);
				}
			}
			catch (Exception e)
			{
				bSetFilter = false;
			}
			if (bSetFilter)
			{
				dtde.acceptDrop(dtde.getDropAction());
				dtde.dropComplete(true);
			}
			else
			{
				super.drop(dtde);
			}
		}
		else
			super.drop(dtde);
	}

	/**
		* Hands the drag operation to the superclass only if the data source
		* allows dropping and the transferable holds a droppable node;
		* otherwise the drag is rejected.
		* @param dtde DropTargetDragEvent
		* @return true if drag accepted, false otherwise
		*/
	protected boolean acceptOrRejectDragOperation(DropTargetDragEvent dtde)
	{
		// The drag goes to the superclass only when the source's "-5000" property is Boolean true
		// and the single object is droppable. Anything else is rejected and returns false.
		boolean accept = false;
		if (transferable != null)
		{
			Object source = transferable.getDataSource();
			if (source != null && source instanceof PBased)
			{
				Boolean dropOK = ((Boolean) ((PBased) source).getProperty("-5000"));
				if (dropOK != null && dropOK.booleanValue() && transferableContainsDroppableNode())
				{
					return super.acceptOrRejectDragOperation(dtde);
				}
			}
		}
		dtde.rejectDrag();
		return accept;
	}

	/**
		* Initialize
		* @param adapter Adapter to initialize
		* @param dragEnabled true enables drag operation, false disables
		* @param dragActions drag action mask
		* @param dropEnabled true enables drop operation, false disables
		* @param dropActions drop action mask
		*/
	protected void init(Adapter adapter, boolean dragEnabled, int dragActions, boolean dropEnabled, int dropActions)
	{
		super.init(adapter, dragEnabled, dragActions, dropEnabled, dropActions);

		if (dropEnabled)
		{
			// A second drop target on the parent lets drops land in the area around the adapter's
			// component.
			new DropTarget(((Component)adapter.getComponent()).getParent(), dropActions, this, true);			
		}

	}

	/**
	 * The data is droppable only if it is exactly one object that is neither of type "EVENT" nor a
	 * dummy, error or "more" tree node. Any exception counts as not droppable.
	 */
	private boolean transferableContainsDroppableNode()
	{
		boolean haveDroppables = false;
		if (transferable != null)
		{
			Object objs[] = transferable.getData();
			haveDroppables = false;
			if (objs != null && objs.length == 1)
			{
				try
				{
					Object obj1 = objs[0];
					String s1 = "";
					if (obj1 instanceof Typed) s1 = ((Typed)obj1).getType();
					if (s1.equals("EVENT") || TreeAdapter.isDummyNode(obj1) || TreeAdapter.isErrorNode(obj1) || TreeAdapter.isMoreNode(obj1))
					{
						haveDroppables = false;
					}
					else
					{
						haveDroppables = true;
					}					
				}
				catch (Exception e)
				{
					haveDroppables = false;
				}
			}
		}
		return (haveDroppables);
	}
}
