package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.StateEvent;
import candle.fw.model.StateEventObserver;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;
import candle.kjr.util.SoundManager;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.UnaryPredicate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A AlertSoundManager creates a channel for each navigator, registering its interest
 * w/ the server for state events for the navigator root node.
 * Further, the AlertSoundManager holds handles to each channel so the channels can be
 * closed when the server goes down and reopened afterwards.
 */
class AlertSoundManager
{
  private static AlertSoundManager singleton = null;
  private static NavigatorAvailabilityListener navigatorAvailabilityListener;
  private static SystemStateHandler systemStateListener;

  /**
   * Contains all NavigatorChannels for Active/Pending Channels (i.e., those associated with an active root node)
   */
  private static Array navigatorChannels = null;

  private static int PLAY_SOUND_INTERVAL = -1;
  private static int SOUND_DEFAULT_INTERVAL = 10;

  static Unit unit = null;
  static final long serialVersionUID = 0x00040000L;

  /**
   * Returns the existing instance when there is one; only the first call constructs, and the
   * constructor refuses a second instance.
   */
  public static AlertSoundManager make() throws InstantiationException
  {
    if (singleton == null)
    {
      try
      {
        singleton = new AlertSoundManager();
      }
      catch (InstantiationException ie)
      {
        throw ie;
      }
    }

    return singleton;
  }

  /**
   * The singleton is assigned before registration with SingletonManager. If no SystemStateMgr
   * exists yet, sound support is skipped and navigatorChannels stays null.
   */
  private AlertSoundManager() throws InstantiationException
  {
    if (singleton != null)
    {
      throw new InstantiationException("AlertSoundManager already instantiated");
    }

    singleton = this;

    SingletonManager.add(singleton);

    if (SystemStateMgr.getManager() != null)
    {
      initializeSoundSupport();
    }
  }

  private void initializeSoundSupport()
  {
     tryToInitManagersResourceBaseURL();

    // The channel list must exist before the listeners are added, because their callbacks add
    // channels to it and handleServerAvailability walks it.
    navigatorChannels = new Array();

    // add listeners for navigator objects and system element properties
    addNavigatorAvailabilityListener();
    addSystemStateListener();

    // configure the SoundManager only if its singleton manager exists.
	if (SoundManager.getManager() != null) {

	  // mute sound according to the workplace property
	  SoundManager.setMuteSound(((Boolean)Workplace.getWorkplace().getProperty("-19004", new Boolean(false))).booleanValue());

      setPlaySoundInterval();
    }
  }

  /**
   * The interval is read once; -1 means not yet read. A missing, negative or unparsable property
   * gives 10, while "30" gives 30 and "0" is kept as 0. Later calls reuse the cached value and
   * only push it to SoundManager again.
   */
  private static void setPlaySoundInterval()
  {
    /*
    ** Get sound interval from CNP properties.
    */
    if (PLAY_SOUND_INTERVAL == -1)
    {
      String interval = null;

      if ((interval = CNPGlobalAppContext.getProperty("cnp.playsound.interval")) != null)
      {
        try
        {
          int i_interval = new Integer(interval).intValue();

          if (i_interval >= 0)
          {
            PLAY_SOUND_INTERVAL = i_interval;
          }
          else
          {
            PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
          }
        }
        catch (NumberFormatException e)
        {
          PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
        }
      }
      else
      {
        PLAY_SOUND_INTERVAL = SOUND_DEFAULT_INTERVAL;
      }
    }

    SoundManager.setSoundInterval(PLAY_SOUND_INTERVAL);
  }

  /**
   * Failures are swallowed here, leaving SoundManager's base URL unchanged. A base ending in "/"
   * yields base + "candle/fw/resources/sounds/ ".
   */
  public static void tryToInitManagersResourceBaseURL()
  {
    URL resourceBaseUrl = null;

    try
    {
      resourceBaseUrl = CNPClientMgr.getResourceBaseURL();
    } catch( MalformedURLException mfue )
    {
    }

    if( resourceBaseUrl != null )
    {
      // sounds directory below the resource base, with a trailing space as "tail"
      String sResourceBaseUrl = resourceBaseUrl.toString() + "candle/fw/resources/sounds" + "/ ";
      try
      {
        SoundManager.setResourceBaseURL(sResourceBaseUrl);
      }catch( Exception e ){
      }
    }
  }


  public static AlertSoundManager getManager()
  {
    return singleton;
  }

  /*
  ** Releases the singleton, its navigator listener and its navigator channels.
  */
  public static void shutDownAlertSoundManager()
  {
    if( singleton != null )
      singleton.cleanup();
  }

  /**
   * Clearing singleton lets make() build a new instance. Each channel is closed before the list
   * is emptied.
   */
  private void cleanup()
  {
    singleton = null;

    removeNavigatorAvailabilityListener();

    navigatorAvailabilityListener = null;

    if( navigatorChannels != null )
    {
      handleServerAvailability(false);
      navigatorChannels.clear();
    }

    singleton = null;
  }

  private void addNavigatorAvailabilityListener()
  {
    if( navigatorAvailabilityListener == null )
    {
      navigatorAvailabilityListener = new NavigatorAvailabilityListener();

      // Accepts only events whose type is "-1034", and only while the state manager holds a
      // Navigator under "-2004"; instanceof already rules out null.
      UnaryPredicate pred = new UnaryPredicate() {

        public boolean execute(Object o)
        {
          boolean found = false;

          String type = (String)((PBasedEvent)o).getProperty("-15030");
          if( type != null && type.equals( "-1034" ) )
          {
            Object navigatorProperty = SystemStateMgr.getManager().getProperty("-2004");
            if( navigatorProperty != null && navigatorProperty instanceof Navigator )
            {
              found = true;
            }
          }

          return found;
        } };

      SystemStateMgr.getManager();
      SystemStateMgr.addStateListener(navigatorAvailabilityListener, pred);
    }
  }

  private void removeNavigatorAvailabilityListener()
  {
    // only the reference is dropped; the state listener itself stays registered.
    if( navigatorAvailabilityListener != null )
      navigatorAvailabilityListener = null;
  }

  private void addSystemStateListener()
  {
    if( systemStateListener == null )
    {
      systemStateListener = new SystemStateHandler();

      SystemStateMgr.getManager();
      // Accepts only events whose type is "-902".
      SystemStateMgr.addStateListener(systemStateListener, new UnaryPredicate() {

        public boolean execute(Object o)
        {
          String type = (String)((PBasedEvent)o).getProperty("-15030");
          if( type != null && type.equals( "-902" ) )
          {
            return true;
          }
          return false;
        } });
    }
  }

  private class NavigatorAvailabilityListener implements PBasedModel.Listener
  {
     public void propertyAdded(PBasedEvent ev)
     {
      if( ev != null )
      {
        // The navigator comes from the state manager, not from the event. The event must carry a
        // Boolean under "-15040", since it is unboxed without a null check.
        Navigator navigator = (Navigator)SystemStateMgr.getManager().getProperty("-2004");
        Boolean b_available = (Boolean)ev.getProperty("-15040");

        if( b_available.booleanValue() && navigator != null )
        {
          try
          {
            // Opens a channel if the navigator is not already listening for events
            //    for the specified root node.
            NavigatorChannel navChannel = new NavigatorChannel(navigator);
          }
          catch( Exception e )
          {
          }
        }
      }
    }

   public void propertyRemoved(PBasedEvent ev)
   {
   }

  public void propertyChanged(PBasedEvent ev)
  {

  }

  };

  class SystemStateHandler implements PBasedModel.Listener
  {
    private SystemStateHandler()
    {
    }

    public void propertyAdded(PBasedEvent ev)
    {

    }

    public void propertyRemoved(PBasedEvent ev)
      {

    }

    /**
     * Closes every channel when the server goes away and reopens them when it is available again.
     * It runs on a new thread, so this callback returns without waiting on server requests. The
     * threads run one at a time, each reading the state once it runs, so that the last one acts
     * on the latest state, however the threads are scheduled.
     */
    public void propertyChanged(PBasedEvent ev)
    {
        // handled on a separate thread
        Thread thread = new Thread()
        {
            public void run()
            { 
                synchronized (SystemStateHandler.this)
                {
                    handleServerAvailability(SystemStateMgr.isServerAvailable());
                }
            }
        };
        thread.start();
    }
  }

  /**
   * false closes each channel; true re-executes each channel's existing request. Requires
   * initializeSoundSupport to have run, or navigatorChannels is null.
   */
  final void handleServerAvailability(boolean isServerUp)
  {
    synchronized (navigatorChannels)
    {
      Enumeration channels = navigatorChannels.elements();

      if (channels != null)
      {
        while (channels.hasMoreElements())
        {
          Object o = channels.nextElement();
          if( o instanceof NavigatorChannel )
          {
            if( isServerUp == false )
              ((NavigatorChannel)o).closeStateEventChannel();
            else
              ((NavigatorChannel)o).openStateEventChannel(true);

          }
        }
      }
    }
  }

  private class NavigatorChannel
  {
    private Navigator navigator = null;
    private SGraphContext navContext = null;
    private PBasedRequest eventRequest = null;
    private StateEventObserver stateEventObserver = null;
    String navigatorId = null;
    String navigatorRootId = null;
    String channelId = null;

    /**
     * Opens the channel at once. If the navigator has no context or model, nothing is opened and
     * the channel is never stored.
     */
    public NavigatorChannel(Navigator navigator) throws FailedOperationException
    {
      this.navigator = navigator;
      initialize();
    }

    /**
     * Closes before removing from the list; a second call does nothing because navigator is then
     * null.
     */
    void cleanup()
    {
      if( navigator != null )
      {
        closeStateEventChannel();

        navigatorChannels.remove(this);

        navigator = null;
        navContext = null;
        if (eventRequest != null)
            eventRequest.cleanup();
        if (stateEventObserver != null)
            stateEventObserver.cleanup();
      }
    }

    private void initialize() throws FailedOperationException
    {
      if( navigator != null )
      {
        navContext = (SGraphContext)navigator.getCurrentContext();
        if (navContext != null)
        {
          PBasedTree model = (PBasedTree)navContext.getModel();
          if( model != null )
          {
            navigatorRootId = (String)((PBased)model.getRootNode()).getProperty("-1020");
            navigatorId = (String)navContext.getProperty("-1020");

            // Attempting to establish State Event Channel now.
            openStateEventChannel(false);
          }
        }
      }
    }

    /**
     * With reopen false this resolves the id, skips duplicates, builds the request and observer,
     * and stores the channel. With reopen true it reuses the request built earlier, so a first
     * call with false must have succeeded.
     */
    public void openStateEventChannel(boolean reopen) throws FailedOperationException
    {
      if (!reopen)
      {
        /*
        ** Get state event channel id and, if it's valid, use
        ** it to open the event channel.
        */
        channelId = SGraphContext.getEventChannelId(navigatorId, navigatorRootId,
                                                    "STATEFUL",
                                                    "STATEEVENT");

        if (channelId == null)
        {
          // A null id becomes "", so the equals() match below works and no channel-id constraint
          // is added.
          channelId = "";
        }

        // Iterate through the active channels and see if a channel
        // for this workspace/root/channelid already exists.  If so, do nothing.
        if( navigatorChannels.size() > 0 )
        {
          boolean foundIt = false;

          for( int idx=0; idx<navigatorChannels.size(); idx++ )
          {
            Object o = navigatorChannels.at(idx);

            if( o instanceof NavigatorChannel )
            {
              NavigatorChannel navChannel = (NavigatorChannel)o;

              if( navigatorId.equals( navChannel.navigatorId ) &&
                  navigatorRootId.equals( navChannel.navigatorRootId ) &&
                  channelId.equals( navChannel.channelId) )
              {
                foundIt = true;
                break;
              }
            }
          }

          if( foundIt ) // the channel exists; quit
          {
            // A duplicate returns before any request is built, so this instance is neither stored
            // nor executed.
            return;
          }
        }

        try
        {
          // create the request and add the channel id constraint.
          eventRequest = RequestFactory.makeRequest("EVENT",
                                                    5,
                                                    "STATEEVENT",
                                                    "");
          if (channelId.length() > 0)
          {
            eventRequest.putConstraint("-2040",
                                       channelId);
          }

          /*
          ** Build the local observer to handle/process the events
          */
          stateEventObserver = new StateEventObserver(new SoundStateEventHandler(), false);
        }
        catch (RequestNotSupportedException rnse)
        {
            throw new FailedOperationException();
        }

        /*
        ** Finally, store the channel instance for future access
        */
        synchronized (navigatorChannels)
        {
          navigatorChannels.add(this);
        }
      }
      else
      {
        // Closing switches the operation to 6, so reopening restores 5, the operation the request
        // was built with.
        eventRequest.setOperation(5);
      }

      try
      {
        eventRequest.execute(stateEventObserver, 1);
      }
      catch( OperationException opex )
      {
          throw new FailedOperationException();
      }
    }

    public void closeStateEventChannel()
    {
      eventRequest.setOperation(6);
      try
      {
        // Errors are ignored, so closing a channel that is already closed does not throw.
        eventRequest.execute();
      }
      catch (Exception e) {}
    }

  }


  private class SoundStateEventHandler implements EventHandler
  {
      public SoundStateEventHandler()
      {
      }

      /**
       * Acts only when unmuted, and only on StateEvents with objectSeqno 0. The flag comes from
       * extra index 0 and the sound name from index 9.
       */
      public void processEvent(AbstractEvent event) 
      {
        if(!SoundManager.getMuteSound() && event instanceof StateEvent)
        {
            StateEvent se = (StateEvent)event;
            if (se.objectSeqno == 0)
            {
                MappedEvent mapped = se.eventInfo;
                if (mapped != null && mapped.extra != null)
                {
                   String flag = (String)mapped.extra.at(0);

                   if (flag != null && flag.length() > 0)
                   {
                     String soundName = null;

                     // When FlagValue is found to be 'Y','X','E', or 'F'
                     //   on AddObject state event, we will want to start sound.
                     // Otherwise, cancel sound if currently registered for this
                     //   objectId...
                     if ((se.operation == 1) &&
                         ((flag.compareToIgnoreCase("Y") == 0) ||
                          (flag.compareToIgnoreCase("X") == 0) ||
                          (flag.compareToIgnoreCase("E") == 0) ||
                          (flag.compareToIgnoreCase("F") == 0)))
                     {
                         // Determine the sound to play (if it exists)...
                         soundName = (String)mapped.extra.at(9);
                         // and, if it does exist, play the sound
                         if (soundName != null && soundName.length() > 0)
                         {
                           SoundManager.playSound(soundName, false, se.objectId);
                         }
                     }
                     else
                     {
                         // soundName is always null on this path, so the cancel is keyed by
                         // objectId alone.
                         SoundManager.cancelSound(soundName, se.objectId);
                     }
                   }
                }
            }
        }
      }

      public void setContext(Object context) { }

      public void eventQueueUpdated(int size){ }

  }

  public static class SoundStateEventObserver extends StateEventObserver
  {
    private final AlertSoundManager owner;

    public SoundStateEventObserver(AlertSoundManager o)
    {
      super();
      this.owner = o;
    }

    public SoundStateEventObserver(AlertSoundManager o, EventHandler eventHandler) 
    { 
      this(o,eventHandler,true); 
    }

    public SoundStateEventObserver(AlertSoundManager o, EventHandler eventHandler, boolean buffer) 
    {
      // The two-argument constructor passes buffer true.
      super(eventHandler, buffer);
      this.owner = o;
    }
    
    /**
     * Accepts only tables whose "-1025" property is a MappedEvent of type "STATEEVENT".
     */
    public boolean willProcess(PBasedTable table) 
    {
      boolean result = false;

      MappedEvent evt = (MappedEvent) table.getProperty("-1025");

      if( evt != null && evt.type.equals( "STATEEVENT") )
        result = true;

      return result;
    }

    public void dispatchEvents(PBasedTable table) 
    {
        super.dispatchEvents(table);
    }

    private void forwardEvent(StateEvent event) 
    {
      try { 
        // Exceptions from the handler are swallowed so one bad event does not stop forwarding.
        eventHandler.processEvent(event); 
      } catch (Exception e) 
      {
      }
    }

  }



}
