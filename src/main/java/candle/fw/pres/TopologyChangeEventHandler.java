package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedModel;
import candle.fw.model.TopologyChangeEvent;
import candle.kjr.trace.Unit;

/**
 * A topology change event handler and processor
 */
public class TopologyChangeEventHandler implements EventHandler
{    
    static Unit unit = (Unit) null;

    public 	  transient int		handlerID;

    private       transient Context   myContext;

    private static    int	    handlerIDCounter = 0;

    /**
     * Constructor
     */
    public TopologyChangeEventHandler() 
    {
        // IDs start at 1 and rise by one per instance. This counter is separate from
        // StateEventHandler's.
        handlerID = ++handlerIDCounter;
    }
    
    /**
     * Event Handler work queue has been updated.
     *
     * @param  aQueueSize  number of entries in the current update work queue.
     *
     * @see    EventHandler
     */
    public void eventQueueUpdated(int aQueueSize)
    {
        // Updates that arrive before setContext are dropped. Refresh is enabled only while the
        // queue holds entries, and a size of zero disables it.
        if (null != myContext)
            myContext.enableAdapterRefresh(aQueueSize > 0, aQueueSize);
    }
    
    /**
     * Set the client object associated with this handler.
     *
     * @param  aContext    client as an object.
     *
     * @see    EventHandler
     */
    public void setContext(Object aContext)
    {
        if (aContext == null)
            throw new IllegalArgumentException("Input Context is null");

        if (!(aContext instanceof Context))
            throw new IllegalArgumentException("Input Object is not Context: " + aContext.getClass().getName());

        myContext = (Context)aContext;
    }

    /**
     * Process an topology change event.
     *
     * @param  aEvent      a model event.
     *
     * @see    EventHandler
     */
    public void processEvent(AbstractEvent aEvent)
    {
        if (aEvent != null)
        {
            if (aEvent instanceof TopologyChangeEvent)
            {
                // myContext must be an SGraphContext here. setContext only checks for Context, so
                // any other subtype fails with ClassCastException at the cast below.
                TopologyChangeEvent event = (TopologyChangeEvent)aEvent;
                PBasedModel nodeObject = new PBasedModel(event.nodeId, event.nodeType);
                PBasedModel parentObject = null;
                // A parent is built only when both its id and type are present; otherwise null is
                // passed on.
                if (event.parentId != null && event.parentType != null)
                    parentObject = new PBasedModel(event.parentId, event.parentType);
                ((SGraphContext)myContext).setModelObjectTopologyChange(nodeObject, parentObject, event);
            }
        }
    }
}
