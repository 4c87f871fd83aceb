/*
 * Passes the table carried by each situation event to a bound context through setModel while
 * processing is enabled; SitEventContext.stopEventFeed disables processing before stopping a feed.
 */
package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.PBasedTable;
import candle.fw.model.SitEvent;
import candle.kjr.trace.Unit;

public class SitEventHandler implements EventHandler
{
   static Unit unit = null;

   public SitEventHandler()
   {
      super();
      // Each new handler takes the next number from a counter shared by all instances, starting at
      // 1.
      handlerID = ++handlerIDCounter;
   }

   public void eventQueueUpdated(int nDepth)
   {
   }

   public void setContext(Object obContext)
   {
      if (obContext == null)
         throw new IllegalArgumentException("Null object passed");

      // Only a PushKeyedContext or a SitEventContext is accepted; anything else, or null, throws
      // IllegalArgumentException.
      if (!((obContext instanceof PushKeyedContext)
         || (obContext instanceof SitEventContext)))
         throw new IllegalArgumentException(("Invalid object passed: " + obContext.getClass().getName()));

      myContext = (Context)obContext;
   }

   public void processEvent(AbstractEvent aetBase)
   {
      if (eventProcessingEnabled())
      {
         // The event must be a SitEvent, and setContext must have been called first.
         PBasedTable rcm = ((SitEvent)aetBase).eventData;


         myContext.setModel(rcm);

      }
   }

   public void enableEventProcessing(boolean bEnabler)
   {
      enablehandler = bEnabler;
   }

   public boolean eventProcessingEnabled()
   {
      return(enablehandler);
   }

   public void cleanup()
   {
      myContext = null;
   }

   private transient boolean enablehandler = true;
   private transient Context myContext;


   public transient int handlerID;
   private static int handlerIDCounter = 0;
}
