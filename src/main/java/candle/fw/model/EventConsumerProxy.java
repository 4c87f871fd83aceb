package candle.fw.model;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

//****************************************************************************
//****************************************************************************
//****************************************************************************
/*
 * <p>EventConsumerProxy collects incoming events for one event type
 * and channel, maps the event data into a PBasedTable that is kept
 * as the result of its request, and then forwards the request to the
 * registered observers.
 * </p>
 */

public class EventConsumerProxy implements EventConsumer
{

  //****************************************************************************
  // Fields
  //****************************************************************************

  public  int 		   			       		proxyID;

  /**
   * The counter is pre-incremented, so the first proxy gets ID 1.
   */
  private static int 		   			proxyCounter = 0; 	// first id handed out is one

  private PBasedRequest 			request;
  private Vector 	    			eventobservers = null;
  private String 	    			eventType = null;
  private boolean      			connected = false;

  private PBasedTable 	  			currentEvent;

  static Unit unit = null;

//****************************************************************************

  /**
   * Create a EventConsumerProxy instance that is available to accept
   * event payloads.
   */
  public EventConsumerProxy(PBasedRequest request)
  {

    synchronized ( EventConsumerProxy.class ) 
    {
        //* uniquely identify each instance
        proxyID = ++proxyCounter;
    }

    //* maintain the request until reset or cleared
    this.request = request;

    //* track the event type of the request
    this.eventType = ( String )request.getProperty( "-2002" );

  } // end-of-method EventConsumerProxy

//****************************************************************************

  /**
   * <p>
   * Create the table that receives the event data, described by the
   * given event context, and set it as the result of the request.
   * </p>
   */
  public void setEventDescription(Sequence eventContext)
  {
      Unit u = null;

      // The table name is the class name plus the hash in hex, such as
      // candle.fw.model.EventConsumerProxy@1a2b. This method must run before pushEvent, which maps
      // data into this table.
      currentEvent = new PBasedTable(getClass().getName() + "@" + Integer.toHexString(hashCode()),
                                     request.getObjectType(), eventContext);

      // The request's result is the table itself, so observers read event data through the
      // request.
      request.setResult( currentEvent );

  } // end-of-method setEventDescription

//****************************************************************************

  /**
   * return the request object for this consumer proxy
   */
  public PBasedRequest getEventRequest()
  {
      PBasedRequest ret = null;
      return request;
  }

//****************************************************************************

  /**
   * <p>
   * Map the data of an incoming MappedEvent into the current event table
   * and notify the registered observers. Other objects are ignored.
   * </p>
   */
  public void pushEvent(Object event)
  {

    Unit u      = null;
    Throwable t = null;

    // Objects other than MappedEvent are dropped silently.
    if (event instanceof MappedEvent) 
    {
        // Mapping and notification run under this proxy's lock. Registration changes therefore
        // wait, and an observer that blocks delays every later push to this proxy.
        synchronized ( this ) 
        {
            MappedEvent bundle = (MappedEvent)event;

            bundle.mapDataToTable(currentEvent);

            request.setResult(currentEvent);

            //* notify the event consumer proxy observers
            notifyObservers( request );
        }
    }

  } // endmethod pushEvent

//****************************************************************************

  /**
   * notify all event observers that the desired event has occurred
   * (synchronous mechanism).
   */
  private void notifyObservers( PBasedRequest request )
  {

    Unit u              = null;
    OperationObserver oObserver = null;
    Enumeration obs             = null;

    // This is only called from pushEvent, with the proxy's lock already held.
    if ( eventobservers != null ) {

      obs = eventobservers.elements();
      if ( obs != null ) {
          while( obs.hasMoreElements() )
          {

              //* select the next event observer
              oObserver = ( OperationObserver )obs.nextElement();
              if( oObserver == null ) continue;

              //* then hand the request to the observer
              oObserver.operationCompleted( this.request ); 
          }
      }
    }

  } // endmethod notifyObservers 

//****************************************************************************

  /**
   * Register that a particular event observer should be notified when
   * incoming event data is available.
   *
   * @param operationObserver The event observer used to gain direct access to
   * the requests information and/or results.
   */
  public boolean registerEventObserver( OperationObserver operationObserver )
  {

    boolean ret  = false;

    synchronized ( this ) {

      // confirm the instance is not already an observer
      if( operationObserver != null ) 
      {
          if( eventobservers == null )
          {
              eventobservers = new Vector();
              eventobservers.add( operationObserver );
              ret = true;
          }
          else
          {
              // isRegistered takes the same lock again; Java monitors are re-entrant, so this does
              // not block.
              if( !isRegistered( operationObserver ) )
              {
                  eventobservers.add( operationObserver );
                  ret = true;
              }
          }
      }
    } // end-of-synchronized-block

    return ret;

  } // end-of-method registerEventObserver

//****************************************************************************

  /**
   * Deregister an observer which previously had registered interest in
   * the events delivered to the proxy.
   *
   * @param operationObserver The event observer used to gain direct access to
   * the requests information and/or results.
   */
  public boolean deregisterEventObserver( OperationObserver operationObserver )
  {

    boolean ret      = false; // presume failure in case of error
    // The count is taken before removal. This is correct because the loop stops at the first
    // removal.
    int observerCount = 0; // presume no registered observer

    synchronized ( this ) 
    {
        if (eventobservers != null) {
            observerCount = eventobservers.size();
        }

                                // remove the instance if it is registered
        if( operationObserver != null )
        {
            if(eventobservers != null)
            {
                // Matching is by identity. Registration refuses duplicates, so at most one entry
                // is removed.
                for( int i = 0; i < observerCount; i++ ) 
                {
                    if((OperationObserver)eventobservers.elementAt(i) == operationObserver)
                    {
                        ret = true;
                        
                        eventobservers.removeElementAt( i );
                        break;
                    } // end-of-if-equals
                } // end-of-for
            } // end-of-if-vector-not-null
        } // end-of-if-operationObserver-not-null

    } //end-of-synchronized-block

    return ret;

  } // endmethod deregisterEventObserver

//****************************************************************************
//****************************************************************************
//****************************************************************************
//****************************************************************************

  /**
   * returns the number of observers waiting for data to be received by
   * this proxy.
   *
   * @return Number of observers waiting for data from this EventConsumerProxy
   */
  public int getEventObserverCount()
  {

    int ret = 0;

    synchronized ( this ) {
      if( eventobservers != null )
      {
          ret = eventobservers.size();
      } // end-of-if-not-null
    } // end-of-synchronized-block

    return ret;

  } // end-of-method getEventObserverCount

//****************************************************************************
//****************************************************************************

  /**
   * return the type of events which this EventConsumerProxy supports. 
   * 
   * @return Value of the proxy's type
   */
  public String getEventType()
  {

    return eventType;

  } // end-of-method getEventType

//****************************************************************************

  /**
   * Return the channel id (if any) supported by this instance of the
   * EventConsumerProxy instance.
   *
   * @return Value of the proxy's channel id
   */
  public String getChannelId()
  {

    String ret = null;

    PBased constraints = request.getConstraints();

    // The channel comes only from constraint "-2040" and is null when there are no constraints.
    // EventModelMgr.connectConsumer writes the object type there when no channel was given.
    if( constraints != null && constraints.propertyCount() > 0 )
        {
            ret = ( String )constraints.getProperty( "-2040" );
        }

    return ret;

  } // end-of-method getChannelId

//****************************************************************************
//****************************************************************************

  /**
   * verify if this observer is currently registered
   * with the proxy for this particular event
   *
   * @param operationObserver The event observer used to gain direct access to
   * the requests information and/or results.
   */
  public boolean isRegistered( OperationObserver operationObserver )
  {

    boolean ret         = false;
    OperationObserver oObserver = null;
    Enumeration obs             = null;

    if( operationObserver != null ) {

      synchronized ( this ) {

        if( eventobservers != null ) {

          obs = eventobservers.elements();

          if ( obs != null ) {

            while( obs.hasMoreElements() ) {

              oObserver = ( OperationObserver )obs.nextElement();

              if( oObserver == operationObserver ) {

                ret = true;
                break;

              }
            } // end-of-while-loop

          } // end-of-if-obs-not-null
        } // end-of-if-vector-not-null
      } // end-of-synchronized-block-region
    } // end-of-if-operationObserver-not-null

    return ret;

  } // endmethod isRegistered

//****************************************************************************
//****************************************************************************

  public boolean isConnected()
  {
    return connected;
  }

//****************************************************************************

  public void setConnected( boolean connected )
  {
    this.connected      = connected;
  }

//****************************************************************************

  public void cleanup()
  {

      Unit u = null;

      // After cleanup the request and event type are null, so the proxy must not be used again.
      request     = null;
      currentEvent = null;

      eventobservers = null;
      eventType   = null;

  } // end cleanup

//****************************************************************************

  public void finalize()
  {
      Unit u = null;
  }

//****************************************************************************
//****************************************************************************

} // end-of-class EventConsumerProxy

//****************************************************************************
//****************************************************************************
//****************************************************************************
