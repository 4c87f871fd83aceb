/*
 * Applies availability events to a model context. setContext stores a Context, and processEvent
 * later uses that stored context to mark a PBasedModel, keyed by the event's object id and type,
 * as available or unavailable. Null events and events that are not availability events are
 * ignored.
 */
package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.AvailabilityEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

public class AvailabilityEventHandler implements EventHandler
{
  static Unit unit = null;
  private transient Context myContext;

  /*
   * Handler instance number...
   */
  public transient int handlerID = ++handlerIDCounter;
  
	  
  /**
   * Constructor...
   */  
  public AvailabilityEventHandler()
  {
  }
  
  /*
   * Unused API, but required by interface...
   */
  public void eventQueueUpdated(int size)
  {
  }

  /*
   * Save the instance context for use in model manipulation...
   */
  public void setContext(Object cx)
  {
    // Null input and non-Context input both throw IllegalArgumentException, so an earlier stored
    // context stays in place.
    if (cx == null)
    {
      throw new IllegalArgumentException("Input Context is null");
    }

    if( !(cx instanceof Context))
    {
      String errorMsg = "Input Object is not Context: " + cx.getClass().getName();
      throw new IllegalArgumentException(errorMsg);
    }
    else
    {
      myContext = (Context)cx;
    }
  }

  /*
   * All events set avail info against the model.
   */
  public void processEvent(AbstractEvent event) 
  {
    if( event == null || !(event instanceof AvailabilityEvent) )
    {
      return;
    }

    AvailabilityEvent pevent = (AvailabilityEvent)event;

    PBasedModel targetModel = new PBasedModel(pevent.objectId, pevent.objectType);
    // Only action 2 means available; any other value, such as 1 or 3, marks the object
    // unavailable.
    boolean isAvailable = (pevent.objectAction == 2) ? true : false;

    myContext.setModelObjectAvailability(targetModel, isAvailable, pevent.contextId);
  }

  /**
   * This counter is shared by all instances; the pre-increment in handlerID gives the first
   * handler ID 1, the next 2.
   */
  private static int handlerIDCounter = 0; // Instance counter
}
