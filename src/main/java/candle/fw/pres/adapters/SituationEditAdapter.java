package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditDefinition;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.trace.Unit;

import java.util.Enumeration;

/**
 * Editor whose tab adapters are built from the "-4001" definition and rebuilt each time it is
 * activated.
 */
public class SituationEditAdapter extends EditAdapter
{
	private static class dummyDialogAdapter extends DialogAdapter
	{
		@SuppressWarnings("unused")
		private SituationEditAdapter owner;
		private dummyDialogAdapter(SituationEditAdapter parent)
		{
			super();
			owner = parent;
		}
	}

	static Unit unit = null;
	private PresentationAdapter root;
	private boolean validatedOK;
	
	public SituationEditAdapter()
	{
		super();
		setSplittable(false);
	}
	
	public EditDefinition getEditDefinition()
	{
		return SituationEditDefinition.make(appContext);
	}

	@Override
	public void addComponent(Adapter adapter)
	{ 
		// Children come only from createAdapterGraph, so adapters passed in here are dropped.
		return;
	}

	@Override
	public void activate()
	{
		// The graph is rebuilt first, so the default editor comes from the freshly created
		// adapters.
		createAdapterGraph();
        activateDefaultEditor();
	}
	
	@Override
	protected void createAdapterGraph()
	{
		MutablePBased dialogDefinition = (MutablePBased) getProperty("-4001");
		try
		{
			setCNPWindowName(dialogDefinition);
			
			// Recreate all the tab adapters each time this editor is activated.
			removeAndEndAllAdapters();
			// root is kept in a field and also added as an adapter, so getComponent,
			// getLayoutComponent and cleanup can reach it.
			root = (PresentationAdapter) ObjectFactory.make(dialogDefinition);
			root.updateComponentFromState();
			root.registerComponentListeners();
			root.setSplittable(false); 
			addAdapter(root);

			// Create the adapter graph for this dialog definition.
			createAdapterGraph(root, dialogDefinition);
		}
		catch (Exception e)
		{
			// Creation failures are reported.
			e.printStackTrace();
		}
	}
	
	private void activateDefaultEditor()
	{
		EditAdapter editor = getDefaultEditor();
	    if (editor != null)
	    {
	    	editor.activate();
	    }
	}

	protected void updateClientAdapter()
	{
		// isValidated reports whether this ran since the last editApply, which clears the flag.
		validatedOK = true;
	}
	
	@Override
	public boolean isValidated()
	{
		return validatedOK;
	}
	
	/**
	 * The editOk operation is called when the presentation determines that the
	 * OK operation is to take place for edits represented by the passed in
	 * edit event.
	 * 
	 * @param evt The edit event representing the edits to apply. 
	 */
	public void editOk(EditEvent evt)
	{
		super.editOK(evt);
	}
	
	/**
	 * The editApply operation is called when the presentation determines that the
	 * apply operation is to take place for edits represented by the passed in
	 * edit event.
	 * 
	 * @param evt The edit event representing the edits to apply. 
	 */
	public void editApply(EditEvent evt)
	{
		validatedOK = false;
		super.editApply(evt);
	}
	
	@Override
	public Object getComponent()
	{
		if (root != null)
		{
			return root.getComponent();
		}
		else
		{
			return null;
		}
	}

	@Override
	public Object getLayoutComponent()
	{
		if (root != null)
		{
			return root.getLayoutComponent();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void cleanup()
	{
		// Child adapters are ended before super.cleanup. root is ended last and then cleared, so
		// getComponent returns null afterwards.
		Enumeration c = getAdapters();
		Adapter adapter = null;
		if (c != null)
		{
			while (c.hasMoreElements())
			{
				adapter = (Adapter) c.nextElement();
				adapter.end();
			}
			adapter = null;
		}
		
		super.cleanup();
		
		if (root != null)
		{
			root.end();
			root = null;
		}
	}
}
