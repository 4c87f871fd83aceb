package candle.fw.pres.dialogs;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.SGraphContext;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.trace.Unit;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Resets the delta status of an event to "N" by sending an EVENTRESULTI request. It is enabled
 * only while the event is still in a delta state.
 */
public class EvtResetActionHandler extends ActionHandlerAdapter {
	static Unit unit = null;


	public boolean isEnabled(Hashtable map, Object object, Object[] objArray) {
		boolean toEnable = true;

		String evtDeltaStat = null;
		PBased pnode = null;

		// The flyover row's own status is used first. The node's -1029 property is consulted only
		// when the row gives none.
		if (object instanceof EventFlyoverRow)
		{
			EventFlyoverRow evtRow  = (EventFlyoverRow) object;
			evtDeltaStat = (String) evtRow.getProperty("-16506");
		}
		if ( evtDeltaStat == null )
		{
			if (object instanceof PBasedModel)
			{
				PBasedModel n = (PBasedModel) object;
				Object eObj = n.getProperty("-1029");
				if (eObj instanceof PBased)
				{
					pnode = (PBased) eObj;
					if (pnode != null)
					{
						evtDeltaStat = (String)pnode.getProperty("ISITSTSH.DELTASTAT");
					}
				}
			}
		}

		// A status of "N" means the event is not in a delta state, so there is nothing to reset.
		if ((evtDeltaStat != null) && (evtDeltaStat.equals("N")))
		{
			//
			// Current state is not delta. So dont enable the reset button.
			//
			toEnable = false;
		}
		//
		// Dont depend on just evtDeltaStat: if the 'expand parent' information
		// is still in the hashtable, the reset button is disabled as well.
		//
		if (evtDeltaStat != null)
		{
			// A non-empty expand-parent entry disables the action, and so does a status of "D".
			String expand = (String)map.get("EVENTCONSOLE_EXPANDPARENT");
			if ((expand != null) && (expand.equals("") == false))
				toEnable = false;

			if (evtDeltaStat.equals("D"))
				toEnable = false;
		}
		else
		{
			// No delta state is known; enable only if the event can be located in its parent node.

			Object nodeType = ((PBased)object).getProperty("-1021");

			// When no status is known, only an EVENT node is checked. The action stays enabled
			// unless the console's graph context cannot locate the event under its parent node.
			if (nodeType.equals("EVENT")) {
				Object curCon = map.get("-4301");
				if  ( curCon != null)
				{
					//console is available
					Context c=((Adapter)curCon).getContext();
					PBased parNode = null;
					PBased currentNode = (PBased)object;

					if (c instanceof SGraphContext)
					{
						SGraphContext mContext = (SGraphContext)c;
						PBasedTree tree = (PBasedTree)mContext.getModel();
						parNode = (PBased)tree.getParentNode(object);

						String origNode = (String)currentNode.getProperty("ISITSTSH.ORIGINNODE");
						String sitName = (String)currentNode.getProperty("ISITSTSH.SITNAME");
						String atomize = (String)currentNode.getProperty("ISITSTSH.ATOMIZE");

						MappedEvent me = mContext.locateEventInNode(parNode,sitName,origNode,atomize);
						if (me == null)
							toEnable = false;
					}
				}
			}
		}
		return toEnable;
	}


	/**
	 * Called to potentially adjust the state of the action before it
	 * is used. May be ignored (if there is no information to adjust
	 * the action) or passed on through.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 * @param adapter		<CODE>ActionAdapter</CODE> to be adjusted
	 */
	public ActionAdapter	adjustAction(Hashtable map,Object  object,Object [] objArray,ActionAdapter adapter) {
		Locale locale=null;

		// Overlays the KFW00695 image on the adapter's existing icon via createGlyph(image, 8,
		// 11). The current icon must be an ImageIcon.
		Image image = KfwBundle.getBundle ().getImage ("KFW00695");
		Icon  le = adapter.getIcon();

		AugmentedImageIcon aug = new AugmentedImageIcon (((ImageIcon) le).getImage());
		aug.setGlyph ( AugmentedImageIcon.createGlyph (image, 8, 11) );
		adapter.setIcon(aug);
		return adapter;
	}
	/**
	 * Action to be executed: resets the delta state of the selected event.
	 *
	 * @param map			<CODE>Hashtable</CODE> of variables
	 * @param object		An object passed from the caller
	 */
	public void execute(Hashtable map, Object object,Object []objArray) {
		Locale locale=null;
		Object obj=null;
		EventFlyoverRow evtRow=null;
		PBasedModel n=null;
		// There are two entry paths: an event node selected in the tree, or a row in the event
		// flyover. Both fill n with the identity of the event to reset.
		if (object instanceof PBasedModel)
		{
			//User had primary clicked on the event node and hit this
			//button on the event toolbar

			n = (PBasedModel)object;
			map.remove("-13029");

			Object property = n.getProperty("-1021");
			if (property.equals("EVENT"))
			{
				Object curCon = map.get("-4301");
				if  ( curCon != null)
				{
					//console is available
					Context c=((Adapter)curCon).getContext();
					PBased parNode = null;
					PBased currentNode = (PBased)object;
					if ( c  instanceof SGraphContext)
					{
						PBasedTree tree = (PBasedTree)((SGraphContext)c).getModel();
						parNode = (PBased)tree.getParentNode(object);
						String node = (String)currentNode.getProperty("ISITSTSH.NODE");
						String origNode = (String)currentNode.getProperty("ISITSTSH.ORIGINNODE");
						String sitName = (String)currentNode.getProperty("ISITSTSH.SITNAME");
						String atomize = (String)currentNode.getProperty("ISITSTSH.ATOMIZE");
						Object typeValue = currentNode.getProperty("ISITSTSH.TYPE");

						MappedEvent event =((SGraphContext)c).locateEventInNode(parNode,sitName, origNode, atomize);
						if (event != null)
						{
							// The located event's trimmed text is stored under -16503 and later
							// becomes the node's ATOMIZE value.
							String candleName = event.text;
							candleName = candleName.trim();

							// These entries stay in the shared map. The block below runs only when
							// -13029 was stored by this call.
							map.put("-13029",parNode);
							map.put("-1020",sitName);
							map.put("-16502",origNode);
							map.put("-16503",candleName);
							map.put("-16506",currentNode.getProperty("ISITSTSH.DELTASTAT"));
							map.put("ISITSTSH.ORIGINNODE",origNode);
							map.put("ISITSTSH.TYPE",typeValue);
							map.put("ISITSTSH.NODE",node);
						}
					}
				}
				// The node is marked "N" locally even when the event cannot be located or the
				// request later fails.
				n.putProperty("-16506","N");
			}

			if (map.get("-13029")!= null)
			{
				String sitName = (String)map.get("-1020");
				String originNode = (String)map.get("-16502");
				String reqName = (String)map.get("-16503");
				String deltaStat = (String)map.get("-16506");
				String nodeNM = (String)map.get("ISITSTSH.NODE");
				Object eventTypeValue = map.get("ISITSTSH.TYPE");

				n.putProperty("ISITSTSH.SITNAME", sitName);
				n.putProperty("ISITSTSH.NODE", nodeNM);
				n.putProperty("ISITSTSH.ORIGINNODE",originNode);
				n.putProperty("ISITSTSH.ATOMIZE",reqName);
				n.putProperty("ISITSTSH.TYPE",eventTypeValue);
			}

		}
		else if (object instanceof EventFlyoverRow)
		{
			// User had clicked on the button in the event flyover

			evtRow = (EventFlyoverRow)object;

			// The flyover row carries the parent model under -13029 together with the event's
			// identity keys. Without that model, no request is sent.
			Object pNmObj = evtRow.getProperty("-13029");
			if (pNmObj instanceof PBasedModel)
			{
				n = (PBasedModel) pNmObj;
				String sitName = (String)evtRow.getProperty("-1020");
				String originNode = (String)evtRow.getProperty("-16502");
				String reqName = (String)evtRow.getProperty("-16503");
				String deltaStat = (String)evtRow.getProperty("-16506");
				String nodeNM = (String)evtRow.getProperty("ISITSTSH.NODE");
				Object eventTypeValue = evtRow.getProperty("ISITSTSH.TYPE");

				n.putProperty("ISITSTSH.SITNAME", sitName);
				n.putProperty("ISITSTSH.NODE", nodeNM);
				n.putProperty("ISITSTSH.ORIGINNODE",originNode);
				n.putProperty("ISITSTSH.ATOMIZE",reqName);
				n.putProperty("ISITSTSH.TYPE",eventTypeValue);
			}
		}


		// Missing properties are sent as "", except TYPE, which has no default. DELTASTAT is
		// always sent as "N". Any failure is ignored, so the caller sees no error.
		if (n != null)
		{
			PBasedModel poObj = new PBasedModel();
			try
			{
				// The request is addressed using the node's -2003 property, which defaults to "".
				PBasedRequest request = RequestFactory.makeRequest("EVENTRESULTI",1,"",(String) n.getProperty("-2003",""));
				poObj.putProperty("ISITSTSH.SITNAME",n.getProperty("ISITSTSH.SITNAME",""));
				poObj.putProperty("ISITSTSH.ORIGINNODE",n.getProperty("ISITSTSH.ORIGINNODE",""));
				poObj.putProperty("ISITSTSH.ATOMIZE",n.getProperty("ISITSTSH.ATOMIZE",""));
				poObj.putProperty("ISITSTSH.NODE",n.getProperty("ISITSTSH.NODE",""));
				poObj.putProperty("ISITSTSH.DELTASTAT","N");
				poObj.putProperty("ISITSTSH.TYPE",n.getProperty("ISITSTSH.TYPE"));
				request.setObject(poObj);

				request.execute();
			}
			catch (Exception e)
			{

			   //ignore exception
			}
		}
	}
}
