package candle.fw.util;

import candle.kjr.JR_AppContext;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * 	The CNP AppContext Manager (CNPAppContextMgr) is used to manage the CNP AppContext
 * 	objects to be shared across multiple CNP applet objects running within a single execution
 * 	environment (single virtual machine).  Note that the CNP AppContext Manager runs within
 * 	the JVM of the client, i.e. it runs within the Web browser of the Web client machine.
 *
 *	The CNP AppContext Manager is designed to provide support to allow CNP applets to
 *	be shared across multiple browser windows (HTML pages) from within the same Web 
 *	browser within a single JVM.
 *
 * 	The CNP AppContext Manager is implemented as a singleton.  The <code>make()</code>
 * 	method is used to initialize the CNP AppContext Manager.
 *
 * 	@see 		CNPGlobalAppContext
 * 	@see 		CNPAppContext
 */

public class CNPAppContextMgr{

	static Unit unit                          = null;
	public  static final String CNP_UNNAMED   = "CNP_UNNAMED";
	private static CNPAppContextMgr cnpAppContextMgr = null;
	
/**
 * Static factory method that creates and initializes a CNPAppContextMgr object.
 * Only the first call creates the manager; later calls return the existing one.
 *
 * @param	applet			Applet object
 * @param	browserClient	boolean indicating whether this CNPApp is running within a Browser (true) or not
 * @param	args			arguments passed on to the global application context
 */
	public static CNPAppContextMgr make(Applet applet, boolean browserClient, String[] args) {
		// Only the first call's applet, browserClient and args take effect.
		if(cnpAppContextMgr == null) {
			cnpAppContextMgr = new CNPAppContextMgr(applet, browserClient);

			// Instantiate global application context
			CNPAppContextMgr.globalAppContext = CNPGlobalAppContext.make(browserClient, args);	
			SingletonManager.add(cnpAppContextMgr);	
			// initialize() must run after the constructor and CNPGlobalAppContext.make(). Its
			// property lookups need browserClient set, and in a browser they read applet
			// parameters through firstApplet when no safe applet exists.
			cnpAppContextMgr.initialize(applet, browserClient);		
		}
		return cnpAppContextMgr;
	}


/**
 * Constructs a CNPAppContextMgr object.
 *
 * @param	applet			Applet object
 * @param	browserClient	boolean indicating whether this CNPApp is running within a Browser (true) or not
 * 
 */
	private CNPAppContextMgr(Applet applet, boolean browserClient) {
		kjrAppContext = null;

    	// remember the first applet
    	CNPAppContextMgr.firstApplet = applet;

		// Create the appContexts Vector of managed CNP AppContexts
		appContexts = new Vector();
		appContexts.setSize(0);

		// add JR_AppContext object as a singleton
		CNPAppContextMgr.jrAppContext = new JR_AppContext();
		SingletonManager.add(jrAppContext);

		// Initialize the JR_AppContext
		if(browserClient)
			JR_AppContext.setApplet(applet);
		else
			JR_AppContext.setApplet(null);
		return;
	}
	
/**
 * There are a few variables that must be initialized after the CNPAppContextMgr has been
 * constructed.
 *
 * @param	applet			Applet object
 * 
 */
	private void initialize(Applet applet, boolean browserClient) {
		int initialDelay  = jsInitialDelay;
		int retryDelay    = jsRetryDelay;
		int postDelay     = jsPostDelay;
		int totalAttempts = jsTotalAttempts;

		String sInitDelay  = CNPGlobalAppContext.getProperty("cnp.jsobject.initdelay");
		String sRetryDelay = CNPGlobalAppContext.getProperty("cnp.jsobject.retrydelay");
		String sPostDelay  = CNPGlobalAppContext.getProperty("cnp.jsobject.postdelay");
		String sAttempts   = CNPGlobalAppContext.getProperty("cnp.jsobject.attempts");

		// A non-numeric value makes Integer.parseInt throw NumberFormatException out of make().
		// Negative delays are clamped to 0.
		if(sInitDelay != null && sInitDelay.length() > 0) {
			int val = Integer.parseInt(sInitDelay);
			if(val < 0) val = 0;
			initialDelay = val;				// initial delay before first attempt to access JSObject pointer
		}
		if(sRetryDelay != null && sRetryDelay.length() > 0) {
			int val = Integer.parseInt(sRetryDelay);
			if(val < 0) val = 0;
			retryDelay = val;				// wait time between JSObject initialization attempts
		}
		if(sPostDelay != null && sPostDelay.length() > 0) {
			int val = Integer.parseInt(sPostDelay);
			if(val < 0) val = 0;
			postDelay = val;				// wait time before JSObject.call()
		}
		if(sAttempts != null && sAttempts.length() > 0) {
			int val = Integer.parseInt(sAttempts);
			// At least one attempt is always made, so "0" becomes 1.
			if(val < 1) val = 1;
			totalAttempts = val;
		}

		jsInitialDelay  = initialDelay;
		jsRetryDelay    = retryDelay;
		jsPostDelay     = postDelay;
		jsTotalAttempts = totalAttempts;
	}
	
	
/**
 * The bindCNPAppContext() method will determine whether a CNP AppContext should
 * be created or whether an already existing CNP Appcontext should be binded to
 * the newly started CNP Applet.  Note that even though legacy, desktop applications
 * calls this method, it still would check to see whether there is already an existing
 * CNP AppContext available to bind to.
 * 
 * @param applet	The new CNP Applet that is being started in the HTML page or desktop
 * @param appletID  The numeric identifier assigned to the CNP Applet
 */	 
	public static CNPAppContext bindCNPAppContext(Applet applet, int appletID) 
																throws InstantiationException {
		CNPAppContext cnpAppContext = null;
		JSObject jsWindow 			= null;

		if(CNPGlobalAppContext.isBrowserClient()) {
		
			// Get Java Script Window object pointer
			jsWindow = getJavaScriptWindow(applet);
			if(jsWindow==null) {
				if (CNPGlobalAppContext.systemOutEnabled())
		  			System.out.println("JavaScript failure " + appletID);
				throw new InstantiationException();
			}

			String name = getCNPWindowName(jsWindow);
			// Only a legal name is looked up. A matching context is rebound to the new applet, so
			// one context can serve the next applet loaded into the same window.
			if(isCNPWindowName(name)) {
				if (CNPGlobalAppContext.systemOutEnabled()) 
					System.out.println("Found CNPWindowName " + name + " " + appletID);
				cnpAppContext = findAppContext(name);
				if(cnpAppContext != null) {
					cnpAppContext.bindCNPApplet(applet, appletID, jsWindow);
				}
			} else {
				if (CNPGlobalAppContext.systemOutEnabled()) {
					if(name != null)
						System.out.println("*** Found bad CNPWindowName " + name + " " + appletID);
					else {
						// Applet 1 is the first applet and has no name yet, so its null name is
						// not reported.
						if(appletID != 1)
				  			System.out.println("*** Found null CNPWindowName  " + appletID);
					}
				}
			}
		}

		// This is reached on desktop, for an illegal name, or when no context carries the name.
		// The new context then joins appContexts.
		if(cnpAppContext == null) {
			try {
				cnpAppContext = CNPAppContext.make(applet, appletID, jsWindow);	// create new AppContext and bind CNPApplet
				if (CNPGlobalAppContext.systemOutEnabled()) 
					System.out.println("New CNPWindowName made: " + cnpAppContext.getWindowName());
			} catch (InstantiationException e) {
				throw e;
			}
			appContexts.addElement(cnpAppContext);
		} 

		// For browser clients the bound context becomes the current one; desktop clients keep no
		// current context.
		if(CNPGlobalAppContext.isBrowserClient()) {
			JR_AppContext.setApplet(applet);
			kjrAppContext = cnpAppContext;
		} else {
			JR_AppContext.setApplet(null);				// desktop only
			kjrAppContext = null;
		}

		return cnpAppContext;
	}
	
	
/**
*		detachCNPAppContext(cnpAppContext).  Detach the current CNP applet of the 
*		specified CNPAppContext object from any graphic functionality.
*		Return the new safe CNPAppContext object after detaching the applet.
*/                
	public static CNPAppContext detachCNPAppContext(CNPAppContext cnpAppContext) {		
		Applet dAppLet;
		int appletID;

		if(cnpAppContext==null) {
			return null;
		}
		dAppLet  = cnpAppContext.getApplet();

		appletID = cnpAppContext.getAppletID();

		cnpAppContext.detachCNPApplet();

		// Clearing firstApplet keeps CNPGlobalAppContext.getAppletParameter() from falling back to
		// a detached applet.
		if(dAppLet==firstApplet)
			firstApplet = null;

		// Attempt to set kjrAppContext to safe one...
		CNPAppContext safeCNPAppContext = getSafeAppContext();

		if(CNPGlobalAppContext.isBrowserClient()) {
			if(safeCNPAppContext==null) {
				// If there is no safe window, check to see if any still available...
				cnpAppContext = getBestAvailableAppContext();
				if(cnpAppContext != null) {
					Applet applet   = cnpAppContext.getApplet();
					String cnpWinNm = cnpAppContext.getWindowName();

					// There are appContexts available, but none of the windows are active (safe??)
				}
			} else {
				// Set kjrAppContext to safe appletContext 
				Applet applet   = safeCNPAppContext.getApplet();
				String cnpWinNm = safeCNPAppContext.getWindowName();
				// kjrAppContext changes only when a safe context with an applet exists; otherwise
				// it keeps its previous value. The return value can be null even while other
				// contexts remain.
				if(applet != null) {
					kjrAppContext = safeCNPAppContext;
					JR_AppContext.setApplet(applet);
				}
			}
		}

		return safeCNPAppContext;
	}	

/**
*		detachCNPAppContext(applet).  Detach the specified applet of the 
*		CNPAppContext object from any graphic functionality.
*/                
	public static boolean detachCNPAppContext(Applet applet) {	
		CNPAppContext cnpAppContext = findAppContext(applet);
		detachCNPAppContext(cnpAppContext);
		return true;
	}	

/**
* 		destroyCNPAppContext(CNPAppContext).
*		Destroy the specified CNPAppContext.  Returns true when no
*		CNPAppContext is left afterwards.
*/
	public static boolean destroyCNPAppContext(CNPAppContext cnpAppContext) {

		boolean terminateAll;
		Applet dAppLet;
	

		if(cnpAppContext==null) {
			return false;
		}

		dAppLet = cnpAppContext.getApplet();
		
		cnpAppContext.detachObjects();
		detachCNPAppContext(cnpAppContext);

		appContexts.removeElement(cnpAppContext);
		
		// true tells the caller that the last context is gone.
		if(appContexts.isEmpty())
			terminateAll = true;
		else
			terminateAll	= false;

		if(CNPGlobalAppContext.isBrowserClient()) {
			// Resetting the window name to CNP_UNNAMED makes isCNPWindowName() reject it. The next
			// applet in that window then gets a new context instead of this destroyed one.
			if(dAppLet!=null && !cnpAppContext.isWindowTerminated()) {
				// Dont clear if the window is already terminated
				setCNPWindowName(dAppLet, CNPAppContextMgr.CNP_UNNAMED);
			}
		}
	
		// cleanup() runs last because the steps above still read this context's applet and window
		// state.
		cnpAppContext.cleanup();				// Delete all local data objects

		return terminateAll;
	}
	
	
/**
*       destroyCNPAppContexts().
*		Destroy All CNPAppContexts.
*/	
	public static void destroyCNPAppContexts() {

		CNPAppContext cnpAppContext;
		Enumeration e;
		Applet dAppLet;

		if(!appContexts.isEmpty()) {
			// dealloc the objeccts pointing to this window
			Vector tmpAPPcnx = appContexts;
			for (e = tmpAPPcnx.elements() ; e.hasMoreElements() ;) {
				cnpAppContext = (CNPAppContext)e.nextElement();
				dAppLet = cnpAppContext.getApplet();
				cnpAppContext.detachObjects();
    			detachCNPAppContext(cnpAppContext);
				if(CNPGlobalAppContext.isBrowserClient()) {
					if(dAppLet != null && !cnpAppContext.isWindowTerminated()) {
						// Dont clear if the window is already terminated
						setCNPWindowName(dAppLet, CNPAppContextMgr.CNP_UNNAMED);
					}
				}
				cnpAppContext.cleanup();				
			}
	
			appContexts.removeAllElements();	// After this point,  all data objects are invalid
		}
		// From here on appContexts is null. getSafeAppContext(), findAppContext(Applet) and
		// getAppContexts() check for that; the other finders, getBestAvailableAppContext() and
		// getAppContextCount() need the list to exist.
		appContexts = null;
	}

/**
*       getSafeAppContext().
*		Return the first available safe CNPAppContext.  If no safe CNPAppContext is available, then
*		return null.
*/
    public static CNPAppContext getSafeAppContext() {
		CNPAppContext cnpAppContext = null;

		if(appContexts != null && !appContexts.isEmpty()) {
			for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
				CNPAppContext cnx = (CNPAppContext)e.nextElement();
				if(cnx.isSafeAppContext()) {
					cnpAppContext = cnx;
					break;
				}
			}
		}
		return cnpAppContext;
	}

/**
*       getBestAvailableAppContext().
*		Return the first available CNPAppContext.  If no CNPAppContext is available, then return null.
*/
    public static CNPAppContext getBestAvailableAppContext() {
		CNPAppContext cnpAppContext = null;

		// A safe context is preferred. Otherwise the first context in insertion order is returned,
		// safe or not.
		if(!appContexts.isEmpty()) {
			cnpAppContext = getSafeAppContext();	// find a safe context
			if(cnpAppContext == null) 				// if no safe context, return first available
				cnpAppContext = (CNPAppContext)appContexts.firstElement();
		}
		return cnpAppContext;
	}


	public static CNPAppContext bindSafeAppContext(AppContextBindable appContextBindable) {
		CNPAppContext cnx = getSafeAppContext();	// find a safe context
		if(cnx != null) {
			cnx.bindObject(appContextBindable);
		}
		return cnx;
	}

	public static CNPAppContext bindBestAvailableAppContext(AppContextBindable appContextBindable) {
		CNPAppContext cnx = getBestAvailableAppContext();
		if(cnx != null) {
			cnx.bindObject(appContextBindable);
		}
		return cnx;
	}

/**
*       getSafeApplet().
*		Return the applet of the first safe CNPAppContext.  If there is none, return the applet
*		of the current CNPAppContext, or the JR_AppContext applet if there is no current one.
*/
	public static Applet getSafeApplet() {
		// The fallback order is the first safe context, then the current context, then the
		// JR_AppContext applet, which may be null.
		Applet applet = null;

		CNPAppContext cnx = getSafeAppContext();

		if(cnx != null) {
			applet = cnx.getApplet();
		} else {
			if(kjrAppContext == null) {
				applet = JR_AppContext.getApplet();
			} else {
				applet = kjrAppContext.getApplet();
			}
		} 
		return applet;
	}


	public static int getAppContextCount() {							// Return number of AppContexts
	 	return appContexts.size();
	}


/**
 * 	getJavaScriptWindow() obtains a JavaScript window object.  Since the
 *	window may not be available immediately, an optional initial delay is
 *	observed and the attempt is retried with a delay in between.
 *
 *		Default values:
 *
 *			jsInitialDelay	=  0	// milliseconds
 *			jsRetryDelay	=  500	// milli seconds
 *			jsPostDelay		=  0	// milliseconds
 *			jsTotalAttempts =  2	// 2 attempt to get Window pointer
 *
 * @param	applet	The applet object for which the JavaScript window object is sought
 */
	public static JSObject getJavaScriptWindow(Applet applet) {
		JSObject jsWindow = null;
		int initialDelay  = jsInitialDelay;
		int retryDelay    = jsRetryDelay;
		int totalAttempts = jsTotalAttempts;

		if(initialDelay != 0) {
			try {
				Thread.sleep(initialDelay);
	    	} catch (Exception e)  {}		// sleep and try...
		}

    	// The worst-case wait is initialDelay + (totalAttempts - 1) * retryDelay. With the
    	// defaults that is 0 + 1 * 500 = 500 ms. No sleep follows the last attempt, exceptions are
    	// swallowed, and null is returned when every attempt fails.
    	for(int i=1; i <= totalAttempts; i++) {
    		try {
    			jsWindow = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, applet); // only a browser plug-in has it
    			if(jsWindow != null)
    				return jsWindow;
			} catch (JSException e) { 
			}
			catch (Exception e)  { }	// sleep and try...

			// Try JS again after short wait...
			if(i < totalAttempts) {
				if(retryDelay != 0) {
					try {
						Thread.sleep(retryDelay);
			    	} catch (Exception e)  {}
				}
			}
		}
		return jsWindow;
	}	


/**
 * 	getCNPWindowName() obtains the CNP Window name of the current Window CNPApplet.
 *
 * @param	jsWindow		JSObject that represents the JavaScript Window object
 */
	public static String getCNPWindowName(JSObject jsWindow) {
		// The sleep of jsPostDelay ms happens before every call, not just the first.
		if(jsPostDelay != 0) {
			try {
				Thread.sleep(jsPostDelay);		// Must have some timer delay before posting a JS call to browser
			} catch (Exception e)    {}
		}

		String  methodName = "getParentWindowName";
		// This calls the page's getParentWindowName function with no arguments. jsWindow must not
		// be null, and a non-String result throws ClassCastException.
		String name = (String)jsWindow.call (methodName, null);

		return name;
	}


/**
 * 	setCNPWindowName() sets the CNP Window name of the current Window CNPApplet.
 *
 * @param	applet			Applet object that is running within a particular 
 *							Web Window Browser
 * @param	cnpWindowName	String that contains a new CNP window name for the window
 */
	public static boolean setCNPWindowName(Applet applet, String cnpWindowName) {
		JSObject jsWindow = getJavaScriptWindow(applet);
		return setCNPWindowName(jsWindow, cnpWindowName);
	}	

/**
 * 	setCNPWindowName() sets the CNP Window name of the current Window CNPApplet.
 *
 * @param	jsWindow		JSObject that represents the CNPApplet Window environment
 * @param	cnpWindowName	String that contains a new CNP window name for the window
 */
	public static boolean setCNPWindowName(JSObject jsWindow, String cnpWindowName) {
		boolean success = false;
		String  methodName = "setParentWindowName";
		String args[]  	   = new String[1];

		// Desktop clients and a null window get false without touching JavaScript. Any exception
		// from the call also yields false.
		if(!CNPGlobalAppContext.isBrowserClient() || jsWindow==null ) {
			return false;
		}

		args[0] = cnpWindowName;
       	try {   // Some undefined returns are OK here
       		jsWindow.call(methodName, args);
       		success = true;
		} catch (JSException e) {
		}
		catch (Exception e) {
		}
		return success;
	}


	/**
	 * A legal name has the form "CNPWindow*n" with n from 1 to cnpWindowCounter. For example,
	 * "CNPWindow*3" passes only once three names have been made. CNP_UNNAMED, any name without a
	 * star, and any name made before cleanup() reset the counter all fail.
	 */
	public static boolean isCNPWindowName(String cnpWindowName) {
		boolean legalCNPWPName = false;

		int len1 = 0;
		if(cnpWindowName != null)
			len1 = cnpWindowName.length();

		if(len1 > 0){
			int n = cnpWindowName.indexOf("*");
			int len2 = cnpWindowName.length();
			// n > 0 keeps the part before the first star non-empty, and n < len2 - 1 leaves at
			// least one character after it.
			if(n > 0 && n < len2 - 1) {
				String s1 = cnpWindowName.substring(0, n);
				if(s1.equals("CNPWindow")){
					String s2 = cnpWindowName.substring(n+1);
					try {
						int val = Integer.parseInt(s2);
						if(val > 0 && val <= cnpWindowCounter) {
							legalCNPWPName = true;
						}
				    } catch (NumberFormatException e) {
            		}
            	}
			}
		}
		return legalCNPWPName;
	}

/**
 * 	makeCNPWindowName() creates a new unique CNPWindowName.
 */
	public static String makeCNPWindowName() {
		// The pre-increment makes the first name "CNPWindow*1", so every name made here passes the
		// val > 0 check in isCNPWindowName().
		return "CNPWindow" + "*" + String.valueOf(++cnpWindowCounter);
	}
	

	public static Enumeration getAppContexts() {
		Enumeration enumeration = null;
		if(appContexts != null)
			enumeration = appContexts.elements();
		return enumeration;
	}

	public static Applet getFirstApplet() {
		return firstApplet;
	}

	public static Applet getSafeAppletIfBrowserClient() {
		Applet applet = null;
		if(!CNPGlobalAppContext.isDesktopClient()) {
			applet = getSafeApplet();
		}
		return applet;
	}

	public static JSObject getSafeWindow() {
		JSObject window = null;
		Applet applet = getSafeApplet();
		CNPAppContext appContext = getSafeAppContext();
		if(appContext != null)
			appContext.getAppletID();
		if(applet != null) {
			try {
				// This may block for the JavaScript initial and retry delays.
				window = getJavaScriptWindow(applet);
			} 
			catch (Exception e)  {
			}
		}
		return window;
	}

	
/***************************************************************************
*		FINDER METHODS
*
*	(1) 	findAppContext(appletID)
*	(2) 	findAppContext(applet)
*	(3) 	findAppContext(cnpWindowName)
*	(4) 	findAppContextOpener(CNPAppContext)
*	(5) 	findAppContextOpener(openerName)
*	(6) 	findAppContextSearchableURL(searchableURL)
**************************************************************************/

/**
*		findAppContext(appletID).  Find the CNP AppContext of the 
*		Applet object with the specified applet ID.
*/
	public static CNPAppContext findAppContext(int appletID) {

		CNPAppContext cnpAppContext = null;

		if(!appContexts.isEmpty()) {
			for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
				CNPAppContext cnx = (CNPAppContext)e.nextElement();
				if(cnx.getAppletID() == appletID) {
					cnpAppContext = cnx;
					break;
				}
			}
		}
		return cnpAppContext;
	}

/**
*		findAppContext(applet).  Find the CNP AppContext of the specified Applet.
*/
	public static CNPAppContext findAppContext(Applet applet) {

		CNPAppContext cnpAppContext = null;

		if(appContexts != null && !appContexts.isEmpty()) {
			for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
				CNPAppContext cnx = (CNPAppContext)e.nextElement();
				if(cnx.getApplet() == applet) {
					cnpAppContext = cnx;
					break;
				}
			}
		}
		return cnpAppContext;
	}

/**
*		findAppContext(windowName).  Find the CNP AppContext of the Applet
*		running in a Web Window object called windowName.
*/     
	public static CNPAppContext findAppContext(String windowName) {

		CNPAppContext cnpAppContext = null;

		if(windowName != null && windowName.length() != 0) {
			if(!appContexts.isEmpty()) {
				for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
					CNPAppContext cnx = (CNPAppContext)e.nextElement();
					// Every stored context must have a non-null window name, since equals() is
					// called on it.
					if(cnx.getWindowName().equals(windowName)) {
						cnpAppContext = cnx;
						break;
					}
				}
			}
		}
		return cnpAppContext;
	}
	

/**
 *		findAppContext(container)
 *
 *		Attempts to find a CNPAppContext whose applet has the specified
 *		container as its root.  If none, then null is returned.
 *
 *	@param	container	Searchable container
 */
	public static CNPAppContext findAppContext(Container container) {
		CNPAppContext cnpAppContext = null;

		if(!appContexts.isEmpty()) {
			Enumeration e = appContexts.elements();
			cnpAppContext = null;
			while(e.hasMoreElements()) {
				CNPAppContext cnx = (CNPAppContext)e.nextElement();
				if(cnx.getApplet() != null) {
					// The root of each applet is compared by identity with the given container.
					java.awt.Container c = (java.awt.Container)SwingUtilities.getRoot(cnx.getApplet());
					if(c == container) {
						cnpAppContext = cnx;
						break;
					}
				}
			}
		}
		return cnpAppContext;
	}

	
/**
 *		findAppContextByComponent() attempts to find a CNPAppContext
 *		that contains specific Component.
 *
 *		The enclosing Applet of the component is searched and compared
 *		for identity with the applet of each CNPAppContext until one
 *		matches.  If none, then null is returned.
 *
 *	@param	comp	Component contained within a CNPApplet
 */
	public static CNPAppContext findAppContextByComponent(Component comp) {
		CNPAppContext cnpAppContext = null;

		// Is this a valid component
		if(comp != null) {
			java.awt.Component currentGui = comp;

			// Are there any CNPAppContexts found
			if(!appContexts.isEmpty()) {

				// Find CNPApplet parent of component
				while(currentGui != null &&
					!(currentGui instanceof Applet)) {
					// This walks up to the nearest enclosing Applet. A component outside any
					// applet yields null.
					currentGui = currentGui.getParent();
				}

				// Is there a CNPApplet parent
				if(currentGui != null) {

					// Loop through CNPAppContexts
					Enumeration e = appContexts.elements();
					cnpAppContext = null;

					while(e.hasMoreElements()) {

						// Retrieve current CNPAppContext
						CNPAppContext cnx = (CNPAppContext)e.nextElement();
						Applet applet = cnx.getApplet();

						// Is this the select CNPAppContext
						if(applet != null) {
							if(currentGui == applet){
								cnpAppContext = cnx;
								break;
							}
						}
					}
				}
			}
		}

		return cnpAppContext;
	}

	
/**
*		findAppContextOpener(CNPAppContext).  Find another CNPAppContext object
*		with the same searchable URL as the specified one.  Returns null if the
*		only match is the specified CNPAppContext itself.
*/
	public static CNPAppContext findAppContextOpener(CNPAppContext cnx1) {
		CNPAppContext cnpAppContext;

		// cnx1 must not be null. Only the first context with this URL is checked, so if that is
		// cnx1 itself, null is returned even when a later context shares the URL.
		String searchableURL = cnx1.getSearchableURL();
		cnpAppContext = findAppContextSearchableURL(searchableURL);
		if(cnpAppContext != null) {
			if(cnpAppContext == cnx1)
				cnpAppContext = null;
			else {
				int appletID   = cnpAppContext.getAppletID();
				String winName = cnpAppContext.getWindowName();
			}
		} 
		return cnpAppContext;
	}	

/**
*		findAppContextOpener(openerName). Find the CNP AppContext object pointer
*		whose window opener name equals the specified name.
*/
	public static CNPAppContext findAppContextOpener(String openerName) {
		CNPAppContext cnpAppContext = null;
		CNPAppContext cnx = null;

		String x;
		if(!appContexts.isEmpty()) {
			for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
				cnx = (CNPAppContext)e.nextElement();
				// Contexts without an opener name never match, so a null openerName finds nothing.
				if((x = cnx.getWindowOpenerName()) != null) {
					if(x.equals(openerName)) {
						cnpAppContext = cnx;
						break;
					}
				}
			}
		}
		return cnpAppContext;
	}	

/**
*		findAppContextSearchableURL(searchableURL).  Find the CNP AppContext object pointer
*		with the specified searchable URL.
*/
	public static CNPAppContext findAppContextSearchableURL(String searchableURL) {
		CNPAppContext cnpAppContext = null;
		CNPAppContext cnx = null;

		String x;
		if(!appContexts.isEmpty()) {
			for (Enumeration e = appContexts.elements() ; e.hasMoreElements() ;) {
				cnx = (CNPAppContext)e.nextElement();
				// Contexts without a URL never match, so a null searchableURL finds nothing.
				if((x = cnx.getSearchableURL()) != null) {
					if(x.equals(searchableURL)) {
						cnpAppContext = cnx;
						break;
					}
				}
			}
		}
		return cnpAppContext;
	}	
	
	
	public void cleanup() {
		// All contexts are destroyed before the global context is cleaned up. Resetting
		// cnpWindowCounter to 0 makes every earlier window name illegal, and clearing the
		// singleton lets the next make() build a new manager.
		destroyCNPAppContexts();			// Destroy all CNPAppContexts

		// Destroy Main objects
		if(globalAppContext != null) {
			globalAppContext.cleanup();
			globalAppContext = null;
		}

		jrAppContext    = null;
		kjrAppContext   = null;
		firstApplet     = null;
		cnpWindowCounter= 0;
		cnpAppContextMgr= null;
	}

	public void finalize() {
	}
	
//***************************************************************************

	private static CNPGlobalAppContext globalAppContext= null; // Global AppContext for all AppContexts
	private static Vector appContexts;					// The set of AppContexts for the Browser or the Desktop
	/**
	 * It is set by bindCNPAppContext() and detachCNPAppContext(), and getSafeApplet() reads it as
	 * a fallback.
	 */
	private static CNPAppContext  kjrAppContext  = null;// Pointer to current (LAST) active CNPAppContext

	private static Applet firstApplet     	= null;
	/**
	 * This is the upper bound of the window numbers that isCNPWindowName() accepts.
	 */
	private static int    cnpWindowCounter	= 0;		// # of Window AppContexts, 
														//  incremented only just before new Window Name made
	private static JR_AppContext jrAppContext = null;

	private static int jsInitialDelay  = 0;
	private static int jsRetryDelay    = 500;			// milliseconds
	private static int jsPostDelay     = 0;				// milliseconds
	private static int jsTotalAttempts = 2;
}
