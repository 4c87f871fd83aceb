package candle.fw.model;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

//****************************************************************************
//****************************************************************************

/**
 * observes a data model which has been notified of special typed 
 * mappings and forwards the availability events found in it
 * to the event handler.
 *
 */
public class AvailabilityEventObserver extends EventObserver
{

//****************************************************************************

  static Unit unit = null;

//****************************************************************************
//****************************************************************************

  public interface  AvailabilityEventMap {

    /**
     * These are column positions within each row of the event table, read by dispatchEvents.
     */
    public final int OBJECTID    = 0;
    public final int OBJECTTYPE  = 1;
    public final int CONTEXTID   = 2;
    public final int ACTION      = 3;

  } // endclass AvailabilityEventMap

//****************************************************************************
//****************************************************************************

  public AvailabilityEventObserver()
  {
    super();
  }
    
//****************************************************************************

  public AvailabilityEventObserver(EventHandler evtHandler)
  {
    this(evtHandler, true);
  }
    
//****************************************************************************

  public AvailabilityEventObserver(EventHandler evtHandler, boolean enable)
  {
    super(evtHandler, enable);
  }
    
//****************************************************************************

  /**
   * Returns whether the table carries an availability event.
   */
  public boolean willProcess(PBasedTable tableIntro)
  {

    boolean     process = false;
    // Only a mapped event stored under "-1025" whose type is "AVAILEVENT" is processed. The type
    // must not be null.
    MappedEvent event   = (MappedEvent)tableIntro.getProperty("-1025");

    if (event != null) {
      if (event.type.equals("AVAILEVENT")) {
        process = true;
      } // endif on AVAILEVENT
    } // endif on non-null event type

    return process; 
  } // endmethod willProcess

//****************************************************************************

  public void dispatchEvents(PBasedTable eventTable)
  {

      Unit u = null;

      // Tables carrying any other event type are ignored without error.
      if (willProcess(eventTable)) {
      
          // obtain rows out of the data
          // and notify the event handler

          for (int i = 0; i < eventTable.size(); i++) {
      
              Sequence result = eventTable.getRow(i);

              // check the action column; if zero (0) then ignore
              int action = ((Number)result.at(
                  AvailabilityEventMap.ACTION)).intValue();
              // The action column must hold a Number, or the cast throws. Rows with action 0
              // produce no event.
              if ( action != 0) {

                  // a potential event has occurred & prepare 
                  // to send it off to the appropriate handler
                  String objectId = (String)result.at(
                      AvailabilityEventMap.OBJECTID);

                  // Rows with a null or empty object ID are also dropped.
                  if ( objectId != null && objectId.length() > 0 ) {
                      AvailabilityEvent availEvent = new AvailabilityEvent();

                      availEvent.objectId   = objectId;		   
                      availEvent.objectType = (String)result.at(
                          AvailabilityEventMap.OBJECTTYPE);
                      // The context ID column must hold a Number.
                      availEvent.contextId  = ((Number)result.at(
                          AvailabilityEventMap.CONTEXTID)).intValue();
                      availEvent.objectAction  = ((Number)result.at(
                          AvailabilityEventMap.ACTION)).intValue();
                      forwardEvent( availEvent);

                  } // endif on objectId not null
              } // endif on action not zero
          } //  endfor rows

      } // endif willProcess

  } // endmethod dispatchEvents 

//****************************************************************************

  private void forwardEvent(AvailabilityEvent availEvent)
  {
      Unit u      = null;

      // Exceptions from the handler are swallowed, so one failing event does not stop the
      // remaining rows.
      try {
          eventHandler.processEvent(availEvent);
      }
      catch(Exception e) {}
  }

//****************************************************************************

} // endclass AvailabilityEventObserver

//****************************************************************************
//****************************************************************************
