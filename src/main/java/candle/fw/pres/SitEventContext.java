/*
 * Keeps a rolling cache of situation event rows for a context and starts and stops the event feeds
 * that fill it. buildEventList defines one default request description under "-2013".
 * createModelRequest deep-copies that list into eventRequestList and attaches a built request to
 * each entry under "-2010". startEventFeed executes such a request with a SitEventObserver whose
 * SitEventHandler is bound to this context, and the handler calls setModel, which merges new rows
 * into cacheModel. Server availability changes and HotLogAdapter activation start, stop or restore
 * the feeds, sharing the started flag, the observer and the handler fields.
 */
package candle.fw.pres;

import candle.fw.model.EventObserver;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SitEventObserver;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.HotLogAdapter;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

public class SitEventContext extends Context
{
   static Unit unit = null;

   private transient PBasedArray eventRequestList;

   public SitEventContext()
   {
      super();
      // Each constructor stores this class's name under "-1021".
      putProperty("-1021" ,"candle.fw.pres.SitEventContext");
   }

   public SitEventContext(ContextGroup groupDef)
   {
      super(groupDef);
      putProperty("-1021" ,"candle.fw.pres.SitEventContext");
   }

   public SitEventContext(ContextGroup groupDef, Adapter adapDef)
   {
      super(groupDef, adapDef);

      putProperty("-1021", "candle.fw.pres.SitEventContext");
   }

   protected void handleServerAvailability(boolean avail)
   {

      super.handleServerAvailability(avail);

      // On loss of the server the cache is dropped and started is reset, so a later restoreModel
      // call with an empty result is not blocked by the started check.
      if (!avail)
      {
         if (cacheModel != null)
         {
            cacheModel.clear();
            cacheModel = null;
         }

         started = false;

         if (eventRequestList != null)
         {
            // A first pass stops every feed; a second pass then switches off event accumulation on
            // each entry's observer unless the entry has "-2016" set to true.
            Enumeration reqList = eventRequestList.elements();
            PBased obReq;
            PBasedRequest prbreq = null;

            while ( reqList.hasMoreElements() )
            {
               obReq = (PBased)reqList.nextElement();
               stopEventFeed(obReq);
            }


            Enumeration reqList2 = eventRequestList.elements();

            while ( reqList2.hasMoreElements() )
            {
                  obReq = (PBased) reqList2.nextElement();
                  prbreq = (PBasedRequest) obReq.getProperty("-2010");
                  if (prbreq != null)
                  {
                     if (!((Boolean)obReq.getProperty("-2016", new Boolean(false))).booleanValue())
                     {
                         EventObserver obEventObserver = (EventObserver)prbreq.getOperationObserver();
                         if (obEventObserver != null)
                            obEventObserver.accumulateEvents(false);
                     }
                 }
            }            

         }
      }
      else

      {
         // When the server returns, a missing model request is created, with failures ignored. Its
         // result is cleared so the null-result check in restoreModel passes, and mode 0 restores
         // on the calling thread.
         PBasedRequest prbreq = getModelRequest();

         if (prbreq == null)
         {
            try
            {
               prbreq = createModelRequest();

            }
            catch (Exception ex)
            {
            }
         }

         if (prbreq != null)
         {
            prbreq.setResult(null);
            restoreModel(prbreq,0);
         }
      }
   }

   public void setCacheModel(PBasedTable rcm)
   {
      cacheModel = rcm;
   }

   public PBasedTable getCacheModel()
   {
      return cacheModel;
   }

   /**
    * Builds a new table with the same "-1020" and "-1021" properties and columns, filled with the
    * rows of rcm in the same order; a null table gives null.
    */
   private static PBasedTable copyCache(PBasedTable rcm)
   {
      if (rcm == null)
      {
         return null;
      }

      PBasedTable copyTable = new PBasedTable(rcm.getProperty("-1020"), (String)rcm.getProperty("-1021"), rcm.getColumns(), new DList());

      for (int i = 0; i < rcm.getRowCount(); i++)
      {
         copyTable.pushBack(rcm.getRow(i));
      }

      return copyTable;
   }

   public void setModel(PBasedModel rMod)
   {
      if (rMod == null)
      {
         return;
      }

      PBasedTable rcm = (PBasedTable)rMod;
      int nSize = rcm.getRowCount();

      // The first model fills the cache with all its rows in order, without applying maxRows.
      if (cacheModel == null)
      {
         cacheModel = new PBasedTable (rcm.getProperty("-1020"),(String)rcm.getProperty("-1021"), rcm.getColumns(), new DList());

         for (int i = 0; i < nSize; i++)
         {
            cacheModel.pushBack(rcm.getRow(i));
         }
      }
      else
      {
         // Later models push each row to the front and drop the last row whenever the count
         // reaches maxRows, so the cache settles at maxRows - 1 rows. Example with maxRows 50, 49
         // cached rows and an update [A, B]: A goes in front, 50 rows trigger a pop back to 49,
         // then B likewise, leaving B, A and the first 47 older rows.
         for (int i = 0; i < nSize; i++)
         {
            cacheModel.pushFront(rcm.getRow(i));

            if (cacheModel.getRowCount() >= maxRows)
               cacheModel.popBack();
         }
      }

      // The incoming table itself, not the cache, is passed on to Context.
      super.setModel(rMod);
   }


   public void restoreModel(final PBasedRequest prbreq, int aMode)
   {
      // Restore only while no result has been received and the context has not been started yet.
      if (prbreq.getResult() == null && !started)
      {
         // Mode 1 executes the request on a new thread and ignores an OperationException; any
         // other mode restores synchronously through restoreModel(PBasedRequest).
         if (aMode == 1)
         {

            Thread tExecEC = new Thread()
            {
            public void run()
            {
               try
               {
                  prbreq.execute();
               }
               catch (OperationException ex)
               {
               }
            }
            };
            tExecEC.start();
         }
         else
         {
            restoreModel(prbreq);
         }
      }

      else
      {
         // When a result already exists or the context was started, nothing is restored and the UI
         // is only marked not busy.
         setUIBusy(false);
      }
   }

   protected void restoreModel(PBasedRequest prbreq)
   {

      // The event list is built first, so eventRequestList exists before the base restore and the
      // accumulation loop below.
      buildEventList();
      super.restoreModel(prbreq,0);


      if ( eventRequestList != null )
      {
         Enumeration reqList = eventRequestList.elements();
         PBased obReq;
         EventObserver obEventObserver;

         while ( reqList.hasMoreElements() )
         {
            obEventObserver = null;
            obReq = (PBased)reqList.nextElement();

            // The parameter is reused here to hold each entry's own feed request.
            prbreq = (PBasedRequest)obReq.getProperty("-2010");

            if (prbreq != null)
            {
               if (!((Boolean)obReq.getProperty("-2016", new Boolean(false))).booleanValue())
               {
                  obEventObserver = (EventObserver)prbreq.getOperationObserver();

                  if (obEventObserver == null)
                  {
                     continue;
                  }

                  obEventObserver.accumulateEvents(false);
               }

            }

         }
      }

      // Marking started makes later restoreModel(prbreq, aMode) calls skip restoring until the
      // server becomes unavailable.
      started = true;

   }

   protected void buildEventList()
   {
      MutablePBased obProps;

      // eventRequests is null only before the first call, so the default description is built once
      // per instance. It names the request, observer and handler classes that createModelRequest
      // and startEventFeed read later.
      if (eventRequests == null)
      {
         eventRequests = new PBasedArray();

         obProps = new PropertySet();

         obProps.putProperty("-1021", "candle.fw.model.PBasedRequest");
         obProps.putProperty("-1021A", "kfw.PBasedRequest");
         obProps.putProperty("-2001", "EVENT");
         obProps.putProperty("-2002", "ISITSTSH");
         obProps.putProperty("-2003", "");
         obProps.putProperty("-2030", 0);
         obProps.putProperty("-2014", "candle.fw.model.SitEventObserver");
         obProps.putProperty("-2015", "candle.fw.pres.SitEventHandler");

         eventRequests.add(obProps);

         // Stored under "-2013" so createModelRequest finds it; the request is created right away,
         // with failures ignored.
         putProperty("-2013", eventRequests);

         try
         {
            createModelRequest();
         }
         catch (Exception ex)
         {
         }
      }
   }

   public Object cloneDeep() throws CloneNotSupportedException
   {
      SitEventContext copy = null;

      // The copy starts empty, takes over this context's properties and model and gets its own
      // copy of the cache, then starts its own feeds in non-add mode.
      copy = new SitEventContext();

      try
      {
         copy.initialize((MutablePBased)getProperties());

         copy.setModel(getModel());

         // setModel just built a cache from the model rows. This replaces it with a copy of this
         // context's cache, so each context has its own table.
         copy.setCacheModel(copyCache(getCacheModel()));

         if (copy.eventRequestList != null)
         {
            Enumeration reqList = copy.eventRequestList.elements();
            PBased obReq = null;

            while ( reqList.hasMoreElements() )
            {
               obReq = (PBased)reqList.nextElement();
               copy.startEventFeed(obReq, false);

            }}
      }
      catch (Exception ex)
      {
         // Any failure releases what the copy already set up and returns null.
         if (copy != null)
         {

            copy.cleanup();
         }
         copy = null;
      }

      return(copy);
   }

   protected boolean canModelBeRestored()
   {

      // A model can be restored only while no model is set.
      return((getModel() == null));
   }

   public void cleanup()
   {
       PBasedRequest prbreq = null;

       // Each entry's request is cleaned up before the list and handler are dropped; the base
       // cleanup runs last.
       if (eventRequestList != null)
       {
           Enumeration reqList = eventRequestList.elements();
           PBased obReq;

           while ( reqList.hasMoreElements() )
           {
               obReq = (PBased)reqList.nextElement();
               prbreq = (PBasedRequest)obReq.getProperty("-2010");

               if (prbreq != null)
               {
                   prbreq.cleanup();
               }
           }

         eventRequestList.clear();
         eventRequestList = null;

         siteventhandler = null;

      }

      if (cacheModel != null)
      {
        cacheModel.clear();
        cacheModel = null;
      }

      super.cleanup();
   }

   public boolean isAdapterOkForDrop(Adapter objAdapter)
   {
       boolean bOkForDrop = false;

       // Only HotLogAdapter instances may be dropped onto this context.
       if (objAdapter instanceof HotLogAdapter)
       {
           bOkForDrop = true;
       }

       return(bOkForDrop);
   }

   protected PBasedRequest createModelRequest() throws InvalidObjException
   {
      PBasedRequest prbreq = super.createModelRequest();

      eventRequestList = (PBasedArray)getProperty("-2013");

      // A non-empty list is deep-copied, so the requests attached under "-2010" go on this
      // context's own entries and not on the "-2013" property value. An absent or empty list is
      // kept as is.
      if (eventRequestList != null && eventRequestList.size() > 0)
      {
         try
         {
            eventRequestList = (PBasedArray)((PBasedArray)getProperty("-2013")).cloneDeep();
         }
         catch (CloneNotSupportedException ex)
         {
            throw new InvalidObjException(-102, this, "-2013");
         }

         MutablePBased obReq = null;
         try
         {
            Enumeration reqList = eventRequestList.elements();

            while (reqList.hasMoreElements())
            {
               obReq = (MutablePBased)reqList.nextElement();

               // Each entry must hold "-2001", "-2002", "-2003" and a Number under "-2030" for
               // RequestFactory.makeRequest. An unsupported request becomes an InvalidObjException
               // naming that entry; any other exception ends the loop silently and leaves later
               // entries without a request.
               obReq.putProperty("-2010", RequestFactory.makeRequest(
                                                      (String)obReq.getProperty("-2001"),
                                                      ((Number)obReq.getProperty("-2030")).intValue(),
                                                      (String)obReq.getProperty("-2002"),
                                                      obReq.getProperty("-2003")));
            }
         }
         catch (RequestNotSupportedException ex)
         {
            throw new InvalidObjException(obReq);
         }
         catch (Exception ex)
         { }

      }

      return(prbreq);
   }

   public void adapterActivated( final Adapter  adapter)
   {

      // On the event dispatch thread the activation runs on a new thread, so starting feeds does
      // not block the UI; on any other thread it runs inline.
      if (SwingUtilities.isEventDispatchThread())
      {
         Thread restore = new Thread()
         {

         public void run()
         {
            runAdapterActivation(adapter);
         }
      };
      restore.start();
      }
      else
      {
         runAdapterActivation(adapter);
      }

   }

   /**
    * Synchronized, so concurrent activations start feeds one at a time. Feeds start only for a
    * HotLogAdapter, but voteContextRealized is called for every adapter.
    */
   final synchronized void runAdapterActivation( Adapter  adAdapter)
   {

      if (adAdapter instanceof HotLogAdapter && eventRequestList != null)
      {
         Enumeration reqList = eventRequestList.elements();
         PBased obReq = null;

         if ( reqList != null )
         {
            while ( reqList.hasMoreElements() )
            {
               obReq = (PBased)reqList.nextElement();

               startEventFeed(obReq, false);
            }

         }
      }

      voteContextRealized(adAdapter);
   }

   public void adapterDeactivated( Adapter  adAdapter)
   {
      // Only a HotLogAdapter stops the feeds; other adapters leave them running.
      if (adAdapter instanceof HotLogAdapter && eventRequestList != null)
      {
         Enumeration reqList = eventRequestList.elements();
         PBased obReq = null;

         while (reqList.hasMoreElements())
         {
            obReq = (PBased)reqList.nextElement();
            stopEventFeed(obReq);
         }
      }
   }

   protected void startEventFeed(PBased obReq, boolean bAddMode)
   {

      PBasedRequest prbreq = null;
      String sObserverClass;
      MutablePBased obObserverParms;

      // A non-null observer means a feed is already running, so the call does nothing; only one
      // feed per context runs until stopEventFeed or a failed execute clears it.
      if (siteventobserver == null && obReq != null)
      {
         prbreq = (PBasedRequest)obReq.getProperty("-2010");

         if (prbreq != null)
         {
            prbreq.setOperation(0);
            // The entry must name an observer class under "-2014", though the observer built below
            // is always a SitEventObserver.
            sObserverClass = (String)obReq.getProperty("-2014");

            if (sObserverClass != null)
            {
               obObserverParms = new PropertySet();

               obObserverParms.putProperty("-1021", sObserverClass);
               obObserverParms.putProperty("-2016", bAddMode);
               obObserverParms.putProperty("-2010", obReq);
               PBasedRequest modelRequest = getModelRequest();

               if (modelRequest != null)
               {
                  obObserverParms.putProperty("-2000", modelRequest);
               }

               try
               {
                  siteventobserver = new SitEventObserver();

                  // The handler class under "-2015" is created through ObjectFactory and bound to
                  // this context; if that fails, the observer runs without a handler.
                  String handler = (String)obReq.getProperty("-2015");
                  if (handler != null)
                  {
                     try
                     {
                         siteventhandler = (SitEventHandler) ObjectFactory.make(handler);
                         siteventhandler.setContext(this);
                         siteventobserver.setHandler( siteventhandler);
                         siteventobserver.accumulateEvents(bAddMode);
                     }
                     catch(Exception e)
                     {
                     }
                  }


                  try
                  {
                     // An OperationException clears the observer, so a later call can try again.
                     prbreq.execute(siteventobserver, 0);
                  }
                  catch (OperationException ex)
                  {
                     siteventobserver = null;
                  }
               }
               catch (Exception ex)
               { }
            }
         }
      }
   }

   protected void stopEventFeed(PBased obReq)
   {

      PBasedRequest prbreq = null;

      if (obReq != null)
      {
         prbreq = (PBasedRequest)obReq.getProperty("-2010");

         if (prbreq != null)
         {
            // The feed is stopped only when the request has a result or the server is unavailable.
            // The handler is disabled first, so events arriving meanwhile are dropped by
            // processEvent, and the observer is cleared so startEventFeed can start a new feed.
            if (prbreq.getResult() != null || !SystemStateMgr.isServerAvailable())
            {
                  if (siteventhandler != null)
                     siteventhandler.enableEventProcessing(false);
                  // Operation 6 is then executed on the calling thread, and an OperationException
                  // is ignored.
                  prbreq.setOperation(6);
                  siteventobserver = null;

                  try
                  {
                     prbreq.execute();
                  }
                  catch (OperationException ex)
                  {
                  }
            }
         }
      }
   }

   public void setMaxRows(int mr)
   {
      // maxRows is static, so this changes the cache limit for every SitEventContext.
      maxRows = mr;
   }

   public void setEventHandler(SitEventHandler eh)
   {
      // A null handler is ignored, keeping the current one.
      if (eh != null)
      {
         siteventhandler = eh;
      }
   }

   public SitEventHandler getEventHandler()
   {
      if (siteventhandler == null)
      {
      }

      return siteventhandler;
   }


   /**
    * Default request description list; non-null once buildEventList has run.
    */
   private transient PBasedArray eventRequests = null;
   private static int maxRows = 50;


   /**
    * True after restoreModel(PBasedRequest) completes, false again after the server becomes
    * unavailable.
    */
   private transient boolean started = false;
   private transient int eventQueueDepth = 0;

   private transient SitEventHandler siteventhandler = null;
   /**
    * Non-null while a feed started by startEventFeed is running.
    */
   private transient SitEventObserver siteventobserver = null;

   /**
    * Rows merged from every setModel call, newest first after the first fill; unlike the feed
    * fields it is not transient.
    */
   private PBasedTable cacheModel;
}
