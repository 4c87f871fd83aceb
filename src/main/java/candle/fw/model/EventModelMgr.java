package candle.fw.model;

import candle.fw.corba.CTEvent.EventBus;
import candle.fw.corba.CTEvent.PushConsumerAdapter;
import candle.fw.corba.ORBHolder;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;

//****************************************************************************
//****************************************************************************
//****************************************************************************
/**
 * <p>EventModelMgr receives PBaseRequest objects with EVENT as their
 * data types and processes them. The EventModelMgr is responsible for 
 * the management of the connection to the EventBus.
 * </p>
 */
public class EventModelMgr implements RequestExemplar
{

    private  EventBus			       eventbus;
    /**
     * The list is created when the first proxy is added, and set to null by cleanup.
     */
    private  Vector 			consumers; //<EventConsumerProxy>

    private static EventModelMgr singleton;

    static Unit 	       unit = null;


//****************************************************************************
//****************************************************************************

  public EventModelMgr() throws InstantiationException
  {

    // Only one manager may exist. A second construction throws, so make() is the usual route.
    if(singleton != null) {
        throw new InstantiationException("EventModelMgr already instantiated");
    }

    try {
        // If the event bus cannot be made, the exception propagates before singleton is set, so a
        // later make() can try again.
        eventbus = EventBus.make();
    }
    catch( InstantiationException e ) {
        throw e;
    }

    //*
	//* uniquely identify the service manager instance
	//*
	singleton = this;
	
	//*
	//* register the exemplar with the request factory
	//*
	RequestFactory.registerExemplar(singleton);
	
  }
  
//****************************************************************************

  public static EventModelMgr make() throws InstantiationException
  {

	  if(singleton == null)
	  {
	     try {
	        singleton = new EventModelMgr();
	     }
	     catch(InstantiationException e) {
	        throw e;
	     }
	  }
	  return singleton;
	  
  } // endmethod make

  //***************************************************************************
//****************************************************************************

  public static EventModelMgr getManager()
  {

    return singleton;		

  } // endmethod getManager

//****************************************************************************
//****************************************************************************

  public static void shutDownEventModelMgr()
  {

    Unit u      = null;
    Throwable t = null;

    // This does nothing when no manager exists or it was already cleaned up.
    if( singleton != null ) 
    {
      singleton.cleanup();
    }

  } // endmethod shutDownEventModelMgr


//****************************************************************************
//****************************************************************************
//****************************************************************************
//****************************************************************************

  /*
   * <p>Perform any and all required cleanup and termination processing
   * in preparation for being garbage collected.
   * </p>
   */
  public void cleanup() 
  {

    // Clearing singleton lets make() build a fresh manager. Listed proxies are first disconnected
    // from the bus and their queries killed, so that their dispatchers stop.
    synchronized ( this ) {
        if( consumers != null && eventbus != null )
        {
            for( int i = 0; i < consumers.size(); i++ )
            {
                EventConsumerProxy consumer = (EventConsumerProxy)consumers.elementAt(i);
                if( consumer == null ) continue;
                try {
                    eventbus.disconnectConsumer(consumer);
                    consumer.setConnected( false);
                }
                catch(Exception e) {}
                try {
                    if (ORBHolder.databus != null)
                        ORBHolder.databus.killQuery(consumer.getEventRequest());
                }
                catch(Exception e) {}
            }
        }
    }
    eventbus    = null;
    singleton   = null;
    consumers     = null;
	
  } // end-of-method cleanup

//****************************************************************************
//****************************************************************************

  /**
   * Make a PBaseRequest for events, by configuring the request with proper object type, operation,
   * etc., and add the given constraints to it.
   *
   * @param	   eventTypeString		must be "EVENT" for a request to be made
   * @param	   requestType	operation of the request; only 5, 0 and 6 are accepted
   * @param	   constraints	constraints added to the request
   * 
   * @return PBaseRequest for processing; otherwise null for unsupported types.
   */
  public PBasedRequest makeRequest(String eventTypeString, int requestType,
    String objectType, Object data, String databus, PBased constraints)
  {

    Unit u      = null;

    PBasedRequest request = null;
    
    // Only "EVENT" with operation 5, 0 or 6 yields a request; anything else returns null.
    if((eventTypeString != null) 
	    && (eventTypeString.equals("EVENT"))
		&& ((requestType == 5) || (requestType == 0)
		|| (requestType == 6))) 
	 {

      request = new PBasedRequest(eventTypeString, requestType, objectType,
	   						     data, this /*exemplar*/, databus);

      request.addConstraints( constraints );

    }

    return request;
	
  } // endmethod makeRequest

//****************************************************************************

  /** 
	* the same as makeRequest instantiating a PBaseRequest for
	* event operations, but without constraints.
	* 
	 * @param	   eventTypeString		must be "EVENT" for a request to be made
	 * @param	   requestType	operation of the request; only 5, 0 and 6 are accepted
	 * 
    * @return PBaseRequest for processing; otherwise null for unsupported types.
    */
  public PBasedRequest makeRequest( String eventTypeString, int requestType,
    String objectType, Object data, String channelId )
  {
      Unit u      = null;

      PBasedRequest request = null;
    
	  if (eventTypeString != null) {

      	if((eventTypeString != null) 
      		&& (eventTypeString.equals("EVENT")) 
      		&& ((requestType == 5) || (requestType == 0)
      		|| (requestType == 6))) {

      		// No constraints are added here. The channelId argument takes the place the other
      		// overload gives to databus.
      		request = new PBasedRequest(eventTypeString, requestType, objectType,
	  	   						data, this /*exemplar*/, channelId);

        }
	
	  }
	
      return request;
  
  } // endmethod makeRequest

//****************************************************************************

  public void requestDestroyed(PBasedRequest request)
  {

    Unit u = null;

    //* disconnect the consumer of the request
    //* to cleanup the request resources
    if (request != null) 
    {
        // Failures while disconnecting a destroyed request are ignored.
        try 
        {
            disconnectConsumer(request);
        }
        catch(FailedOperationException e) {}
	} // end-of-if-not-null-request

  } // endmethod requestDestroyed

  //****************************************************************************

  public void requestCopied(PBasedRequest copy)
  {

  } // endmethod requestCopied

  //****************************************************************************
  //****************************************************************************

  /**
   *
   * Execute the operation of the request. Operations 5 and 0 connect the
   * request's observer to a consumer proxy (starting a dispatcher thread
   * when a new proxy was created); operation 6 disconnects it.
   * The observer is told whether the operation completed or failed.
   *
   */
  public void executeRequest(PBasedRequest request) throws RequestException
  {

      Unit u    = null;

      //****************************************************************************

      if( request == null )
      {
          // A null request, an event bus cleared by cleanup, or a missing observer is rejected
          // before any state changes.
          throw new NullPointerException();
      }

      if( eventbus == null)
      {

          throw new NullPointerException();

      }

      // an operation observer is required to receive the results
      OperationObserver oObserver = request.getOperationObserver();
      
      if( oObserver == null ) 
      {
          throw new NullPointerException();
      }

      //****************************************************************************

      // extract the event type from the request
      String eventType = ( String )request.getProperty( "-2002" );
      boolean result = false;
      EventDispatcher dispatcher = null;
  
      switch ( request.getOperation() )
      {
          case 5 : 
          // Operations 5 and 0 both connect. connectConsumer returns false only when it created a
          // new proxy, so one dispatcher thread is started per new proxy, not per joining
          // observer. connectConsumer itself starts one for a listed proxy whose dispatcher ended.
          case 0 : {
              try {
                  // connect
                  if ( ! connectConsumer( request ) )
                  {
                      //* a new consumer proxy has just been created; a thread
                      //* delivering events to it starts once the observer is told
                      //* of the connection, so that it reads no pushed event as its result
                      try {
                          dispatcher = new EventDispatcher(this, request);
                      }
                      catch( InstantiationException ie ) {
                          disconnectConsumer( request );
                          throw ie;
                      }
                  }

                  result = true; 
              }
              catch( Exception e ) {
                  RequestException re = new RequestException(request, -103); 
                  request.setRequestException(re);
              
                  /* allow the consumer to handle the exception */
                  if (oObserver == null) {
                      throw re;
                  }
                  else {
                      oObserver.operationFailed(request); 
                      return;
                  }

              }
          }
          /* execution falls through here; only a disconnect
           * request is handled below. */
          case 6: {
             
              // Connect operations fall through into this case; the guard keeps them from also
              // disconnecting.
              if (request.getOperation() == 6) {
                  try {
                      disconnectConsumer(request);
                      result = true;
                  }
                  catch(FailedOperationException fe) {
                      RequestException re = new RequestException(request, -103); 
                      request.setRequestException(re);
					
                      /* allow the consumer to handle the exception */
                      if (oObserver == null) {
                          throw re;
                      }
                      else {
                          oObserver.operationFailed(request);
                          return;
                      }
                  } // endtry on disconnectConsumer
              } // endif disconnect request

              break;

          } // endcase disconnect
      }

      // An operation other than 5, 0 or 6 matches no case and leaves result false, so it is
      // reported as failed here.
      if (result) {
          oObserver.operationCompleted(request);
      }
      else {
          oObserver.operationFailed(request);
      }
      if (dispatcher != null) {
          dispatcher.start();
      }
    
  } // endmethod executeRequest
    
  //****************************************************************************

/**
 * @exception CloneNotSupportedException Clone is not supported by this class.
 */
  public Object clone() throws CloneNotSupportedException 
  {
	  // Cloning is refused so that the manager stays single.
	  throw new CloneNotSupportedException();
  }

  //****************************************************************************
  //****************************************************************************

  private boolean connectConsumer( PBasedRequest request ) throws FailedOperationException
  { 

    Unit u= null;
    // This returns false when a new proxy was created and true when an existing one was reused.
    boolean result = false;

    //*
    //* allow addition of only one proxy 
    //* per EventModelMgr instance at any one time
    //*
    synchronized ( this ) {
	
	  // allocate/obtain an object type to use as the key on the event
	  String objectType = ( request.getObjectType() );
	
      String channelId = null;

      PBased constraints = request.getConstraints();
      if( constraints != null && constraints.propertyCount() > 0 )
      {
          channelId = ( String )constraints.getProperty( "-2040" );
      }

      // When no channel was given, the object type becomes the channel. It is written back into
      // the constraints, so the proxy's getChannelId and a later disconnect see the same value.
      if ( channelId == null ) {
          channelId = objectType;
          request.putConstraint( "-2040", objectType);
      }
	
      //* obtain an event observer so that the data model can be modified
      //* with data as it arrives--using the observer strategy
      EventConsumerProxy consumer = null;
      OperationObserver oObserver = request.getOperationObserver();
	
	  //* obtain the consumer (if live consumer exists)
      if( consumers != null ) 
      {
          consumer = findConsumerByEventType( objectType, channelId );
      }
	  
      //* if the desired consumer is not running then
      //* start it and bind in the given event type
	  
      if( consumer == null ) 
	   {
  	      //* the consumer proxy is not running.. so start it
          consumer = new EventConsumerProxy(request);

  	      //* register the listener for future event data (which
  	      //* may in fact be null at the time of the request)
  	      consumer.registerEventObserver(oObserver);

  	      //* proceed and connect the consumer to the event bus
  	      try 
  	      {
  	          // The bus returns the event context that describes the table the proxy fills.
  	          consumer.setEventDescription(eventbus.connectConsumer(consumer));
  	      }
  	      catch(Exception t) 
  	      {
              //* since the connection to the event bus failed, 
              //* withdraw the observer from the consumer.
              consumer.deregisterEventObserver(oObserver);
  		
              // A proxy whose connection failed is never added to the list, so the next request
              // for this type and channel creates a new one.
              throw new FailedOperationException();
          }

          //* the consumer is now connected to the bus
		  consumer.setConnected( true);

          if( consumers == null ) 
          {
              consumers = new Vector();
          }
             
          consumers.addElement( consumer );

      } // endif consumer is not running

      else 
      {
    	  //* consumer observer has already been initialized
          result = true;
		  //*
		  //* register the event observer with the running
		  //* consumer proxy if it is connected
		  //*
	
	      if( consumer.isConnected() ){
	          // A listed proxy that is not marked connected gets no new observer, yet the call
	          // still reports reuse.
	          consumer.registerEventObserver(oObserver);
	      }
	      // A proxy whose dispatcher has ended, as when the server went away, has lost its query:
	      // it is connected to the bus again, and a new dispatcher delivers to its observers.
	      if( consumer.getEventRequest().getQuery() == null ) {
	          eventbus.disconnectConsumer(consumer);
	          consumer.setEventDescription(eventbus.connectConsumer(consumer));
	          try {
	              new EventDispatcher(this, consumer.getEventRequest()).start();
	          }
	          catch( InstantiationException ie ) {
	              throw new FailedOperationException();
	          }
	      }
	  
	  }
    } // end-of-synchronized-block
		
    return result;

  } // endmethod connectConsumer


//****************************************************************************
//****************************************************************************

  private void disconnectConsumer(PBasedRequest request)
  {
     
      Unit u      = null;
      Throwable t = null;
      int ix;

      synchronized ( this ) 
      {
          // extract the event type from the request
          String eventType = ( String )request.getProperty( "-2002" );
            
           // extract the channel id from the request constraints
          String channelId = "";
          PBased constraints = request.getConstraints();
          if( constraints != null && constraints.propertyCount() > 0 )
          {
              channelId = ( String )constraints.getProperty( "-2040" );
          }
            
          EventConsumerProxy consumer = null;
          OperationObserver operationObserver = null;

          // obtain the observer from the request
          operationObserver = request.getOperationObserver();

          // With no proxies there is nothing to disconnect.
          if ( consumers == null ) return;

          ix = findIndexConsumerByEventType(eventType, channelId);
      
          if ( ix >= 0 ) {

              consumer = (EventConsumerProxy)consumers.elementAt(ix);
          
              if( consumer != null ) {
        		  
                  //* remove the observer from the consumer
                  consumer.deregisterEventObserver( operationObserver );
        
                  //* disconnect at the consumer level
                  if( consumer.getEventObserverCount() == 0 ) {
        
                      // Consumer proxy no longer has any more observer objects
                      // registered so detach the consumer proxy from the consumer vector
        		      consumers.removeElementAt( ix );
                     
                      // and disconnect it from the event bus
                      try {

                          eventbus.disconnectConsumer(consumer);
                          consumer.setConnected( false);
                          // the proxy's dispatcher polls while its request holds a query
                          if (ORBHolder.databus != null)
                              ORBHolder.databus.killQuery(consumer.getEventRequest());
                      }
                          catch(FailedOperationException e) {
                              // The unchecked exception propagates; requestDestroyed ignores it.
                              consumers.insertElementAt( consumer, ix );
                              throw e;
                          }
                          }
              } // end-of-if-not-null
          } // end-of-if-index-found

      } // end-of-synchronized-block
	
  } // endmethod disconnectConsumer


  //****************************************************************************
  //****************************************************************************

  private EventConsumerProxy findConsumerByEventType(String eventType,
         String channelId)
  {
      EventConsumerProxy retVal = null;
      Unit u  = null;

      if (consumers != null) 
      {
          Enumeration e = consumers.elements();

          if (e != null) {
	     
              while ( e.hasMoreElements() ) {
	          
			      //* select the next consumer proxy
	              EventConsumerProxy nextConsumer = ( EventConsumerProxy )e.nextElement();
			      String consumerChannelId;

		          if( nextConsumer != null )
		          {
		              // A match needs the same event type plus either an equal channel, or a null
		              // or empty requested channel with a proxy that has no channel. For example,
		              // channel "" matches only a proxy whose channel is null. A proxy with a
		              // channel never matches an empty request.
		              if ( nextConsumer.getEventType().equals(eventType)) {
		            	  
		            	  consumerChannelId = nextConsumer.getChannelId();

                          if (((channelId == null) || (channelId.length() == 0)) && (consumerChannelId == null)) {
				
				             // both compared items were null; include as match
				             retVal = nextConsumer;
				             break;
				          }
				          else if ((channelId != null)&&(consumerChannelId != null)) {

				              if (channelId.equals(consumerChannelId)) {

				                  // both items were matching; include as match
				                  retVal = nextConsumer;
				                  break;
				             }

				          }
				      }
				  } // end-of-if-event-type-is-equal
            	   
              } // end-while
          } // end-of-if-something-to-search
      } // end-of-if-consumers-not-null
	
      return retVal;

  } // endmethod findConsumerByEventType

  //****************************************************************************

  private int findIndexConsumerByEventType(String eventType,
          String channelId)
  { 
      int retVal = -1;
      String consumerChannelId = null;
      EventConsumerProxy nextConsumer = null;

      Unit u            = null;

      if (consumers != null) {
          // This uses the same matching rule as findConsumerByEventType but returns the position,
          // or -1. The two must stay in step.
          int N = consumers.size();

          if (N != 0) {

              for (int i=0; i<N; i++) {
	          
                  nextConsumer = ( EventConsumerProxy )consumers.elementAt(i);

                  if( nextConsumer != null ) {
                      if ( nextConsumer.getEventType().equals(eventType)) {

                          consumerChannelId = nextConsumer.getChannelId();

                          if (((channelId == null) || (channelId.length() == 0)) && (consumerChannelId == null)) {
                              // both compared items were null; include as match
                              retVal = i;
                              break;
                          }
                          else if ((channelId != null)&&(consumerChannelId != null)) {

                              if (channelId.equals(consumerChannelId)) {

                                  // both items were matching; include as match
                                  retVal = i;
                                  break;
                              }

                          }
                      }
                  } // end-of-if-event-type-is-equal
            	   
              } // end-for
          } // end-of-if-something-to-search
      } // end-of-if-consumers-not-null

      return retVal;
	
  } // endmethod findIndexConsumerByEventType

  //****************************************************************************
  /**
   * <p>EventDispatcher repeatedly executes the event request while the
   * request still has a query and the server is available, and pushes
   * each fetched event to the consumer adapter of the request. When it
   * stops, the query is killed and the request is released.
   * </p>
   *
   * @see EventConsumerProxy
   */
   private static class EventDispatcher extends Thread
   {

       private PBasedRequest   eventRequest;	 
       private PushConsumerAdapter	consumerAdapter;
       private String 		        eventType;
       private String 		        channelId;
       private final EventModelMgr outer;

       public EventDispatcher( EventModelMgr manager, PBasedRequest eventRequest) throws InstantiationException
       {
           outer = manager;
           Unit unit = null;
       
           this.eventRequest = eventRequest;
           consumerAdapter = manager.eventbus.getConsumerAdapter( eventRequest);

           if ( consumerAdapter != null) {
               eventType = consumerAdapter.getEventType();
               channelId = consumerAdapter.getChannelId();
           }
           else {
               // With no consumer adapter the dispatcher is not created, and executeRequest
               // reports the connect as failed.
               throw new InstantiationException("EventModelMgr.EventDispatcher failed to instantiate: no associated consumer adapter found");
           }

       } // endmethod EventDispatcher

       public void run()
       {

           try {

               // Each pass fetches once more. The loop stops when the request loses its query or
               // the server becomes unavailable.
               while( eventRequest.getQuery() != null && SystemStateMgr.isServerAvailable() )
               {
                   try {

                       eventRequest.setCursor( true, true, -1, 0);
                       ORBHolder.databus.executeRequest( eventRequest, false);
                    }
                    catch( RequestException db ) {

                        if ((db.getErrorCode() == -107) ||
                            (db.getErrorCode() == -108)) {
                            //* no special handling for these error codes
                        }

                        // Any execution error is stored on the request, reported to the observer
                        // if there is one, and ends the loop.
                        eventRequest.setRequestException(db);
                        OperationObserver oObserver = eventRequest.getOperationObserver();
                        if(oObserver != null) {
                            oObserver.operationFailed(eventRequest); 
                        }
                        break;

                    } // endtry on executing the request

                //* push each fetched event to the consumer adapter
                Object eventResult = eventRequest.getResult();
                // A result that is not an Any array, including null, ends the loop. An empty array
                // just starts the next pass.
                if ( eventResult != null && (eventResult instanceof Any[]) ) {

                    Any [] events = (Any [])eventRequest.getResult();

                    if ( events.length > 0 ) {

                        for ( int i = 0; i < events.length; i++ ) {
                            // Events are pushed in the order fetched.
                            consumerAdapter.push( events[i]);
                        }
                    }
                
                } else break;

              } // endwhile scanning for new events until closing request
             } // endtry

             catch( Exception T) {}
             
             // The query is killed on every exit path, including after an exception swallowed
             // above.
             try {
                 /* kill the query */
                 ORBHolder.databus.killQuery(eventRequest);
             }
             catch(Exception e) {}

            eventRequest = null;
            consumerAdapter = null;
       
       } // endmethod run
           
   } // endclass EventDispatcher

//****************************************************************************
//****************************************************************************
//****************************************************************************

} // endclass EventModelMgr

//****************************************************************************
//****************************************************************************
//****************************************************************************
