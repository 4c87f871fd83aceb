package candle.fw.pres;

import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.PushKeyedTableAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/** 
 *  Keyed context whose model is pulled once and then kept current
 *  by a pushed state event feed.
 */

public class PushKeyedContext extends KeyedContext {
    static Unit unit = null;

    private static final String copyright =
	"\nLicensed Materials - Property of Example\n" +
	"5724-C04\n" +
	"Copyright Example Corp. 2005 All Rights Reserved\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Example Corp.\n";

    public PushKeyedContext() {
	super();
	constructorCommon();
    }

    public PushKeyedContext(ContextGroup cg) {
	super(cg);
	constructorCommon();
    }

    public PushKeyedContext(ContextGroup cg, Adapter a) {
	super(cg, a);
	constructorCommon();
    }

    /**
     * Every constructor runs this, so each instance carries its class name under -1021 and FALSE
     * under -8001 before any other setup.
     */
    private void constructorCommon() {
	putProperty("-1021", "candle.fw.pres.PushKeyedContext");
	putProperty("-8001", Boolean.FALSE);
    }

   //*********************************************************
   /**
    * Sets the key definition to the situation status key columns.
    */
   //*********************************************************

   public void setDefaultKeyDefinition()
   {
        // Replaces any earlier key definition with a fresh list.
        keyDefinition = new PBasedList();
        keyDefinition.pushBack(new String("ISITSTSH.ORIGINNODE"));
        keyDefinition.pushBack(new String("ISITSTSH.SITNAME"));
        keyDefinition.pushBack(new String("ISITSTSH.ATOMIZE"));
        keyDefinition.pushBack("-16504");
   }

    public void setEvents(Hashtable events) {
	super.setEvents(events);
    }

    public void setModel(PBasedModel pb) {
	// A null model is ignored. A non-null model must carry a -1021 string, or the equals call
	// throws NullPointerException.
	if (pb != null) {
	    String objType = (String)pb.getProperty("-1021");

	    // ISITSTSH and REPORT models are installed under contextLock, so installation never
	    // interleaves with event dispatch. STATEEVENT and any other type leave the current model
	    // in place.
	    if (objType.equals("ISITSTSH")) {
 	        synchronized (contextLock) {
		    super.setModel(pb);
		}
	    }

	    else if (objType.equals("REPORT")) {
		// evict all rows from the incoming table
		if (pb instanceof PBasedTable) {
      		    PBasedTable newDataTable = (PBasedTable)pb;
		    // Rows are popped from the back until none remain, so views receive the table
		    // structure with no rows.
		    while (newDataTable.getRowCount() > 0) {
			newDataTable.popBack();
		    }
		}
		synchronized (contextLock) {
		    // super will notify views of the new (empty) table
		    super.setModel(pb);
		}
	    }
	    else if (objType.equals("STATEEVENT")) {
		// ignored
	    }
	}
    }

    // transforms the state rows of the inbound event and, for an EVENT model
    // whose first row has a known situation status, pushes them to the views
    // when the event belongs to the item the console is filtered on
    public void setModelObjectState(PBasedModel pb,
				    candle.fw.model.MappedEvent mappedEvent,
				    int i,
				    int j,
				    int skew,
				    int orPosition,
				    int ignoreRowsOfAgeSkew) 
    {
	final boolean devMode = true;

	if (devMode) {

	String emptyTableAction = (String)pb.getProperty("-1020");
	String objType = (String)pb.getProperty("-1021");

	// this will transform any 'state' rows from inbound event data table
	// into rows based on the table model received from the active view
	PBasedTable inboundState = mappedEvent.extraTable;
	PBasedTable workTable = transformTable(mappedEvent.extraTable, mappedEvent, emptyTableAction, true);

	    // The status is read from cell (0,0) of the untransformed inbound table, not the work
	    // table. Only codes that mapSituationStatus recognises let an EVENT model through.
	    if (workTable.getRow(0) != null) {

	       if (mapSituationStatus((String)inboundState.getCell(0, 0)) != null) {
		    if (objType.equals("EVENT") && isOfNavFilter(mappedEvent)) {
			setModel(workTable);
		    }
		}

	    }

	} // end if devMode
    }

    /**
     * @return whether the event belongs to the navigator item that the event console is filtered
     *         on, as its initial state does, or the console is not filtered
     */
    private boolean isOfNavFilter(MappedEvent event) {
	String filterId = null;
	Enumeration adptenum = getAdapters();
	while (adptenum != null && adptenum.hasMoreElements()) {
	    Object adapter = adptenum.nextElement();
	    if (adapter instanceof EventConsoleAdapter)
		filterId = ((EventConsoleAdapter) adapter).getNavFilterId();
	}
	SGraphContext ctx = getNavigatorContext();
	return filterId == null || ctx == null || ctx.isEventUnder(event, filterId);
    }

    /**
     * Restores the model from the request, on a separate thread
     * when completion is 1.
     */
    public void restoreModel(final PBasedRequest requestObject, int completion) {
	// Acts only while the request has no result and the model has not been restored. A repeat call
	// after restoration is a no-op.
	if ((requestObject.getResult() == null) &&
	    !started) {
	    // With 1 the pull runs on a new thread and this call returns at once. Any other value
	    // pulls on the caller's thread.
	    if (completion == 1) {
		// spawn a separate thread to allow caller to process event queues
		Thread restoreModelThread = new Thread() {
		    public void run() {
 			restoreModel(requestObject);
		    }
		};
		restoreModelThread.start();
	    }
	    else {
		// complete the request in this thread
		restoreModel(requestObject);
	    }
	}
    }

    /**
     * Builds the event list, restores the model and then releases
     * the events accumulated meanwhile.
     */
   protected void restoreModel( PBasedRequest requestObject) {
	// Order matters. Descriptors must exist before the pull, and queued events are released only
	// once the pulled model is in place.
	synchronized (contextLock) {
	if (started) {
	    return;
	}
	buildEventList();

	// now do normal pull
	super.restoreModel(requestObject);

	// release queued up events
	drainEventQueues();

	// Set last, under contextLock, so a second call made before the pull ends waits and then skips.
	started = true;
	}
   }

    public SGraphContext getNavigatorContext() {
	// Null when there is no navigator, no current context, or the current context is not an
	// SGraphContext.
	SGraphContext sgc = null;
	Navigator nav = CNPClientMgr.getNavigator(getAppContext());
	if (nav != null) {
		Context currentContext = nav.getCurrentContext();
		if (currentContext != null) {
			if (currentContext instanceof SGraphContext) {
			    sgc = (SGraphContext)currentContext;
			}
		}
	}
	return sgc;
    }

    public PBasedRequest getNavigatorTopologyRequest() {
	PBasedRequest req = null;
	SGraphContext sgc = getNavigatorContext();
	if (sgc != null) {
	    req = sgc.getModelRequest();
	}
	return req;
    }

    public String getNodeName(PBasedModel pbm) {
	String name = null;
	SGraphContext ctx = getNavigatorContext();
	if (ctx != null) {
	    if (ctx.getNode(pbm) != null) {
		name = "NodeName";
	    }
	}
	return name;
    }

    public void processInitialEventState() {
	SGraphContext ctx = getNavigatorContext();

	// Polls every 500 ms until the navigator's switch ends. An interruption is discarded and
	// polling continues.
	while (ctx != null && ctx.isContextSwitchInProgress()) {
	    // wait until the active workspace switch has finished
	    try {Thread.currentThread().sleep(500);} catch (Exception e1) {}
	}

	clearHashtable();
	if (ctx != null) {
	    Sequence s = null;
	    
	    // With several EventConsoleAdapters, the state fetched for the last one is the state
	    // dispatched.
	    Enumeration adptenum = getAdapters();
	    if (adptenum != null) {
		while (adptenum.hasMoreElements()) {
		    Adapter adapter = (Adapter) adptenum.nextElement();
		    if (adapter instanceof EventConsoleAdapter) {
			EventConsoleAdapter eca = (EventConsoleAdapter)adapter;
			String fqetnNavFilterId = eca.getNavFilterId();
			s = ctx.getCurrentEventState(fqetnNavFilterId);
		    }
		}
	    }
  
 	    if (s != null) {
		dispatchAccumulatedEvents(s);		
	    }
	    // Each console is paused and resumed once the accumulated rows have been dispatched.
	    adptenum = getAdapters();
	    if (adptenum != null) {
		while (adptenum.hasMoreElements()) {
		    Adapter adapter = (Adapter) adptenum.nextElement();
		    if (adapter instanceof EventConsoleAdapter) {
			EventConsoleAdapter eca = (EventConsoleAdapter)adapter;
			eca.consolePause();
			eca.consoleResume();
		    }
		}
	    }	    

	}
    }

    // stuff rows in from prefetched in-memory event history
    public void dispatchAccumulatedEvents(Sequence s) {
	if (eventRequestList != null && eventRequestList.size() != 0 && s != null && s.size() > 0) {
		// note - this is hard coded to dispatch to the first event request only
		PBasedRequest request = (PBasedRequest) ((PBased)eventRequestList.front()).getProperty("-2010");
		EventObserver obs = (EventObserver)request.getOperationObserver();

		Enumeration e = s.elements();

		int len = s.size();
		Adapter adapter = null;

		// Above 10 events the throttle is raised to the event count. It returns to 1 once the
		// events have been dispatched.
		if (len > /*IN_MEM_THRESHOLD*/ 10) 
		{
		    Enumeration adptenum = getAdapters();
		    if (adptenum != null) {
			while (adptenum.hasMoreElements()) {
			    adapter = (Adapter) adptenum.nextElement();
			    if (adapter instanceof EventConsoleAdapter) {
				EventConsoleAdapter ec = (EventConsoleAdapter)adapter;
				ec.setEventThrottle(len);
			    }
			}
		    }
		}

		while (e.hasMoreElements()) {
		    MappedEvent event = (MappedEvent)e.nextElement();

		    // keep other event dispatching out while the rows are loaded
		    synchronized (contextLock) {
			// Uses the event's data table when present, otherwise the table built from its mapped
			// data. The lock is taken per event, so other dispatching can run between events.
			if (event.dataTable != null) {
			    ((EventObserver)request.getOperationObserver()).dispatchEvents(event.dataTable);
			} else {
			    ((EventObserver)request.getOperationObserver()).dispatchEvents(event.mapDataToTable());
			}
		    }
		}

		if (len > /*IN_MEM_THRESHOLD*/ 10) {
		    Enumeration adptenum = getAdapters();
		    if (adptenum != null) {
			while (adptenum.hasMoreElements()) {
			    adapter = (Adapter) adptenum.nextElement();
			    if (adapter instanceof EventConsoleAdapter) {
				EventConsoleAdapter ec = (EventConsoleAdapter)adapter;
				ec.setEventThrottle(1);
			    }
			}
		    }
		}
	}
   }

    protected void buildEventList() {
	// Built only once per instance. Storing it under -2013 lets createModelRequest read it back
	// and lets copies made from getProperties carry it.
	if (eventRequests == null) {
	   // array of event request descriptors
	   eventRequests = new PBasedArray();
	   PropertySet prEventPropSet = new PropertySet();
	   prEventPropSet.putProperty("-1021", "candle.fw.model.PBasedRequest");
	   prEventPropSet.putProperty("-1021A", "kfw.PBasedRequest");
	   prEventPropSet.putProperty("-2001", "EVENT");
	   prEventPropSet.putProperty("-2002", "STATEEVENT");
	   prEventPropSet.putProperty("-2003", "");
	   prEventPropSet.putProperty("-2030", new Integer(5));
	   prEventPropSet.putProperty("-2014", "candle.fw.model.StateEventObserver");
	   prEventPropSet.putProperty("-2015", "candle.fw.pres.StateEventHandler");
	   eventRequests.add(prEventPropSet);
	   // put it in ourselves
	   putProperty("-2013", eventRequests);  
	}
    }

    protected void drainEventQueues() {
	if (eventRequestList != null) {
	    PBasedRequest request = null;
	    EventObserver obs = null;
	    Enumeration e = eventRequestList.elements();
	    if (e != null) {
		while (e.hasMoreElements()) {
		    PBased event = (PBased)e.nextElement();
		    request = (PBasedRequest)event.getProperty("-2010");
		    if (request != null) {
			// only non-cached requests stop accumulating events
			boolean cachedRequest = ((Boolean)event.getProperty("-2016", new Boolean(false))).booleanValue();
			if (cachedRequest == false) {
			    obs = (EventObserver)request.getOperationObserver();
			    if (obs != null) {
				obs.accumulateEvents(false);
			    }
			}
		    }
		}
	    }
	}
    }

    protected String getStateEventChannelId() {
	String channelId = null;
	SGraphContext navCtx = getNavigatorContext();
	if (navCtx != null) {
	    Sequence requestList = navCtx.getEventRequestList();
	    if (requestList != null) {
	       if (requestList.size() > 0) {
		   PBasedRequest req = null;
		   Enumeration e = requestList.elements();
		   // Takes the -2040 constraint of the first STATEEVENT request in the navigator's list.
		   // Returns null if there is none.
		   while (e.hasMoreElements()) {
		       MutablePBased event = (MutablePBased)e.nextElement();
		       req = (PBasedRequest)event.getProperty("-2010");
		       if (req != null) {
		           String tableType = req.getObjectType();
			   if (tableType.equals("STATEEVENT")) {
			       channelId = (String) req.getConstraint("-2040");
			       break;
			   }
		        }
		   }
	       }
	    }
	}

	return channelId;
    }

    /**
     * Creates a copy of this context from its properties and events
     * and starts the copy's event feeds.
     */
    public Object cloneDeep() throws CloneNotSupportedException {
	PushKeyedContext objClone = new PushKeyedContext();
	// Any failure while copying cleans up the copy and returns null rather than throwing.
	try {
	    objClone.initialize((MutablePBased)this.getProperties());
	    objClone.setEvents(this.getEvents());

	    // set up the event feeds of the copy
	    if (objClone.eventRequestList != null) {
		Enumeration e = objClone.eventRequestList.elements();
		if (e != null) {
		    while (e.hasMoreElements()) {
			PBased request = (PBased)e.nextElement();
			// The copy's feeds start uncached, so its events are not held back.
			objClone.startEventFeed(request, false);
		    }
		}
	    }
	}
	catch(Exception ignore) {
	    if (objClone != null) {
	        objClone.cleanup();
		objClone = null;
	    }
	}
        return objClone;
    }

    /**
     *  Returns the resources of this Context, including its
     *  event requests, back to the system.
     */

    public void cleanup() {
	if (eventRequestList != null) {
	    Enumeration e = eventRequestList.elements();
	    if (e != null) {
		while (e.hasMoreElements()) {
		    PBased event = (PBased)e.nextElement();
		    PBasedRequest request = (PBasedRequest)event.getProperty("-2010");
		    if (request != null) {
			// Each request is cleaned up before the list is dropped. A null list makes later
			// activation, deactivation and outage handling skip all feed work.
			request.cleanup();
		    }
		}
	    }
	    eventRequestList.clear();
	    eventRequestList = null;
	}
	super.cleanup();
    }

    /**
     *  Method that checks if an Adapter should be added or not.
     */
    public boolean isAdapterOkForDrop(Adapter adapter) {
	boolean okToAdd = false;
	if (adapter != null)
	    if (adapter instanceof PushKeyedTableAdapter) 
		okToAdd = true;

	return okToAdd;
    }


    /**
     *  Method that will add the given PushKeyedTableAdapter.
     */
    public void bindAdapter(PushKeyedTableAdapter adapter) {
	if (adapter != null) {    
          if (adapter instanceof PushKeyedTableAdapter) {    
	     try {
		 // Any failure is discarded, so the adapter can stay added without a model request.
		 addAdapter(adapter);
	         setModelRequest(createModelRequest(), true);

	     } catch (InvalidObjException ioe) {
	     } catch (Exception e) {
	     }
	  } 
	} 
    }

    /**
     * Create a pull request based on object name, or failing that,
     * a request for the empty ISITSTSH situation status object.
     */
    protected PBasedRequest createModelRequest()
      throws InvalidObjException {
      PBasedRequest pbr = super.createModelRequest();
      if (pbr == null) {
          try {
	      pbr = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.ISITSTSH_EMPTY");
	      // Integer.MAX_VALUE - 1 asks for all rows in one pull. If this request cannot be made,
	      // null is returned.
	      pbr.setPullSize(Integer.MAX_VALUE - 1);
	  } catch (Exception ignore) {
	  }
      }

      // set up the event request list object, which consists of a list of
      // PBasedRequest events the client would like to have answered
      buildEventList();

      eventRequestList = (PBasedArray)getProperty("-2013");

      if (eventRequestList != null) {
	  if (eventRequestList.size() > 0) {
	      // prep event requests from their descriptors
	      try {
		  // Requests are attached to a deep copy, so the descriptors stored under -2013 never
		  // carry a live request. With an empty list, the stored list itself is kept.
		  eventRequestList = (PBasedArray)((PBasedArray)getProperty("-2013")).cloneDeep();
	      }
	      catch(CloneNotSupportedException ce) {
		  throw new InvalidObjException(-102, this, "-2013");
	      }

	      PBasedRequest request = null; // data-driven operation object
	      MutablePBased event = null;
	      try {
		  Enumeration e = eventRequestList.elements();
		  if (e != null) {
		      while (e.hasMoreElements()) {
			  // Each copied descriptor gets its request under -2010. Any exception other than
			  // RequestNotSupportedException ends the loop, and later descriptors get no request.
			  event = (MutablePBased)e.nextElement();
			  request = RequestFactory.makeRequest((String)event.getProperty("-2001"),
							   ((Number)event.getProperty("-2030")).intValue(),
							   (String)event.getProperty("-2002"),
							   event.getProperty("-2003"));
			  event.putProperty("-2010", request);
		      }
		  }
	      }
	      catch(RequestNotSupportedException re) {
		  throw new InvalidObjException(event);
	      }
	      catch(Exception ce) {
	      }
	  }
      }

      return pbr;
    }

    public void addAdapter(Adapter adapter) {
	super.addAdapter(adapter);
    }

    /**
     * Activates the adapter; when called on the event dispatch thread
     * during a context switch, this is done on a separate thread.
     */
    public void adapterActivated(final Adapter f) {
	SGraphContext ctx = getNavigatorContext();
	// Activation can wait on the navigator's switch in processInitialEventState. Moving it off the
	// event dispatch thread avoids holding that thread for the whole wait.
	if (SwingUtilities.isEventDispatchThread() &&
	    ctx != null &&
	    ctx.isContextSwitchInProgress()) {
	    Thread activateThread = new Thread() {
		 public void run() {
		   activateAdapter(f);
		 }
	    };
	    activateThread.start();
	} else {
	    activateAdapter(f);
	}
    }

    public void activateAdapter(Adapter f) {
	if (f instanceof PushKeyedTableAdapter) {
	    // adapters flagged this way keep their running event feeds
	    Boolean lazyStart = (Boolean)f.getProperty("-4064");

	    // The busy indicator is left alone during a workspace switch.
	    if (CNPClientMgr.isWorkspaceSwitchInProgress(f.getAppContext()) == false) {
	        UIFeedbackMgr.setForegroundBusy((Component)f.getComponent(), true, true);
	    }

	    if (eventRequestList != null) {
		Enumeration e = null;

		// set up data feed for this activation
		e = eventRequestList.elements();
		PBased event = null;

		while (e.hasMoreElements()) {
		    event = (PBased)e.nextElement();
		    if (lazyStart == null || lazyStart.booleanValue() == false) {
			// restart the feed
			stopEventFeed(event);
			startEventFeed(event, false);
		    }

		    // replay the current event state
		    processInitialEventState();
		}
	    }

	    voteContextRealized(f);
	    // only set false if not in active switch
	    if (CNPClientMgr.isWorkspaceSwitchInProgress(f.getAppContext()) == false) {
	        UIFeedbackMgr.setForegroundBusy((Component)f.getComponent(), false, true);
	    }
	}
    }

    /**
     * Stops the event feeds when a PushKeyedTableAdapter is deactivated,
     * unless the adapter is flagged to keep them running.
     */
    public void adapterDeactivated(Adapter f) {
	if (f instanceof PushKeyedTableAdapter) {
	    Boolean lazyStart = (Boolean)f.getProperty("-4064");

	    // A -4064 flag of TRUE keeps the feeds running. A missing flag counts as FALSE.
	    if (lazyStart == null || lazyStart.booleanValue() == false) {
		if (eventRequestList != null) {
		    Enumeration e = eventRequestList.elements();
		    int eventCount = 0;
		    while (e.hasMoreElements()) {
			stopEventFeed((PBased)e.nextElement());
			eventCount++;				
		    }
		}
	
	    }
	}
    }

    /**
     * Starts the push feed of the given event request, connecting
     * its observer and handler.
     */
    protected void startEventFeed(PBased event, boolean cached) {
	if (event != null) {
	    PBasedRequest eventRequest = (PBasedRequest) event.getProperty("-2010");
	    if (eventRequest != null) {
		eventRequest.setOperation(5);

		if (eventRequest.getObjectType().equals("STATEEVENT")) {
		    String sitName = getStateEventChannelId();
		    // The channel constraint is replaced only when the navigator yields a non-empty id.
		    // Otherwise the request keeps its own.
		    if (sitName != null && sitName.length() > 0) {
			eventRequest.putConstraint("-2040",sitName);
		    }
		}

		// create operation object, connect it to start request
		// and process result
		String observerType = (String)event.getProperty("-2014");
		if (observerType != null) {
		  PropertySet ps = new PropertySet();
		  ps.putProperty("-1021", observerType);
		  ps.putProperty("-2016", cached);
		  ps.putProperty("-2010", event);
		  PBasedRequest pullReq = getModelRequest();	
		  if (pullReq != null) {
			ps.putProperty("-2000", pullReq);	
		  }

		  try {
		 	 EventObserver obs = (EventObserver)ObjectFactory.make(observerType);
         		 if (obs != null) {
		    		// startup handler if available
				String hand = (String)event.getProperty("-2015");
				if (hand != null) {
					try {
				   	    EventHandler h = (EventHandler)(ObjectFactory.make(hand));
				   	    // A StateEventHandler created here becomes the one disabled by
				   	    // stopEventFeed.
				   	    setEventHandler(h);
				   	    h.setContext(this);
				   	    obs.setHandler(h);

					    // If the handler cannot be made, this step is skipped, but the request is
					    // still executed with the observer.
					    obs.accumulateEvents(cached);
					}
					catch (Exception create) {
					}
				}
				// install in target request to associate handler with operation
			 	try {
					eventRequest.execute(obs, 1);
				}
				catch (OperationException oe) {
				}
			    }
			}
			catch(Exception create) {
			}
		}
	    }
        }
    }

    /**
     * Stop feed 
     */
    protected void stopEventFeed(PBased event) {
	if (event != null) {
	    PBasedRequest eventRequest = (PBasedRequest) event.getProperty("-2010");
	    if (eventRequest != null) {

		String obType = (String) eventRequest.getProperty("-2002");
		if (obType != null) {
		    // State event processing is switched off before the feed stops, so no further state
		    // events are handled.
		    if (obType.equals("STATEEVENT")) {
			// disable state event processing
			if (stateeventhandler != null) {
			    stateeventhandler.enableEventProcessing(false);
			}
		    }
		}
		// only stop underlying object feed if an observer exists
		if (eventRequest.getOperationObserver() != null) {
                    eventRequest.setOperation(6);
                    try {
			eventRequest.execute();
                    }
                    catch (OperationException oe) {
                    }
		}
            }
        }
    }

    public void setEventHandler(EventHandler eventhandler)
    {
        if (eventhandler != null && (eventhandler instanceof StateEventHandler))
            stateeventhandler = (StateEventHandler)eventhandler;
    }

    public StateEventHandler getStateEventHandler()
    {
	if (stateeventhandler == null) {

	}
	return stateeventhandler;
    }

    // translate situation status code to its display string
    public String mapSituationStatus(String objStatus) {
	String displayStatus = null;
        if (objStatus != null) {
	    // Codes are case-sensitive. Y, E and F all map to Open. Null or any other code yields
	    // null.
	    if (objStatus.equals("Y") || objStatus.equals("E") || objStatus.equals("F"))

                displayStatus = ResString.getString("Open");
            else if (objStatus.equals("N"))
                displayStatus = ResString.getString("Closed");
            else if (objStatus.equals("A"))
                displayStatus = ResString.getString("Acknowledged");
            else if (objStatus.equals("X"))
                displayStatus = ResString.getString("Problem");    
	    else if (objStatus.equals("D"))
                displayStatus = ResString.getString("_D");
	    else if (objStatus.equals("P"))
                displayStatus = ResString.getString("_P");
	}

	return displayStatus;
    }

    public Object getContextLock() {
	// Exposes the lock so outside callers can exclude model replacement and event dispatch.
	return contextLock;
    }

    public void dumpEventInfo(String logPoint, candle.fw.model.MappedEvent mappedEvent) {
        if (logPoint != null && logPoint.length() > 0) {
	}

        // walk any inbound tables

	if (mappedEvent.extraTable != null) {
	  PBasedTable extraTable = mappedEvent.extraTable;
	  if (extraTable != null) {
	    String tableType = (String) extraTable.getProperty("-1021");
	    int  rowCount = extraTable.getRowCount();
	    int  colCount = extraTable.getColumnCount();
	    for (int i=0; i<rowCount; i++) {
	      for (int j=0; j<colCount; j++) {
		Object firstValue = extraTable.getCell(i, j);
	      }
	    }
	    Object eventLabels =  null;
	  }
	}

       if (mappedEvent.dataTable != null) {
        PBasedTable dataTable = mappedEvent.dataTable;
        int  rowCount = dataTable.getRowCount();
        int  colCount = dataTable.getColumnCount();
        for (int i=0; i<rowCount; i++) {
            for (int j=0; j<colCount; j++) {
                Object firstValue = dataTable.getCell(i, j);
            }
        }
        Object eventLabels =  null;
       }
    }

    /**
     * Override to react to the server becoming unavailable or available
     * again: stops the event feeds, or restores the model.
     */
    protected void handleServerAvailability(boolean available) {
	boolean processed = true;

	synchronized (contextLock) {
	    // Going unavailable acts only after a restore. It stops aging, drops the event archive and
	    // stops every feed.
	    if (available == false) {
		// do nothing if it has not started
		if (started == false) {
		    processed = false;
		}
		else {
		    super.handleServerAvailability(available);

		    // kill the aging timer
		    stopAgingTimer();

		    // clear the event archive
		    eventsNonClosed.clear();
		    eventsNonClosed = null;

		    started = false;

		    // cancel any active event feeds associated with this context
		    if (eventRequestList != null) {
			Enumeration e = eventRequestList.elements();
			PBased event = null;
			while (e.hasMoreElements()) {
			    event = (PBased)e.nextElement();
			    stopEventFeed(event);
			}
		    }
		}
	    }

	    else {
		// do nothing if it has already started
		if (started == true) {
		    processed = false;
		}
		else {
		    // we need a model request - create one if there is none
		    PBasedRequest request = getModelRequest();
		    if (request == null) {
			try {
			    request = createModelRequest();
			}
			catch (Exception create) {
			}
		    }
		    if (request != null) {
			// repull in this thread
			request.setResult(null);
			restoreModel(request, 0);
		    }
		}
	    }
        }
    }

    /**
     * Live requests, attached to deep copies of the descriptors in eventRequests.
     */
    private transient PBasedArray eventRequestList = null;
    private transient PBasedArray eventRequests = null;
    private static int maxRows = 50;

    // set once the model has been restored
    private transient boolean started = false;

    private transient int eventQueueDepth = 0;

    private transient StateEventHandler stateeventhandler = null;
    private transient java.lang.Object contextLock = new Object();
}
