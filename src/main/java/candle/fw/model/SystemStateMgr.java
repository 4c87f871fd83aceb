/*
 * Keeps application-wide run state in one property model: nesting busy counters for foreground,
 * background and remote work, Boolean flags for startup, shutdown and workspace switching, a
 * server state code, and a flag toggled on each user change. All state lives as properties on the
 * single SystemStateMgr instance, created when the class loads, and the static methods read and
 * write those properties. The busy setters are meant to be called in true/false pairs, because
 * each true increments a counter and each false decrements it. Listeners register through the
 * static addStateListener overloads and are handed to the underlying property model.
 */
package candle.fw.model;

import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.InvalidOperationException;
import com.objectspace.jgl.UnaryPredicate;

public class SystemStateMgr extends PBasedModel {
   
   //======================  Trace instance  ===========================
   static Unit unit = null;
   //=====================================================================
   
   public final static int SERVER_AVAILABLE=0;
   public final static int SERVER_DEGRADED=1;
   public final static int SERVER_UNAVAILABLE=2;
   public final static int INVALID_LOGIN=3;
   
   /**
    * Indexed by the server state constants, so the index of a state gives its label, e.g.
    * SERVER_DEGRADED (1) maps to "Server Degraded".
    */
   final static String[] SERVER_STATE_STRINGS = {"Server Available", 
                                                  "Server Degraded",
                                                  "Server Unavailable",
                                                  "Login Failed"};   
   
   static {
      // Builds the singleton when the class loads, so the static accessors find a manager; any
      // construction failure is swallowed and leaves manager null, and each accessor that checks
      // for null then throws InvalidOperationException.
      try {
         make();
      }
      catch (Exception exc) {
      }
   }
   
   private static SystemStateMgr manager;
   
   /**
    * Returns the existing instance when there is one; otherwise the private constructor stores
    * itself in manager, which is why the result of new is not kept.
    */
   static public SystemStateMgr make() throws InstantiationException {
      // instantiate the singleton                                 
      if (manager == null) {
         try {
            new SystemStateMgr();
         }
         catch (InstantiationException e) {
            throw e;
         }
      }
      return manager;
   }
   
   static public SystemStateMgr getManager() {
      return manager;
   }
   
   /**
    * All static synchronized methods lock the class object, so reads and updates of the busy
    * counters and flags from different threads run one at a time.
    */
   public static synchronized boolean isForegroundBusy() {
      // Indicates if the foreground thread is doing any 
      // processing.  Note that the calling thread itself
      // may be the foreground thread. 
      
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      return(manager.isBusy("-900"));
   }
   
   /**
    * Returns whether the foreground counter is still at least one after the change, so after
    * nested calls a single false still returns true.
    */
   public static synchronized boolean setForegroundBusy(boolean busy) {     
      // Set the foreground busy state.  This should be called with 'true' before 
      // starting to process an action and then called with false when processing 
      // of the action is complete
      
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      
      return(manager.setBusy(busy, "-900"));
   }
   
   public static synchronized boolean isBackgroundBusy() {
      // Indicates if a background thread is doing any processing.
      // Note that the calling thread itself may be a background thread.
      
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      return(manager.isBusy("-901"));
   }
   
    
   public static synchronized boolean setBackgroundBusy(boolean busy) {      
      // Set the background busy state.  This should be called with 'true' before 
      // starting to process an action and then called with false when processing 
      // of the action is complete
     
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      
      return(manager.setBusy(busy, "-901"));
   }
   
   /**
    * Drops both the foreground and background counters to zero, however many unmatched true calls
    * were made.
    */
   public static synchronized void resetBusyState() {
      // Clears all busy state flags.
      
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      
      resetBusyState("-900");
      resetBusyState("-901");      
      return;
   }
   public static synchronized void resetBusyState(String busyFlagKeyName) {
      // Clears the specified busy state flag.
      
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      
      // Calls setXBusy(false) until it reports not busy; each call lowers the counter by one, and
      // a counter that is missing or already zero returns false at once, so the loop ends.
      if (busyFlagKeyName == "-900") {
         while (setForegroundBusy(false));
      }
      else if (busyFlagKeyName == "-901") {
         while (setBackgroundBusy(false));
      }
      else {
         throw new IllegalArgumentException();
      }
      return;
   }
   
   /**
    * Remote operations use a separate counter with the same nesting rules as foreground and
    * background work.
    */
   public static synchronized boolean isRemoteOperationInProgress() {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      return(manager.isBusy("-910"));
   }
   public static synchronized boolean setRemoteOperationInProgress(boolean busy) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      
      return(manager.setBusy(busy, "-910"));
   }
   
   /**
    * A missing property reads as false; a stored value must be a Boolean or the cast fails.
    */
   public static synchronized boolean isStartupInProgress() {
      boolean rc=false;
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      Object obj = manager.getProperty("-915");
      if (obj != null) {
         rc = ((Boolean) obj).booleanValue();
      }
      return(rc);
   }
   
   public static synchronized void setStartupInProgress(boolean flag) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.putProperty("-915", flag);
   }
   
   public static synchronized boolean isShutdownInProgress() {
      boolean rc=false;
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      Object obj = manager.getProperty("-916");
      if (obj != null) {
         rc = ((Boolean) obj).booleanValue();
      }
      return(rc);
   }
   
   
   public static synchronized void setShutdownInProgress(boolean flag) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.putProperty("-916", flag);
   }


   public static synchronized void fireCurrentUserChanged() {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      // Reads false when the key has never been set and stores the inverse, so the stored value
      // differs after each call: false, true, false and so on.
      boolean b = ((Boolean) manager.getProperty("-918", new Boolean(false))).booleanValue();
      b = !b;
      manager.putProperty("-918", b);
   }
   
   public static synchronized boolean isWorkspaceSwitchInProgress() {
      boolean rc=false;
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      Object obj = manager.getProperty("-917");
      if (obj != null) {
         rc = ((Boolean) obj).booleanValue();
      }
      return(rc);
   }
   
   
   public static synchronized void setWorkspaceSwitchInProgress(boolean flag) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.putProperty("-917", flag);
   }
   
   /**
    * Reading has a side effect: the first call stores SERVER_AVAILABLE, so the property exists
    * from then on.
    */
   public static synchronized int getServerState() {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      Object obj = manager.getProperty("-902");
      if (obj == null) {
         // by default server is available
         obj = new Integer(SERVER_AVAILABLE);
         manager.putProperty("-902", obj);
      }
      return(((Integer) obj).intValue());
   }
   
   /**
    * Returns null until a non-null properties object has been passed to setServerState.
    */
   public static synchronized PBased getServerStateProperties() {
      PBased rc = null;
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      rc = (PBased) manager.getProperty("-2101b");
      return(rc);
   }
   
   public static synchronized void setServerState(int state) {
      setServerState(state, null);
   }
   public static synchronized void setServerState(int state, PBased stateProperties) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      int currentState = getServerState();
      // Properties are stored before the state comparison, so they are replaced even when the
      // state itself does not change.
      if (stateProperties != null) {
         manager.putProperty("-2101b", stateProperties);
      }
      
      int newState = -1;      
      // An unchanged state is written again only for INVALID_LOGIN, so repeated failed logins each
      // store the value. Example: current 0, request 2 stores 2; current 2, request 2 stores
      // nothing.
      if ((currentState != state) || (state == INVALID_LOGIN)) {        
         switch (state) {
            case SERVER_AVAILABLE:
               newState = state;
               break;
            case SERVER_DEGRADED:
            case SERVER_UNAVAILABLE:
               newState = state;
               break;
            case INVALID_LOGIN:
               newState = state;
               break;
         }
         // Values outside the four constants, e.g. 7, match no case, leave newState at -1 and
         // change nothing.
         if (newState != -1) {
            manager.putProperty("-902", new Integer(newState));         
         }
      }
   }
   
   public static synchronized boolean isServerAvailable() {
      return(getServerState() == SERVER_AVAILABLE);
   }
   
   /**
    * True for every state except SERVER_UNAVAILABLE, so degraded and failed-login states still
    * count as connected.
    */
   public static synchronized boolean isServerConnected() {
      return(getServerState() != SERVER_UNAVAILABLE);
   }
   
   /**
    * Stores the object and then its availability, and removes both in reverse order, so neither
    * key is left set when the method returns; the values exist only between the puts and the
    * removals.
    */
   public static synchronized void setObjectIsAvailable(Object obj, boolean available) {
      if (obj == null) {
         throw new IllegalArgumentException("object argument is null");
      }
      manager.putProperty("-2004", obj);
      manager.putProperty("-1034", available);
      
      manager.removeProperty("-1034");
      manager.removeProperty("-2004");
   }
   /**
    * These registration methods are not synchronized; they delegate straight to the model's
    * listener list.
    */
   public static void addStateListener(PBasedModel.Listener l) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.addPBasedListener(l);
   }
   
   public static void addStateListener(PBasedModel.Listener l, Object sourceId) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.addPBasedListener(l, sourceId);
   }
   public static void addStateListener(PBasedModel.Listener l, UnaryPredicate propFilter) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.addPBasedListener(l, propFilter);
   }
   public static void addStateListener(PBasedModel.Listener l, Object sourceId, UnaryPredicate propFilter) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.addPBasedListener(l, sourceId, propFilter);
   }
   
   public static void removeStateListener(PBasedModel.Listener l) {
      if (manager == null) {
         throw new InvalidOperationException("System State manager not yet constructed");
      }
      manager.removePBasedListener(l);
   }
   
   /**
    * Both clone variants refuse copying, so the single instance cannot be duplicated through the
    * model's clone methods.
    */
   public Object cloneShallow() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }
   public Object cloneDeep() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }
   
   
   /**
    * Counts nested busy calls under the given key and returns whether the count is at least one
    * afterward. Trace: none stored, true stores 1 and returns true; true again gives 2 and sets
    * attribute 4; false gives 1, keeps attribute 4 and returns true; false gives 0, removes
    * attribute 4 and returns false.
    */
   private boolean setBusy(boolean busy, String flagKeyName) {
      int count = 0;
      PropertyElement propElem = getPropertyElement(flagKeyName);
      if (propElem != null) {
         count = ((Integer) propElem.getValue()).intValue();
         if (busy) {
            // indicating thread is busy
            ++count;
            if (count > 1) {
               propElem.setAttribute(4);
            }
            else {
               // clear attribute 4 when count goes back to 1
               propElem.removeAttribute(4);
               count = 1;
            }
            putProperty(flagKeyName, count);
         }
         else {
            // A false call on a zero counter stores nothing, so the counter never goes below zero.
            if (count > 0) {
               --count;
               if (count > 0) {
                  // keep attribute 4 while count is greater than 0
                  propElem.setAttribute(4);
               }
               else {
                  propElem.removeAttribute(4);
                  count = 0;
               }
               putProperty(flagKeyName, count);
            }
         }
      }
      else {
         // not yet added
         if (busy) {
            count = 1;
         }
         // A first call with false still creates the property, with value 0, and returns false.
         putProperty(flagKeyName, count);
      }
      return(count >= 1);
   }
   
   /**
    * Treats a missing key or a stored count of zero as not busy.
    */
   private boolean isBusy(String busyFlagKeyName) {
      boolean rc=false;
      Object obj = getProperty(busyFlagKeyName);
      if ((obj != null) && ((Integer) obj).intValue() > 0) {
         rc = true;
      }
      return(rc);
   }
   
   /**
    * A second construction throws, so make() is the only way to obtain the instance.
    */
   private SystemStateMgr() throws InstantiationException {
         // construct the singleton
      if (manager != null) {
         throw new InstantiationException("SystemStateMgr is a singleton and it has already been instantiated once before");
      }
      // The instance is published in manager before it is registered with SingletonManager.
      manager = this;
      SingletonManager.add(manager);
   }

        
}
