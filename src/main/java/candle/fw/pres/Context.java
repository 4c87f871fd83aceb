/*
 * Holds a presentation context: a property-based model that keeps an ordered list of adapters, a
 * model request and the model that request produced, and binds itself to an application context
 * and a ContextGroup. restoreModel executes the request asynchronously; the observer then calls
 * setModel, which hands the result to each adapter, fires modelLoaded to change listeners and
 * reports completion to the group. While a workspace switch is in progress, adapters vote through
 * voteContextRealized, and once the expected count is reached the context votes for its group.
 * State is persisted in this object's own properties: saveContext writes adapter states and
 * request properties, and initialize rebuilds adapters and the request from them. A Timer handle
 * drives auto-refresh, and a system state listener reruns restoreModel on its own thread.
 */
package candle.fw.pres;

import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.ModelChangeDispatcher;
import candle.fw.model.ModelChangeListener;
import candle.fw.model.ModelChangeNotifier;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ModelSelectNotifier;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationException;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.Timed;
import candle.fw.util.Timer;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.Component;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

// NOTE:
//  Many methods operate on the assumption that Models for classes
//  extending Context will also extend PBasedModel

/**
 * This class is the basis for all top-level presentation contexts.
 *
 */ 
public class Context extends PBasedModel
		   implements FactoryBased,
			      AdapterLifecycleNotifier,
			      ModelSelectNotifier,
			      ModelChangeNotifier,
			      AppContextBindable
{
   //--------------
   // Data members
   //--------------
   public static final String copyright =
      "\nLicensed Materials - Property of Northwind Labs\n" +
      "5724-C04\n" +
      "Copyright Northwind Labs 2005 All Rights Reserved\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with\n" +
      "Northwind Labs\n";
   
   static Unit           unit = null;
   static Unit           unit2 = null;

   /**
    * Shared by all instances and pre-incremented by every constructor, so the first Context gets
    * instanceID 1.
    */
   public static int     instanceCounterGlobal = 0;
   public transient int  instanceID;

   /**
    * Group this context is registered with; changed through setContextGroup, which also updates
    * the group's own membership, and cleared by cleanup.
    */
   private transient ContextGroup    contextGroup;
   /**
    * The request whose result fills this context; setModelRequest cleans up the previous one
    * before replacing it, and cleanup releases and nulls it.
    */
   private transient PBasedRequest   modelRequest;
   /**
    * Result of the last completed or failed request, as set by setModel, which also hands it to
    * every adapter.
    */
   private transient PBasedModel     model;

   /**
    * Created on the first addAdapterLifecycleListener call; addAdapter and removeAdapter fire
    * created and destroyed events through it only when it exists.
    */
   private transient AdapterDispatcher      adapterDispatcher;
   /**
    * Adapters shown by this context, in insertion order; addAdapter keeps each one at most once by
    * identity, and removeAdapter calls cleanup when it becomes empty.
    */
   private transient PBasedList                adapterList;
   /**
    * Cache of adapters built by findDefaultAdapter, searched before the -1035 states; these
    * adapters are not placed in adapterList.
    */
   private transient PBasedList                defaultAdapterList;

   /**
    * Created lazily by addModelChangeListener; the restore observer sends modelLoaded through it
    * after a request completes.
    */
   protected transient ModelChangeDispatcher  modelChangeDispatcher;

   /**
    * Handle returned by Timer.makeTimer; 0 means no timer, and stopAutoRefresh destroys it and
    * sets it back to 0.
    */
   private transient long           requestTimer;

   // default constructor
   // required for ObjectFactory
   public Context() 
   {
      // The name is "Context_" followed by the current time in milliseconds as hexadecimal text,
      // the same rule every constructor uses.
      super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");

      PBasedEvent pbe = null;
      instanceID = ++instanceCounterGlobal;

      // With appContext null, getNavigator falls back to the Workplace navigator until
      // bindAppContext sets it.
      appContext = null;
      // Marks the type as "kfw.Context"; initialize sets it again after copying properties, since
      // the copied set could replace it.
      putProperty("-1021A", "kfw.Context");
   }    
   
   // constructor bound to an application context
   public Context(CNPAppContext aContext )
   {
      super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");

      PBasedEvent pbe = null;
      instanceID = ++instanceCounterGlobal;

      String windowName = aContext.getWindowName();
      // The appContext field is written only in bindAppContext and detachAppContext; this
      // constructor does not assign it directly.
      aContext.bindObject(this);

      putProperty("-1021A", "kfw.Context");
   }    

   public Context(ContextGroup contextGroup)
   {
      super("Context_" + uniqueSuffix(), "candle.fw.pres.Context");

      PBasedEvent pbe = null;
      instanceID = ++instanceCounterGlobal;

      // The check runs before setContextGroup, so a null group is rejected before this context is
      // registered anywhere.
      if ( contextGroup == null )
	 throw new IllegalArgumentException();

      putProperty("-1021A", "kfw.Context");
      // Registers this context with the group through addContext; the previous group returned here
      // is always null.
      setContextGroup(contextGroup);
   }

   public Context(ContextGroup    contextGroup,
		  Adapter         topAdapter)
   {
      // The chained constructor registers with the group before topAdapter is checked, so a null
      // adapter throws after the group already holds this context.
      this(contextGroup);

      PBasedEvent pbe = null;

      if ( topAdapter == null )
	 throw new IllegalArgumentException();

      // Binding must come before addAdapter, because addAdapter drops any adapter whose app
      // context is not the very same object as this context's appContext.
      CNPAppContext aContext = topAdapter.getAppContext();
      if ( aContext != null )
      {
	 String windowName = aContext.getWindowName();
	 aContext.bindObject(this);
      }

      // An adapter that fails the app context test is skipped by addAdapter without any exception.
      addAdapter(topAdapter);
   }

   public Context(ContextGroup    contextGroup,
		  Adapter         topAdapter,
		  PBasedRequest   modelRequest)
   {
      this(contextGroup, topAdapter);

      PBasedEvent pbe = null;

      if ( modelRequest == null )
	 throw new IllegalArgumentException();

      // Stores a new request made from the argument rather than the argument itself; this
      // one-argument setModelRequest also writes its properties to -2000.
      setModelRequest(new PBasedRequest(modelRequest, true));
   }


   //---------------------------
   // Initialization and cleanup
   //---------------------------
   public Object initialize(MutablePBased modelProperties)
      throws InvalidObjException
   {
      // Rebuilds this context from saved properties: binds to the window named in -20002, takes
      // the remaining properties, rebuilds adapters from -1026 and a request from -2000, and
      // returns this context.
      PBasedEvent pbe = null;

      if ( modelProperties == null )
	 throw new IllegalArgumentException();

      // bind to the application context named by the window name property,
      // then drop that property from the stored properties
      String windowName = (String) modelProperties.getProperty("-20002");
      // findAppContext is called even for a null name, but its result is used only when the name
      // is non-empty.
      CNPAppContext ac = CNPAppContextMgr.findAppContext(windowName);
      if ((ac != null) && ((windowName != null) && (windowName.length()!=0)))
      {
	  ac.bindObject(this);
      }	  
      // Removal happens whether or not a binding was found, so the window name never ends up in
      // this context's properties.
      modelProperties.removeProperty("-20002");
      
      // Properties are copied before the adapter list and request are rebuilt, because
      // initActiveAdapterList reads -1026 and createModelRequest reads -2000 from them.
      setProperties(modelProperties.getProperties());

      //
      // must make sure the type for Context is going to 
      // identify an Implementation class for Context.  If not
      // restoring Context object will fail
      //
      putProperty("-1021A", "kfw.Context");

      // addSystemListener does nothing when a listener already exists, so repeated initialize
      // calls register only one.
      addSystemListener();

      // Adapters are rebuilt before the pull size search below, which reads their states.
      initActiveAdapterList();

      // The drop target may have specified the requested page size.
      // The pull size is in the adapter's state and is needed for
      // recording the model request, so make sure this request has
      // the correct pull size.
      PBasedRequest requestCopy = createModelRequest();
      Enumeration adapters = getAdapters();
      PBased adapterState = null;
      Number pullSize = null;
      // The first adapter whose state carries -2508 wins and adapters with no state are skipped.
      // Example: states [null, {}, {-2508: 50}, {-2508: 20}] give 50.
      while ( adapters != null && adapters.hasMoreElements() )
      {
	 adapterState = ((Adapter)adapters.nextElement()).getState();
	 if ( adapterState == null )
	    continue;
	 pullSize = (Number)adapterState.getProperty("-2508");
	 if ( pullSize != null )
	    break;
      }

      // If we didn't find a pull size in the adapters
      // try the context properties
      if ( pullSize == null )
      {
	 pullSize = (Number)getProperty("-2508");
      }

      // With no pull size found, or no request built, the request keeps whatever pull size it was
      // created with.
      if ( pullSize != null && requestCopy != null )
	 requestCopy.setPullSize(pullSize.intValue());

      // Passing false leaves -2000 as it was; setModelRequest still adds navigator constraints to
      // the request.
      setModelRequest(requestCopy, false);

      return this;
   }


   public Object reset()
   {
      PBasedEvent pbe = null;

      // Only the request is reset; the model and adapters keep their current state.
      PBasedRequest result = getModelRequest();
      if ( result != null )
	 result.reset();
	
      return this;
   }

   // build a fresh Context from the cloned properties rather than
   // sharing native resources such as the refresh timer
   public Object cloneDeep()
                throws CloneNotSupportedException
   {
      PBasedEvent pbe = null;
      Object returnValue = null;

      // Adapter states are written to -1026 first so the cloned properties carry the adapters as
      // they are now displayed.
      saveActiveAdapterList();
      MutablePBased objProperties = 
	 (MutablePBased)super.cloneDeep();

      // The copy starts from the no-argument constructor, so it has no group, and initialize
      // rebuilds its adapters and request from the cloned properties.
      Context returnContext = new Context();

      try { 
	 returnContext.initialize(objProperties); 
	 // The copy shares this context's model object, and setModel hands it to the copy's adapters.
	 returnContext.setModel(model);
      }
      catch (Exception e) { 

	 // Any failure in initialize or setModel yields null instead of an exception.
	 returnContext = null;
      
      }
      returnValue = returnContext;

      return returnValue;
   }

   /**
    * Returns false only when there is at least one adapter and none supports model requests.
    * Example: [no, yes] stops at the second and gives true, [no, no] gives false, and an empty
    * list gives true.
    */
   protected boolean canModelBeRestored()
   {
      Object returnValue = null;

      boolean modelRestoreSupported = true;
      Adapter adapter;
      Enumeration adapters = getAdapters();
      if ( adapters != null )
      {
         PBasedEvent pbe = null;

	 while ( adapters.hasMoreElements() )
	 {
	    adapter = (Adapter)adapters.nextElement();
	    if ( adapter.isModelRequestSupported() )
	    {
	       modelRestoreSupported = true;
	       break;
	    }
	    else
	       modelRestoreSupported = false;
	 }
      }

      return modelRestoreSupported;
   }


   public boolean isAdapterOkForDrop(Adapter draggedAdapter)
   {
      // Subclass should override to compute actual value
      Object aResult = null;

      // Every adapter is accepted here.
      return true;
   }

   public int getAdapterListSize() 
   { 
      Object size = null;

      int aSize = 0;

      if ( adapterList != null )
	 aSize = adapterList.size();

      return aSize; 
   }

   public Enumeration getAdapters() 
   { 
      Object enumeration = null;

      Enumeration anEnum = null;

      // Null, not an empty enumeration, when no adapter was ever added, so callers must check for
      // null.
      if ( adapterList != null )
	 anEnum = adapterList.elements();

      return anEnum; 
   }

   public Adapter getAdapter(int index)
   {
      PBasedEvent pbe = null;

      return (Adapter)adapterList.at(index);
   }

   // get the actions which are valid for this context;
   // they come from the navigator when the context supports actions
   public Array getActions()
   {
      Array actions = null;
      // Actions are offered only when -5000 holds Boolean true; otherwise, or with no navigator,
      // the result is null rather than an empty Array.
      Boolean actionsSupported = (Boolean)getProperty("-5000");

      if (( actionsSupported != null ) && actionsSupported.booleanValue() )
      {
        Navigator nav = getNavigator();
            
        if (nav != null)
	   actions = nav.getActions(this);
      }

      return actions;
   }

   public void adapterActivated(Adapter a)
   {
      Object aResult = null;

      // Activation counts as a realization vote, which voteContextRealized ignores unless a
      // workspace switch is in progress.
      voteContextRealized(a);
   }
   public void adapterDeactivated(Adapter a)
   {
      Object aResult = null;
   }

   /**
    * Counts realization votes and, when the count reaches the target, votes once for the group and
    * ends the cycle. Example: target 2, adapter A votes (1), A again is ignored, B votes (2 equals
    * 2), so the group is told and the counts reset to 0.
    */
   public synchronized void voteContextRealized(Adapter a) 
   {
      Object aResult = null;

      int voted = 0;
      int adapterVote = 0;

      if (!SwingUtilities.isEventDispatchThread())
      {
      }

      if (CNPClientMgr.isWorkspaceSwitchInProgress(appContext))
      {
         // A null adapter is a vote with no membership check; operationCanceled passes null.
         if ( a == null )
            voted  = 1;
         else
         {
            // count each adapter of this context only once
            if ( adapterList.contains((Object)a, new IdenticalTo()) &&
                 (votedRealizedAdapterList != null) &&
                 !votedRealizedAdapterList.contains((Object)a, new IdenticalTo()) )
            {
               // A real adapter counts only if it belongs to this context, a cycle was started by
               // setExpectedVotesForRealization, and it has not voted yet in that cycle.
               voted = 1;
            }
         }

         if ( voted != 0 )
         {
            realizedCurrentVotes++;
	    // Null votes are not recorded, so each null vote counts again.
	    if ( a != null )
               votedRealizedAdapterList.add((Object)a);

            if ( realizedCurrentVotes == realizedExpectedVotes )
            {
               // all adapters of this context are realized; vote for the group
	       ContextGroup contextGroup = getContextGroup();

               if ( contextGroup != null )
               {
                  contextGroup.voteContextGroupRealized(this);
               }
	       // Clears the target and count and starts an empty voted list, so the group gets one
	       // vote from this path per cycle.
	       setExpectedVotesForRealization(0);
            }
         }
      }
   }

    /**
     * Starts a new cycle: sets the target, zeroes the count and replaces the voted list, so
     * earlier votes do not carry over; it shares the lock of voteContextRealized, so no vote lands
     * between these assignments.
     */
    public synchronized void setExpectedVotesForRealization(int expectedRealizedCount) 
   {
      Object aResult = null;

      if (!SwingUtilities.isEventDispatchThread())
      {
      }

      realizedExpectedVotes = expectedRealizedCount;
      realizedCurrentVotes = 0;
      votedRealizedAdapterList = new PBasedList();
   }

   // expect one realization vote from every adapter in this context
   public void initializeExpectedVoteCountForRealization()
   {
      Object aResult = null;

      // The target is the adapter count at the moment of the call; adapters added later do not
      // raise it.
      setExpectedVotesForRealization(getAdapterListSize());
   }

   public void adapterLayedout(Adapter a)
   {
      //nop
   }

   public void removeObject(Object model)
   {
      //nop
   }
   public void hideObject(Object model)
   {
      //nop
   }
   public void unhideObject(Object model)
   {
      //nop
   }

   private static String uniqueSuffix()
   {
      return Long.toHexString(System.currentTimeMillis());
   }


   /**
    * Without an app context the navigator comes from the global Workplace; with one, from
    * CNPClientMgr for that window. Either path can yield null.
    */
   public Navigator getNavigator()
   {
      Object returnValue = null;

      Navigator nav = null;
      if ( appContext == null ) 
      { 
         Workplace w = Workplace.getWorkplace();
         if (w != null) 
	    nav = w.getNavigator(); 
      }
      else
      {
         appContext.getWindowName();
         nav = CNPClientMgr.getNavigator(appContext); 
      }

      return nav;
   }

   public ContextGroup getContextGroup()
   {
      return contextGroup;
   }

   /**
    * Moves this context from its current group to newGroup and returns the previous group, or null
    * if there was none.
    */
   public ContextGroup setContextGroup(ContextGroup newGroup)
   {
      Object returnValue = null;

      ContextGroup returned = null;
      if ( contextGroup == null )
      {
      }

      returned = contextGroup;
      // Removal from the old group comes first, so passing the current group removes and re-adds
      // this context.
      if (contextGroup != null)
	 contextGroup.removeContext(this);
      if ( newGroup != null )
      {
	 newGroup.addContext(this);
	 contextGroup = newGroup;
      }

      return returned;
   }

   /**
    * Writes current adapter states and request properties into this context's properties, prunes
    * the stored selection criteria, and returns the properties.
    */
   public PBased saveContext()
   {
      Object returnValue = null;

      PBased returned = null;
      saveActiveAdapterList();

      // A request already stored under -2000 is used as is; the live request's properties are
      // copied in only when nothing is stored yet.
      Object mRequest = getProperty("-2000");

      if (( mRequest == null ) && (modelRequest != null ))
      {
	 // save the model request properties
	 // to the Context properties
	 mRequest = modelRequest.getProperties();
	 putProperty("-2000", mRequest);
      }

      // keep only the selectable criteria that carry attribute 6;
      // strip out the others
      if (( mRequest != null ) && ( mRequest instanceof MutablePBased))
      {
         // The pruning edits the stored -2000 value in place, so it also changes what
         // createModelRequest later builds.
         MutablePBased selectionSet = (MutablePBased)((PBased)mRequest).getProperty("-2006");
      
         if ( selectionSet != null )
         {
            if ( selectionSet.propertyCount() > 0 )
            {
               SList removedConstraintNames = null;

               // Names are collected first and removed after the walk, so selectionSet is not
               // changed while its elements are enumerated. Example: {a with attribute 6, b
               // without} keeps only a; {b} empties the set and -2006 is removed.
               Enumeration crit = selectionSet.propertyElements();
	       PropertyElement propertyElement = null;
               while ( crit.hasMoreElements() )
               {
		  propertyElement = (PropertyElement) crit.nextElement();
                  if ( !propertyElement.hasAttribute(6) )
                  {
                     if ( removedConstraintNames == null )
                        removedConstraintNames = new SList();
                     removedConstraintNames.add(propertyElement.getName());
                  }
               }

               if ( removedConstraintNames != null )
               {
                  for ( int i = 0; i < removedConstraintNames.size(); i++ )
                     selectionSet.removeProperty((String)removedConstraintNames.at(i));
	       }
	       // if there are no constraints left, get rid of them altogether
	       if ( selectionSet.propertyCount() == 0 )
		  ((MutablePBased)mRequest).removeProperty("-2006");
	    }
	    // if there arent any constraints, get rid of the set altogether
	    else
	       ((MutablePBased)mRequest).removeProperty("-2006");
	 }
      }

      // The returned object is this context's own property set, now holding -1026 and the pruned
      // -2000.
      returned = (PBased)getProperties();

      return returned;
   }

    public void restoreModel(PBased contextContentInfo,
			     PropertyContextPool contextRefs,
			     int pagingDirection)
    {
	// This form does not persist the rebuilt request to -2000.
	restoreModel(contextContentInfo, contextRefs, pagingDirection, false);
    }

   // revives the model request from a serialized property map
   // and restores the model with it
    public void restoreModel(PBased contextContentInfo,
			     PropertyContextPool contextRefs,
			     int pagingDirection,
			     boolean confirmSize)
   {
      // Rebuilds a request from keys in contextContentInfo, resolves it against contextRefs,
      // stores it and executes it; confirmSize becomes the persist flag of setModelRequest.
      PBasedEvent pbe = null;
      // Any exception, such as a property of an unexpected type, stops the restore where it
      // occurred and is not reported.
      try
      {
	  //revive request
	  String requestResourcePath = (String)contextContentInfo.getProperty("-2001");
	  // Both the resource path and the resource name fall back to -1021 when their own keys are
	  // missing.
	  if ( requestResourcePath == null )
	      requestResourcePath = (String)contextContentInfo.getProperty("-1021");

	  String resourceName = (String)contextContentInfo.getProperty("-2002");
	  if ( resourceName == null )
	      resourceName = (String)contextContentInfo.getProperty("-1021");
      
	  PBasedRequest request = RequestFactory.makeRequest(requestResourcePath,
							     0,
							     resourceName,
							     contextContentInfo.getProperty("-1020"));
	  
	  // add constraint template list to request object
	  Array constraintList = (Array)contextContentInfo.getProperty("-1027");
	  if ( constraintList != null )
	      request.putProperty("-1027", constraintList);

	  // add constraint map to PBasedRequest
	  PropertySet constraintMap = (PropertySet)contextContentInfo.getProperty("-2006");
	  if ( constraintMap != null )
	      request.putProperty("-2006", constraintMap);

	  // set paging size
	  Number pullSize = (Number)contextContentInfo.getProperty("-2508");
	  if ( pullSize != null )
	      request.setPullSize(pullSize.intValue());

	  // resolve workspace-based property references in request object
	  PBasedRequest requestWithResolvedData = resolveModelRequest(request, contextRefs);
	  setModelRequest(requestWithResolvedData, confirmSize);
	  
	  // Executes the request just stored, with the given paging direction.
	  restoreModel(pagingDirection);
      }
      catch (Exception e)
      {
      
      }
   }

           
   /**
    * Resolves and constrains the stored request itself, since both helpers return the object they
    * were given, then executes it; a request with operation -1 is left untouched, and nothing is
    * written to -2000.
    */
   public void restoreModel(PropertyContextPool contextRefs, int pagingDirection)
   {
        Object o = null;

        if ( (modelRequest != null) && (modelRequest.getOperation() != -1))
        {
	     restoreModel(addNavigatorContextConstraints(resolveModelRequest(modelRequest, contextRefs)), pagingDirection);
	}
   }

   public void restoreModel(int pagingDirection, boolean isNextEvent, int startPos, int endPos)
   {
        Object o = null;

        if ( modelRequest != null )
        {
            // The cursor is set on the stored request before it is executed.
            modelRequest.setCursor(true, isNextEvent, startPos, endPos);
	    restoreModel(modelRequest, pagingDirection);
	}
   }


   public void restoreModel(int pagingDirection)
   {
      Object aResult = null;

      if ( contextGroup == null )
      {
      }

      if ( modelRequest != null )
	 restoreModel(modelRequest, pagingDirection);
   }

   // common restore code
   // executes the request to populate this context
   public void restoreModel(PBasedRequest request, int pagingDirection)
   {
      // Executes the request asynchronously unless its operation is -1 or it is an EVENT request
      // that already has a result; the observer delivers the outcome to setModel and the group and
      // clears the busy cursor.
      Object aResult = null;

      if ( request == null )
	 return;

      int operation = request.getOperation();
      if ( operation != -1 )
      {
           // an EVENT request that already has a result needs no execution
           if (( request.getRequestType().equals("EVENT") ) &&
	       ( request.getResult() != null ))
	     return;

            // The callbacks read this context's fields when they run, not values captured when the
            // request started.
            OperationObserver observer 
                = new OperationObserver()
                {
                    public void operationCompleted(Operation operation) 
		    {
                        PBasedEvent pbe = null;

			// need to release observer to avoid memory leak
			if (!((PBasedRequest)operation).getRequestType().equals("EVENT"))
                           operation.removeOperationObserver();
                      
			// set model (to be returned by Context)
			PBasedModel m = 
			    (PBasedModel)((PBasedRequest)operation).getResult();
			// setModel also hands the model to each adapter and asks it to refresh, stopping early
			// if the stored request was canceled.
			setModel(m);

			// signal completion to any model change listeners
			if ( modelChangeDispatcher != null )
			{
			    // The context is the event source.
			    ModelEvent modelEvent = new ModelEvent(Context.this, m);
			    // modelLoaded fires only on completion, not on failure, and only if a change
			    // listener was ever added.
			    modelChangeDispatcher.modelLoaded(modelEvent);
			}
			
			if ( contextGroup != null )
			    contextGroup.operationCompleted(operation);
			
			// clear UI busy
			setUIBusy(false);
		    }
	    
                    public void operationCanceled(Operation operation)
		    {
		       if ( contextGroup != null )
			   contextGroup.operationCanceled(operation);

		       // Counts as one realization vote during a workspace switch, so a canceled load
		       // still advances the group's cycle.
		       voteContextRealized(null);
		    
		       // clear UI busy
		       setUIBusy(false);
		    }
	
		    public void operationFailed(Operation operation)
		    {
			// As on completion, the observer stays registered for EVENT requests and is removed
			// otherwise; cancellation does not remove it.
			if (!((PBasedRequest)operation).getRequestType().equals("EVENT"))
                           operation.removeOperationObserver();
			 
			// set model (to be returned by Context)
			PBasedModel m = 
			    (PBasedModel)((PBasedRequest)operation).getResult();
			// Whatever result the failed request holds, possibly null, still becomes the model.
			setModel(m);
			
			if ( contextGroup != null )
			    contextGroup.operationFailed(operation);
			
			// clear UI busy
			setUIBusy(false);
		    }


		    public void operationStatus(Operation operation)
		    {
		    }       
                };
	    
            try
            {
		// set busy
		setUIBusy(true);
		
		// Busy is set just before this call and cleared by a callback, or at once below if execute
		// throws; the exception itself is dropped.
		request.execute(observer, pagingDirection);
            } 
            catch ( Exception e ) 
            {
		// clear UI busy
		setUIBusy(false);
	    }
      }
   }

   // cancel request for outstanding query
   public void cancelRequest()
   {
      Object aResult = null;

      // A cancel failure is ignored so the vote and reset below still run.
      try
      { 
	 if ( modelRequest != null )
	     modelRequest.cancel();
      }
      catch (OperationException e)
      {

      }
           
      // still waiting for realization votes: vote for the group now
      if ( realizedExpectedVotes > 0 )
      {
         // While a cycle is pending the context votes for its group directly instead of waiting
         // for its adapters; the counts are reset afterwards either way.
         ContextGroup contextGroup = getContextGroup();
         if ( contextGroup != null )
            contextGroup.voteContextGroupRealized(this);
      }

      // restart the contextgroup vote cycle
      setExpectedVotesForRealization(0);
   }

   public void modelRestoreComplete()
   {
   }


   public PBasedModel getModel()
   {
      return model;
   }

   // set model and have all adapters be realized
   public void setModel(PBasedModel model)
   {
      // The stored model changes even when the loop stops early; adapters left unvisited keep
      // their previous model.
      Object aResult = null;

      this.model = model;

      Adapter adapter;
      Enumeration adapters = getAdapters();
      if ( adapters != null )
      {
	 // Stops once the stored request reports it was canceled. Example: a cancel seen after the
	 // first of three adapters leaves the other two untouched.
	 while ( adapters.hasMoreElements() &&
                 (modelRequest == null || !modelRequest.hasRequestBeenCanceled())) 
         {
	    adapter = (Adapter)adapters.nextElement();
	    // Each adapter gets the model first, then votedRefreshAndActivate, in adapterList order.
	    adapter.setModel(model);
	    adapter.votedRefreshAndActivate();
	 }
      }
   }

   public void selectModel(Object changedModel)
   {
      Object result = null;

      Adapter adapter;
      Enumeration adapters = getAdapters();
      if ( adapters != null )
      {
	 while ( adapters.hasMoreElements())
	 {
	    adapter = (Adapter)adapters.nextElement();
	    // Both overloads pass the value and true to selectObject on every adapter.
	    adapter.selectObject(changedModel, true);
	 }
      }
   }

   public void selectModel(PBasedArray changedModel)
   {
      Object result = null;

      Adapter adapter;
      Enumeration adapters = getAdapters();
      if ( adapters != null )
      {
	 while ( adapters.hasMoreElements())
	 {
	    adapter = (Adapter)adapters.nextElement();
	    adapter.selectObject(changedModel, true);
	 }
      }
   }

   public PBasedRequest getModelRequest()
   {
      return modelRequest;
   }

   public void setModelRequest(PBasedRequest modelRequest)
   {
       setModelRequest(modelRequest, true);
   }

   /**
    * Replaces the stored request, cleaning up the old one first, including when the same object is
    * passed back in; a null argument clears the request without persisting.
    */
   public void setModelRequest(PBasedRequest modelRequest, boolean persistModelRequest)
   {
      PBasedEvent pbe = null;

      if ( this.modelRequest != null )
	 this.modelRequest.cleanup();
	 
      this.modelRequest = addNavigatorContextConstraints(modelRequest);

      // Some clients handle persisting the model request themselves
      // so provide a way to deterministically do this.
      if ( persistModelRequest && (this.modelRequest != null) ) 
	 persistModelRequest();
   }


   /**
    * Adds constraints -2002 and -2003 from the navigator's current context request, and -1020 from
    * the navigator's selected model, to the request in place and returns that same object; with no
    * navigator, current context or request it comes back unchanged.
    */
   protected PBasedRequest addNavigatorContextConstraints(PBasedRequest basedRequest)
   {
      PBasedEvent pbe = null;

      Navigator nav = getNavigator();
      if ( nav == null )
         return basedRequest;

      Context gpsContext = nav.getCurrentContext();
      if ( gpsContext == null || basedRequest == null )
         return basedRequest;
   
      PBasedRequest navigatorContextRequest = gpsContext.getModelRequest();
      if ( navigatorContextRequest != null )
      {
         basedRequest.putConstraint("-2002", navigatorContextRequest.getProperty("-2002"));
         basedRequest.putConstraint("-2003", navigatorContextRequest.getProperty("-2003"));
      }
      
      PBasedModel model = nav.getSelectedModel();
      if ( model != null )
         basedRequest.putConstraint("-1020", model.getProperty("-1020"));
      
      return basedRequest;
   }

   public void persistModelRequest()
   {
      // Needs a stored request; the property set written here is what createModelRequest reads
      // back.
      putProperty("-2000", modelRequest.getProperties());
   }

   public String getType()
   {
      return "kfw.Context";
   }

   /**
    * The result is 0 or 1. Example: no stored request and a non-null argument give 1; a stored
    * request with operation -1 gives 0 whatever the argument.
    */
   public int getCountableRequestsCount(PBased request)
   {
      int requestes = 0;

      PBasedRequest modelRequest = getModelRequest();
      Object aResult = null;

      if ( modelRequest == null )
      {
	  // without a model request, a supplied request counts as one
	  if ( request != null )
	      requestes++;
      }
      else if ( modelRequest.getOperation() != -1 )
	 requestes++;

      return requestes;
   }


   public void addAdapterLifecycleListener(AdapterLifecycleListener listener)
   {
      PBasedEvent pbe = null;

      if ( adapterDispatcher == null )
         adapterDispatcher = new AdapterDispatcher();
      adapterDispatcher.addListener(listener);
   }
   public void removeAdapterLifecycleListener(AdapterLifecycleListener listener)
   {
      PBasedEvent pbe = null;

      if ( adapterDispatcher != null )
         adapterDispatcher.removeListener(listener);
   }

   public void addModelSelectListener(ModelSelectListener listener)
   {
      PBasedEvent pbe = null;

      Enumeration adapters;
      Adapter adapter;
      
      // The listener goes only to adapters present now; adapters added later do not receive it.
      adapters = getAdapters();
      if ( adapters != null )
      {
	 while ( adapters.hasMoreElements())
         {
	    adapter = (Adapter)adapters.nextElement();
	    adapter.addModelSelectListener(listener);
         }
      }
   }
   public void removeModelSelectListener(ModelSelectListener listener)
   {
      PBasedEvent pbe = null;

      Enumeration adapters;
      Adapter adapter;

      adapters = getAdapters();
      if ( adapters != null )
      {
	 while ( adapters.hasMoreElements())
         {
	    adapter = (Adapter)adapters.nextElement();
	    adapter.removeModelSelectListener(listener);
         }
      }
   }


   public void addModelChangeListener(ModelChangeListener listener)
   {
      PBasedEvent pbe = null;

      if ( modelChangeDispatcher == null )
         modelChangeDispatcher = new ModelChangeDispatcher();
      modelChangeDispatcher.addListener(listener);
   }
   public void removeModelChangeListener(ModelChangeListener listener)
   {
      PBasedEvent pbe = null;

      if ( modelChangeDispatcher != null )
         modelChangeDispatcher.removeListener(listener);
   }

   public void finalize()
   {
      PBasedEvent pbe = null;

   }

   /**
    * Releases what this context holds: timer and -2021, listeners, the system listener, the
    * request, group membership and the app context binding; adapterList itself is left as it is.
    */
   public void cleanup()
   {
      Object aResult = null;

      stopAutoRefresh();

      if ( adapterDispatcher != null )
      {	adapterDispatcher.removeAllListeners(); 
      adapterDispatcher = null;}

      if ( modelChangeDispatcher != null )
      {	modelChangeDispatcher.removeAllListeners();
      modelChangeDispatcher = null;}

      if ( systemStateListener != null  )
      {
	 SystemStateMgr.getManager();
	 // The field is cleared after removal so a later initialize can register a new listener.
	 SystemStateMgr.removeStateListener(systemStateListener);
	 systemStateListener = null;
      }
 
      if ( modelRequest != null )
      {
	 modelRequest.cleanup();
	 modelRequest = null;
      }

      if ( contextGroup != null )
      { 
         contextGroup.removeContext(this);
	 contextGroup = null;
      }


      // The voted list is dropped only when no cycle is pending; during a cycle it stays for votes
      // still to come.
      if ( (realizedExpectedVotes == 0 ) && (votedRealizedAdapterList != null) )
      { votedRealizedAdapterList.clear(); votedRealizedAdapterList = null;}
      

      if ( appContext != null )
      { 
	 // detachObject is asked to drop the binding; in this class the appContext field changes only
	 // in detachAppContext.
	 appContext.detachObject(this);
      }
      model = null;
   
   }


   /**
    * Matches adapters whose -1021 type equals typeString; a null typeString throws
    * NullPointerException, and a context with no adapter list returns null.
    */
   public Enumeration findAdapters(String typeString)
   {
      Object aResult = null;

      if ( typeString == null )
	 throw new NullPointerException();

      Enumeration adapterEnumeration = null;

      if ( adapterList != null )
      {
	 PropertySet fProps = new PropertySet();
	 fProps.putProperty("-1021", typeString);
	 adapterEnumeration = adapterList.find(fProps);
      }

      return adapterEnumeration;
   }

   /**
    * Returns a default adapter for a type, building it at most once from the -1035 states; any
    * exception in the lookup or build yields null.
    */
   public Adapter findDefaultAdapter(String typeString)
   {
      Object aResult = null;

      if ( typeString == null )
	 throw new IllegalArgumentException();

      Adapter adapter = null ;
      
      try
      {
	  	 PropertySet fProps = new PropertySet();
		 fProps.putProperty("-1021", typeString);
		 
		 // check cached list
		 if ( defaultAdapterList != null )
		     adapter = (Adapter)defaultAdapterList.findFirst(fProps);
		 
		 // if not in cache, create new one
		 if ( adapter == null )
		 {
		     // get list of default adapter states from the context
		     PBasedList adapters = (PBasedList)getProperty("-1035");
		     if ( adapters != null )
		     {
			 MutablePBased adapterState = 
			     (MutablePBased)adapters.findFirst(fProps);
		 
			 if ( adapterState != null )
			 {
			     // After building, the state is removed from -1035, so later calls for this type
			     // find only the cached adapter.
			     adapter = (Adapter)ObjectFactory.make(adapterState);
			     
			     // put default adapter into cache
			     if ( defaultAdapterList == null )
				 defaultAdapterList = new PBasedList();

			     defaultAdapterList.add(adapter);
			     
			     // Context does not need this anymore.
			     adapters.remove(adapterState);

			 }
		     }
		 }
	  }
      catch (Exception e) { }

      return adapter;
   }


   /**
    * Starts refresh only when a typed request exists and a positive interval is stored under
    * -2021; otherwise nothing happens.
    */
   public void startAutoRefresh(Timed timedObject)
   {
      Object aResult = null;

      if ( modelRequest != null  )
      {
	 if ( modelRequest.getRequestType() != null  )
	 {
	    long modelRequestInterval = getModelRequestInterval();
	    if ( modelRequestInterval > 0 )
	       startAutoRefresh(modelRequestInterval, timedObject);
	 }
      }
   }

   public void startAutoRefresh(long modelRequestInterval, Timed timedObject)
   {
      Object aResult = null;

      if ( modelRequest != null )
      {
	 if ( modelRequest.getRequestType() != null  )
	 {
	    // The type check comes first, so an invalid interval is ignored without error when there
	    // is no typed request.
	    if ( modelRequestInterval <= 0 )
	       throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");
	 
	    // An existing timer is reused: only its interval changes and it resumes, and timedObject
	    // is not used.
	    if ( requestTimer > 0 )
	       // reset existing timer
	    {
	       Timer.setTimerInterval(requestTimer, modelRequestInterval);
	       Timer.resumeTimer(requestTimer);
	    }
	    else
	       // create a new timer
	    { 
	       requestTimer = Timer.makeTimer(timedObject,
					      modelRequestInterval, 
					      this);
	       Timer.startTimer(requestTimer);
	    }
	 
	    // Stored for startAutoRefresh(Timed). Example: startAutoRefresh(30000, t), then
	    // stopAutoRefresh, then startAutoRefresh(t) does nothing, since the stop removed -2021.
	    setModelRequestInterval(modelRequestInterval);
	 }
      }
   }

   public void stopAutoRefresh()
   {
      if ( requestTimer > 0  )
      {
         Timer.destroyTimer(requestTimer);

	 requestTimer = 0;
      }

      // drop the stored refresh interval
      removeProperty("-2021");
   }

   public void pauseAutoRefresh()
   {
      if ( requestTimer > 0  )
      {
	 // Only an active timer is suspended; resumeAutoRefresh resumes any existing timer whether or
	 // not it was paused.
	 if (Timer.isTimerActive(requestTimer))
	   Timer.suspendTimer(requestTimer);
      }
   }

   public void resumeAutoRefresh()
   {
      if ( requestTimer > 0  )
	 Timer.resumeTimer(requestTimer);
   }

   public long getModelRequestInterval()
   {
      // A missing value reads as 0, which startAutoRefresh(Timed) treats as no refresh.
      Long mr = (Long)getProperty("-2021");
      if ( mr != null )
	 return mr.longValue();
      else
	 return 0;
   }

   public void setModelRequestInterval(long interval)
   {
      putProperty("-2021", interval);
   }

   // The 2 methods below are overridable
   // for adapters whose names or ids follow special rules
   public String generateNewAdapterName(Adapter adapter)
   {
      Object returnValue = null;

      // Names are read from and tested against the -1022 property.
      return generateNewAdapterNameOrID(adapter, "-1022");
   }
   public Object generateNewAdapterID(Adapter adapter)
   {
      Object returnValue = null;

      // The ID is the current time in milliseconds; unlike names it is not checked against other
      // adapters.
      return new Long(new Date().getTime()); //long
   }

   public void addAdapter(Adapter sender)
   {
      PBasedEvent pbe = null;

      // Null adapters and duplicates by identity are ignored, and app context mismatches below are
      // rejected silently.
      if ( sender == null )
	 return;

      if ( adapterList == null )
	 adapterList = new PBasedList();
   
      // don't want to add the same adapter twice
      if ( adapterList.contains((Object)sender, new IdenticalTo()) )
         return;
   
      // only adapters bound to the same application context as this
      // context are added; null appContext means no window
      // currently bound to the adapter
      CNPAppContext adapterAppContext  = sender.getAppContext();
      // An adapter with no app context is not added, even when this context has none either, so a
      // context with null appContext accepts no adapters.
      if ( adapterAppContext == null )
         return;

      adapterAppContext.getWindowName();
      // Compares object identity, not window names.
      if ( adapterAppContext != appContext )
         return;

      // tell the lifecycle listeners that an adapter was added
      adapterList.add((Object)sender);
      // Listeners hear only about adapters actually added.
      if ( adapterDispatcher != null )
         adapterDispatcher.adapterCreated(new AdapterEvent(this, sender));
   }

   public void removeAdapter(Adapter sender)
   {
      PBasedEvent pbe = null;

      if ( adapterList != null )
      {
	 // The destroyed event fires even if sender was not in the list.
	 adapterList.remove((Object)sender);
	 if ( adapterDispatcher != null )
	    adapterDispatcher.adapterDestroyed(new AdapterEvent(this, sender));

          // Removing the last adapter tears down the whole context through cleanup.
          if ( adapterList.size() == 0 )
	     cleanup();
      }
   }


   protected void saveActiveAdapterList()
   {
      Object aResult = null;

      // Stores a list of each adapter's properties under -1026, or removes -1026 when there are no
      // adapters.
      if (( adapterList != null ) && ( adapterList.size() != 0 ))
      {
	 // save the state of each active adapter into a list and save the list.
	 PBasedList savedAdapters = new PBasedList();
	 Adapter next;
	 PBased currentAdapterProps;
	 Enumeration adapters = adapterList.elements();
	 while ( adapters.hasMoreElements() )
	 {
	    next = (Adapter)adapters.nextElement();
            // make sure the adapter state matches what is shown
	    next.updateStateFromComponent();
	    // Adapters returning null properties are left out of the saved list.
	    currentAdapterProps = next.getProperties();
	    if ( currentAdapterProps != null )
	       savedAdapters.add(currentAdapterProps);
	 }
	 
	 // context stores the list of adapters
	 putProperty("-1026", savedAdapters);
      }
      else
	 removeProperty("-1026");
   }


   // build the adapters from the saved list, initialize them,
   // then place them in the Context's adapter list
   protected void initActiveAdapterList()
   {
      Object aResult = null;

      PBasedList savedAdapters = (PBasedList)getProperty("-1026");
      if ( savedAdapters != null )
      {
	 MutablePBased currentAdapterProperties;
	 Adapter currentAdapter = null;
	 Enumeration savedAdapterEnum = savedAdapters.elements();
	 if ( savedAdapterEnum != null )
	 {
	    while ( savedAdapterEnum.hasMoreElements() )
	    {
	       currentAdapterProperties = (MutablePBased)savedAdapterEnum.nextElement();
	       currentAdapter = null;
	       
	       try
	       {
		  // set the window name into the adapter specific properties
		  if ( appContext != null )
		  {
		     // Each saved state gets this context's window name under -20002 inside its -1029 map,
		     // created if missing, before the adapter is built.
		     String windowName = appContext.getWindowName();
		     MutablePBased adapterSpecificProperties =
			(MutablePBased) currentAdapterProperties.getProperty("-1029");
		  
		     if ( adapterSpecificProperties == null )
		     {
			adapterSpecificProperties = new PropertySet();
			currentAdapterProperties.putProperty("-1029", adapterSpecificProperties);
		     }
		     adapterSpecificProperties.putProperty("-20002", windowName);
		  }
		  
		  // Order matters: the adapter knows its context before addAdapter, and its component is
		  // filled from state before component listeners are registered.
		  currentAdapter = (Adapter)ObjectFactory.make(currentAdapterProperties);
		  currentAdapter.setContext(this);
		  // addAdapter may still reject the adapter silently if its app context differs.
		  addAdapter(currentAdapter); 
		  currentAdapter.updateComponentFromState();
		  currentAdapter.registerComponentListeners();
         
	       }
	       catch (Exception e)
	       {
                  // A failed build counts as a realization vote during a workspace switch, passing
                  // null when the factory itself failed.
                  if (CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext()))
	          voteContextRealized(currentAdapter);
	       }
	    }
	    // The saved list is emptied in place, so -1026 remains as an empty list until
	    // saveActiveAdapterList runs again.
	    savedAdapters.clear();
	 }
      }
   }

   protected PBasedRequest createModelRequest()
      throws InvalidObjException
   {
      // Builds a new request from -2000: an empty string gives a blank PBasedRequest, a property
      // set goes through ObjectFactory, and no value or any failure gives null.
      PBasedEvent pbe = null;
      PBasedRequest requestCopy = null;


      // The Context Model Request is constructed from the
      // most recently persisted request properties.
      try 
      { 
	 Object requestProperties 
	    = getProperty("-2000");

	 // if found one, create PBasedRequest based off it
	 if ( requestProperties != null )
	 {
	    if (( requestProperties instanceof String) &&
	       (((String)requestProperties).length() == 0))
	    {
	       requestCopy = new PBasedRequest();
            }
	    else
	       requestCopy = (PBasedRequest)ObjectFactory.make((MutablePBased)requestProperties); 
	    }
	 }
      
      catch (Exception e) { 
          
      }

      return requestCopy;
   }

   public void setModelObjectAvailability(PBasedModel model,
					  boolean availability,
					  int action)
   {
      // nop in Context
      Object aResult = null;
   }

   public void setModelObjectState(PBasedModel changedModel,
				   MappedEvent changeEvent,
				   int reason1,
				   int reason2,
				   int reason3,
				   int reason4,
				   int reason5)
   {
      // nop in Context
      Object aResult = null;
   }

   public void setModelObjectTopologyChange(PBasedModel changedModel,
					    PBasedModel changedObject,
					    boolean newModel,
					    String oldProperty,
					    String oldPropertyValue,
					    String newPropertyValue)
   {
      // nop in Context
      Object aResult = null;
   }

   public void repaintAdapters()
   {
     Object aResult = null;

     // Runs on the event dispatch thread; each adapter is cast to PresentationAdapter inside run.
     SwingUtilities.invokeLater(
       new Runnable(){
	  public void run(){
	     Enumeration adapters = getAdapters();
	     while ( adapters != null && adapters.hasMoreElements() )
	     {
		PresentationAdapter pa = (PresentationAdapter)adapters.nextElement();
		pa.repaintComponent();
	     }
	  }
       });
   }

   protected void enableAdapterRefresh(boolean enable, int changeRate)
   {
      Object aResult = null;
   }

   public Object getContextLock()
   {
      Object aResult = null;

      PBasedEvent pbe = null;

      // Always null here.
      return null;
   }

   // resolve any workspace property references in request object
   protected PBasedRequest resolveModelRequest(PBasedRequest request, PropertyContextPool contextPropReferences)
   {
      // Replaces substitutable values among the request's top-level properties using the pool,
      // then rebuilds template constraints, and returns the same request object.
      Object aResult = null;

      if ( request != null )
      {
	 Object value;
	 // substitution is done by one thread at a time per pool
	 synchronized(contextPropReferences)
	 {
	    // This context is pushed so evaluation can refer to it, and it is popped at the end of the
	    // block.
	    contextPropReferences.pushContext(new PropertyContextPool.PropertyContext(this));
	    // walk property set of PBasedRequest
	    Enumeration requestProperties = request.getProperties().propertyElements();
	    while ( requestProperties.hasMoreElements() )
	    {
	      
	       PropertyElement e = (PropertyElement)requestProperties.nextElement();
	       value = e.getValue();
            
	       if ( PropertyContextPool.isSubstitutableProperty(value) )
	       {
		  try // a bad reference must not fail the Context, so it is ignored
		  {
		      // A null result keeps the reference text; a failing reference is skipped and the
		      // remaining properties are still resolved.
		      value = contextPropReferences.evaluate((String)value);
		      if ( value != null )
			  e.setValue(value);
	       
		  }
		  catch (Exception e1) { }
		  
	       }
	    }

	    // rebuild the constraints named in the constraint list;
	    // when selectable criteria exist, the listed constraints
	    // are removed first
	    Array constraintTemplateList = (Array) request.getProperty("-1027");
	    if ( constraintTemplateList != null )
	    {
	       PBased selectableCriteria = (PBased) request.getProperty("-2006");
	       // Listed constraints are removed first only when selectable criteria are non-empty;
	       // otherwise resolved ones are added beside any existing ones.
	       if (( selectableCriteria != null ) && ( selectableCriteria.propertyCount() > 0 ))
	       {
		  Enumeration constraintNames = constraintTemplateList.elements();
		  while ( constraintNames.hasMoreElements() )
		     request.removeConstraint((String)constraintNames.nextElement());
	       }

	       PBased resolvedCM = createModelRequestConstraints(constraintTemplateList, contextPropReferences);
	       // Nothing is added when no listed key was found in the pool.
	       if (( resolvedCM != null ) && ( resolvedCM.propertyCount() > 0 ))
		  request.addConstraints(resolvedCM);
	    }
	    
	    contextPropReferences.popContext();
	 }
      }

      return request;
   }

   // look up each property in the constraint list (template)
   // if it is not found in the set of contextPropReferences, ignore it
   protected PBased createModelRequestConstraints(Array constraintList, PropertyContextPool contextPropReferences)
   {
      // Returns a set with one entry per listed key found in the pool, or null when none is found.
      Object aResult = null;

      PropertySet constraintSet = null;


      if (( constraintList != null ) &&
	  ( constraintList.size() > 0 ))
      {
	 String key;
	 Object propRef;

	 for ( Enumeration constraints = constraintList.elements();
	       constraints.hasMoreElements(); )
	 {
	    key = (String) constraints.nextElement();
            if ( ( propRef = contextPropReferences.getProperty(key)) != null )
 	    {
	       // if we find this property in the pool, dereference it
	       if ( PropertyContextPool.isSubstitutableProperty(propRef))
	       {
		  try // a bad reference must not fail the Context, so it is ignored
		  {
		      // If evaluate throws, propRef keeps the raw reference and is still added; if it
		      // returns null the key is skipped. Example: keys [a, b, c] where a has a value, b
		      // evaluates to null and c is absent give {a}.
		      propRef = contextPropReferences.evaluate((String)propRef);
		  }
		  catch (Exception e) { }
	       
	       }

	       if ( propRef != null )
	       {
		  if ( constraintSet == null )
		     constraintSet = new PropertySet();

		  constraintSet.putProperty(key, propRef);
	       }
	    }
	   
	 }
      }

      return constraintSet;
   }


   public boolean requestHasDataForward()
   {
      boolean dataForward = false;

      if ( modelRequest != null )
         dataForward = modelRequest.hasDataForward();

      return dataForward;
   }

   public boolean requestHasDataBackward()
   {
      boolean dataBackward = false;

      if ( modelRequest != null )
         dataBackward = modelRequest.hasDataBackward();

      return dataBackward;
   }

   public int requestTotalPages()
   {
      // -1 means there is no stored request.
      int pages = -1;

      if ( modelRequest != null )
	 pages = modelRequest.getTotalPages();

      return pages;
   }


   // Builds a name (or id) for the adapter that is unique among the
   // adapters of the same type in this context by appending ".<n>"
   protected String generateNewAdapterNameOrID(Adapter adapter, String propName)
   {
      // Builds a name or ID unique among adapters of the same type in this context; the adapter's
      // own property is read but not changed.
      Object returnValue = null;

      String attempt = null;

      String swapol = (String)adapter.getProperty(propName);
      // Without a proposed value the base is the adapter type's resource group text, or the raw
      // -1021 type when the table has no entry.
      if ( swapol == null )
      {
	 AdapterType at = AdapterTypeTable.getAdapterType((String)adapter.getProperty("-1021")); 
	 if ( at != null )
	 {
	    swapol = at.getResourceGroup().getText(); 
	 }
	 else
	 {
	    swapol = (String)adapter.getProperty("-1021");
	 }
      }
      else
      {
	 // strip a numeric suffix from the proposed name
	 int lastDot = swapol.lastIndexOf(".");
	 // Example: "Table.3" becomes "Table", while "Table.x" and "Table" stay as they are.
	 if ( lastDot != -1 )
	 {
	    String last = swapol.substring(lastDot+1, swapol.length());
	    try
	    {
	       // The Integer is built only to test that the suffix parses; a NumberFormatException
	       // leaves the name whole.
	       new Integer(last);
	       attempt = swapol.substring(0, lastDot);
	       swapol = attempt;
	    }
	    catch (Exception e) { }
	 }
      }

      if ( swapol != null )
      {
	 attempt = new String(swapol);
	 
	 // With no adapter list the base is returned unchanged.
	 if ( adapterList != null )
	    {
	       Adapter aAdapter2 = adapter;
	       PropertySet props = new PropertySet();
	       props.putProperty("-1021", adapter.getProperty("-1021"));
	       int ii = 0;
	       // Tries the base, then base.1, base.2 and so on until no adapter of the same type holds
	       // that value. Example: with "Table" and "Table.1" in use the result is "Table.2".
	       while ( aAdapter2 != null )
	       {
		  props.putProperty(propName, attempt);
		  aAdapter2 = (Adapter)adapterList.findFirst(props);
		  if ( aAdapter2 != null )
		  {
		     ii++;
		     attempt = new String(swapol+"."+new Integer(ii));
		  }
	       }
	    }
      }

      return attempt;
   }


   // when the server becomes unavailable, reset the model request
   protected void handleServerAvailability(boolean serverAvailable)
   {
      // Only loss of the server resets the stored request; a return of the server does nothing
      // here.
      if ( !serverAvailable )
	 if ( modelRequest != null )
	   modelRequest.reset();
   }

    void setUIBusy(boolean set)
   {
      setUIBusy(set, true);
   }

   // set the UIBusy cursor
   void setUIBusy(boolean set, boolean allowInterrupt)
   {
      if (( adapterList != null ) &&
	  ( adapterList.size() > 0 ))
      {
         // The busy state is shown on the first adapter's layout component only; with no adapters
         // nothing changes.
         Adapter pa = (Adapter)adapterList.front();
         Component c = (Component)pa.getLayoutComponent();
         UIFeedbackMgr.setBackgroundBusy(c, set, true, allowInterrupt);
      }
   }

   //
   // AppContextBindable
   //
   public boolean bindAppContext(CNPAppContext aContext)
   {
      Object aResult = null;

      // Replaces any previous binding and reports success in every case.
      appContext = aContext;
      String windowName = appContext.getWindowName();
      
      return true;
   }

   public boolean detachAppContext(CNPAppContext aContext)
   {
      Object aResult = null;

      boolean success = true;
      // Only the bound app context can detach; any other yields false and keeps the binding.
      if ( aContext == appContext )
	 appContext = null;
      else
	 success = false;

      return success;
   }

   public boolean updateAppContext(CNPAppContext aContext)
   {
      Object aResult = null;

      // Nothing is updated; true is returned.
      return true;
   }

   public CNPAppContext getAppContext(){Object aResult = null; return appContext;}

 
   /**
    * Registers one SystemStateHandler with SystemStateMgr, filtered so only events whose -15030
    * property equals "-902" reach it.
    */
   private void addSystemListener()
   {
      if ( systemStateListener == null )
      {
	 systemStateListener = new SystemStateHandler();

	 SystemStateMgr.getManager();
	 SystemStateMgr.addStateListener(systemStateListener,
					 new UnaryPredicate()
					 {
					    public boolean execute(Object e)
					    {
					       boolean match = false;

					       String property = 
						  (String)((PBasedEvent)e).getProperty("-15030");
					       if ( ( property != null ) && 
						    ( property.equals("-902")))
						  match =  true;
            
					       return match;
					    }
					 });
      }
   }

   /**
    * Set by bindAppContext; addAdapter compares against it and getNavigator chooses its source by
    * it.
    */
   private transient CNPAppContext appContext;
   private transient int realizedCurrentVotes = 0;
   /**
    * Target count; 0 means no cycle is pending, as cancelRequest and cleanup check.
    */
   private transient int realizedExpectedVotes = 0;
   /**
    * Adapters that voted in the current cycle; while null, no adapter vote counts.
    */
   private transient PBasedList votedRealizedAdapterList = null;
   private transient PBasedModel.Listener systemStateListener;

   /**
    * Only propertyChanged acts: each event starts a new thread that reruns the stored request with
    * paging direction 0.
    */
   private class SystemStateHandler implements PBasedModel.Listener
   {
      public void propertyAdded(PBasedEvent e){}
      public void propertyRemoved(PBasedEvent e){}
      public void propertyChanged(PBasedEvent e)
      {
	 // system state changed: respond on a separate thread
	 final Context context = Context.this;
	 new Thread()
	 {
	    public void run()
	    {
	       context.restoreModel(0);
	    }
	 }.start();
      }
   }
}
