package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.StateEvent;
import candle.kjr.trace.Unit;

/**
 * A State event handler and processor
 */
public class StateEventHandler implements EventHandler
{    
    static Unit unit = (Unit) null;

    private transient boolean   enablehandler = true;
    public 	  transient int		handlerID;

    private       transient Context   myContext;

    private static    int	    handlerIDCounter = 0;

    /**
     * Constructor
     */
    public StateEventHandler() 
    {
        // IDs start at 1 and rise by one per instance. The counter belongs to this class only, so
        // TopologyChangeEventHandler numbers its handlers independently.
        handlerID = ++handlerIDCounter;
    }
    
    /**
     * Event Handler workQueue has been updated.
     *
     * @param  aQueueSize  number of entries in the current update workQueue.
     *
     * @see    candle.fw.model.EventHandler
     */
    public void eventQueueUpdated(int aQueueSize)
    {
    }
    
    /**
     * Set the client object associated with this handler.
     *
     * @param  aDisplay    client as an object.
     *
     * @see    candle.fw.model.EventHandler
     */
    public void setContext(Object aDisplay)
    {
        if (aDisplay == null)
            throw new IllegalArgumentException("Input Context is null");

        // Null is rejected first, so the message below always has an object to call getClass() on.
        if (!(aDisplay instanceof Context))
            throw new IllegalArgumentException("Input Object is not Context: " + aDisplay.getClass().getName());

        myContext = (Context)aDisplay;
    }

    /**
     * Process a state model event.
     *
     * @param  aEvent      a model event.
     *
     * @see    candle.fw.model.EventHandler
     */
    public void processEvent(AbstractEvent aEvent)
    {
        if (aEvent != null) {
                // Null events and events of any other type are ignored without error.
                if (aEvent instanceof StateEvent) {
                        StateEvent event = (StateEvent)aEvent;
                        // Each call builds a new PBasedModel key from the event's object id and
                        // type.
                        PBasedModel				modelObject = new PBasedModel(event.objectId, event.objectType);
                        MappedEvent	mapEvent = event.eventInfo;
                        int						severity = event.severity;
                        int						operation = event.operation;
                        int						state = event.objectSeverity;
                        int						ackState = event.stateAcknowledged;
                        int						objectSeqno = event.objectSeqno;
                        // myContext is assigned only by setContext, so setContext must be called
                        // before the first StateEvent is processed.
                        this.myContext.setModelObjectState(modelObject, mapEvent, objectSeqno, severity, operation, state, ackState);
                }
        }
    }

    /**
     * Set enable event handling state.
     *
     * @param  aEnableState  true  = enable
     *                       false = disable.
     *
     * @see    candle.fw.model.EventHandler
     */
    public void enableEventProcessing(boolean aEnableState)
    {
        // The flag is only stored here and returned by eventProcessingEnabled.
        enablehandler = aEnableState;
    }

    /**
     * Event Handler is enabled.
     *
     * @return true is enabled or false if not enabled.
     *
     * @see    candle.fw.model.EventHandler
     */
    public boolean eventProcessingEnabled()
    {
        return enablehandler;
    }
}
