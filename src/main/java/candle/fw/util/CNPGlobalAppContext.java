package candle.fw.util;

import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.applet.Applet;
import java.net.URL;
import java.util.Properties;

import netscape.javascript.JSObject;

/**
 * CNP GlobalAppContext
 * The GlobalAppContext is a singleton that is instantiated as a single 
 * object into the same Java Name Space of the Web browser.
 *
 * The GlobalAppContext object provides and manages the appropriate 
 * Global Context information required for each CNPApp object that is started 
 * and instantiated in the browser session.
 */

public class CNPGlobalAppContext {

	static Unit unit  = null;

	//---------------------------------------------------------------------
	// CONSTRUCTORS, FINALLY, and INITIALIZERS 
	//---------------------------------------------------------------------

	public static CNPGlobalAppContext make(boolean browserClient, String[] args) {
		// Only the first call's browserClient is used. Later calls return the existing instance
		// unchanged.
		if(globalAppContext == null) {
			CNPGlobalAppContext.globalAppContext = new CNPGlobalAppContext(browserClient);
			SingletonManager.add(globalAppContext);
		}
		return globalAppContext;
	}


	private CNPGlobalAppContext(boolean browserClient) {
		CNPGlobalAppContext.browserClient = browserClient;
		// These assignments through this replace the static property tables, so entries put before
		// construction are dropped.
		this.defaults     = new Properties();
		this.environment  = new Properties();

		// A security manager may deny reading system properties. The denial is ignored, and
		// process keeps the value it had before.
		try {
			process = System.getProperties();
		}
		catch(SecurityException se) { }

		if(!CNPGlobalAppContext.browserClient) {
			CNPGlobalAppContext.browserType    = "";
			CNPGlobalAppContext.browserVersion = "";
		}

		// This runs during construction. For a browser client the mode lookup reads applet
		// parameters through CNPAppContextMgr's safe or first applet.
		CNPGlobalAppContext.setOperationModes();
	}


	private static void setOperationModes() {
		String mode = CNPGlobalAppContext.getProperty("cnp.candle.mode");
		if(mode != null) {
			// The mode is enabled only by this exact, case-sensitive value; any other value leaves
			// it off.
			if(mode.equals("$_KCJ_$")) {
				CandleModeEnabled = true;
			}
		}
	}


	private static Properties readSystemProperties() {
		try {
			return System.getProperties();
		}
		catch(SecurityException se) {
			return null;
		}
	}


	public static void setBrowserParameters(CNPAppContext cnx) {
		String[] arguments = null;

		String urlEnabled = CNPGlobalAppContext.getProperty("cnp.publish.url");
		if(urlEnabled != null) {
			// The test is case-insensitive, so "false" or "False" disables URL publishing. Nothing
			// here re-enables it.
			urlEnabled = urlEnabled.toUpperCase();
			if(urlEnabled.equals("FALSE")) {
				CNPGlobalAppContext.URLEnabled = false;
			}
		}

		if(CNPGlobalAppContext.browserClient) {

			// In a browser the context must carry an applet. codebase is set from it even when URL
			// publishing is off.
			Applet applet = cnx.getApplet();				// Set CodeBase URL
			JSObject jsw  = cnx.getWindow();				// Set browserType and browserVersion

			codebase = applet.getCodeBase();
			if(URLEnabled) {
				try {
		   			arguments = new String[0];
			    	// A failed JavaScript call leaves the previous browser type and version in
			    	// place.
			    	browserType = (String)jsw.call ("getBrowserType", arguments);
					browserVersion =(String)jsw.call("getBrowserVersion", arguments);
				} 
				catch (Exception ex) {
				}
			}
		}
	}

	//---------------------------------------------------------------------
	// SET AND GET METHODS  
	//---------------------------------------------------------------------


	/** 
	 * 	getHUBDelta() Get the hub delta for timestamp synchronization.
	 *
	 *	@return The number of millisecond clock is behing the hub clock.
	 *	@exception IllegalStateException If the HUBDelta was never set.
	 */
	public final static int getHUBDelta() 
	throws IllegalStateException {
		// This throws until setHUBDelta(int) has been called, and again after setHUBDelta(). For
		// example, an offset of 250 means the local clock is 250 ms behind the hub.
		if(validHubDelta == true) {
			return hubDelta;
		}
		throw new IllegalStateException("HUB Delta not known");
	}


	/** 
	 * 	setHUBDelta() Set the hub delta for timestamp synchronization.
	 *
	 *	@param offset The number of millisecond clock is behind the hub clock.
	 */
	public final static void setHUBDelta(int offset) {
		CNPGlobalAppContext.hubDelta = offset;
		CNPGlobalAppContext.validHubDelta = true;
	}


	/** 
	 * 	setHUBDelta() Set the hub delta for timestamp synchronization unknown
	 */
	public final static void setHUBDelta() {
		CNPGlobalAppContext.validHubDelta = false;
	}


	public static boolean isBrowserClient() {
		return CNPGlobalAppContext.browserClient;
	}

	public static boolean isDesktopClient() {
		return !CNPGlobalAppContext.browserClient;
	}


	public static boolean isGlobalAppContextInitialized() {
		if(globalAppContext != null)
			return true;
		return false;
	}


	public static boolean isCandleModeEnabled() {
		return CandleModeEnabled;
	}

	public static boolean isAuthorModeEnabled() {
		return authorModeEnabled;
	}

	public static void setAuthorModeEnabled(boolean flag) {
		CNPGlobalAppContext.authorModeEnabled = flag;
	}


	public static boolean isURLEnabled() {
		return CNPGlobalAppContext.URLEnabled;
	}

	public static boolean isURLEnabledBrowserClient() {
		// The non-short-circuit & gives the same result as && for two booleans.
		return CNPGlobalAppContext.URLEnabled & CNPGlobalAppContext.browserClient;
	}


	public static String getBrowserType() {
		return CNPGlobalAppContext.browserType;
	}

	public static String getBrowserVersion() {
		return CNPGlobalAppContext.browserVersion;
	}

	public static String getJavaVersion() {
		return CNPGlobalAppContext.javaVersion;
	}

	public static URL getCodeBase() {
		return CNPGlobalAppContext.codebase;
	}


	/** 
	 * 	putProperty() adds the specified property into the environment space.
	 */
	public static void putProperty(String key, String value) {
		environment.put(key, value);
	}


	/** 
	 * 	removeProperty() removes the specified property from the environment space.
	 */
	public static void removeProperty(String key) {
		environment.remove(key);
	}


	/**
	 * 	getProperty() Gets the property indicated by the <tt>key</tt>
	 *	parameter.  The first factor in search is what's been added to the environment.
	 *	The second factor in search is the applet parameter list for a browser
	 *	client, or the Java system properties for a desktop client.
	 *	The last factor is the default property list table.
	 *
	 *	@param key - the key indicating the desired property.
	 *	@return the desired property, or null if the property is not found.
	 *	@exception NullPointerException if the value of the <tt>key</tt> argument
	 *		is null.
	 */
	public static String getProperty(String key) {
		if(key == null) {
			throw new NullPointerException();
		}
		// A key put with putProperty() hides an applet parameter or system property of the same
		// name, which in turn hides a default. cleanup() must not have run, since it sets
		// environment to null.
		String value = null;

		// The first factor in search, Check CNP environment list
		value = environment.getProperty(key);

		// The second factor in search is to check against applet parameters
		if (value == null) {
			if(CNPGlobalAppContext.browserClient) {
			   try {
					value = getAppletParameter(key);
				} catch (Exception e) {
					value = null;
				}
			} else {
		// For a desktop client, look into the Java system table 
				if(process != null) {
		            try {
		                value = process.getProperty(key);
		            } catch (Exception e) {
						value = null;
					}
				}
			}
		}

    	if(value == null && defaults != null) {
    		// Fall back to the default properties
    		value = defaults.getProperty(key);
    	}

		return value;
	}


	/**
	 * 	getAppletParameter() Gets the value of the parameter indicated by the
	 *	<tt>key</tt> parameter from the safe applet, or from the first applet
	 *	if there is no safe applet.
	 *
	 *	@param key - the key indicating the desired parameter.
	 *	@return the value of the desired parameter, or null if no applet is available
	 */

	
	public static String getAppletParameter(String key) {
		String value = null;

			// The safe applet is preferred, with the first applet as fallback. The result is null
			// for an unknown key or when no applet exists.
			Applet thisApplet = CNPAppContextMgr.getSafeApplet();
			if(thisApplet == null)
				thisApplet = CNPAppContextMgr.getFirstApplet();
			
			if(thisApplet != null)
				value = thisApplet.getParameter(key);
		
		return value;
	}


	/**
	 * 	setBrowserClient() Sets this boolean that indicates if this thread is
	 *	running within a browser.  False indicates a Desktop Client.
	 *
	 *	@param browserClient - boolean indicating if this thread is running within a browser.
	 */
	public static void setBrowserClient(boolean browserClient)  {
		CNPGlobalAppContext.browserClient = browserClient;
	}


	/** 
	 * 	enableSystemOut() Toggles this boolean that indicates if verbose output
	 *	will be sent to System.out.
	 *
	 *	@param systemOutEnabled - boolean indicating if verbose output is to be sent to System.out
	 */
	public static void enableSystemOut(boolean systemOutEnabled) {
		CNPGlobalAppContext.systemOutEnabled = systemOutEnabled;
	}


	/** 
	 * 	systemOutEnabled() Gets this boolean that indicates if System.out should be enabled/disabled.
	 */
	public static boolean systemOutEnabled() {
		return CNPGlobalAppContext.systemOutEnabled;
	}


	public static User getUser() {
		User user = UserManager.getCurrentUser();
		return user;
	}

	public void cleanup() {
		CNPGlobalAppContext.globalAppContext = null;
		CNPGlobalAppContext.codebase       = null;
		// After this, getProperty(), putProperty() and removeProperty() can no longer be used.
		// Because globalAppContext is cleared, the next make() builds a fresh instance.
		this.defaults     = null;	
		this.environment  = null;
		this.process      = null;
	}
	//---------------------------------------------------------------------
	// INSTANCE/STATIC VARIABLES
	//---------------------------------------------------------------------
	
	private static String 	browserType  	 = "";	// Current browser type
	private static String 	browserVersion	 = "";	// Current browser version
	/**
	 * The Java version is read once, at class load.
	 */
	private static String 	javaVersion 	 = System.getProperty("java.version");

	public  static boolean 	systemOutEnabled = false;	

	private static CNPGlobalAppContext  globalAppContext = null; // global application context.

	private static boolean 	browserClient 	 = true;	// 'true' when CNPGlobalAppContext belongs to a browser Client
	private static boolean 	URLEnabled    	 = true;	// 'false' when 'cnp.publish.url' is set to FALSE
	private static boolean 	CandleModeEnabled= false;	// 'true' when 'cnp.candle.mode' is enabled
	private static boolean 	authorModeEnabled= true;

	private static String   mainArgs[] 		 = null;	// Application command line arguments.
	private static URL 		codebase   		 = null;	// Codebase URL


	private static int 	    hubDelta    = 0;		// Delta of Hub clock to client...
	private static boolean 	validHubDelta = false;		// Is HUB delta known (ie has it been set?)

	/** 
	 * Common default properties available for Applet and Application.
	 */
	private static Properties defaults 	 = new Properties();

    /** 
     * Properties list from underlying Java properties.
     */
    private static Properties process       = readSystemProperties();

	/** 
	 * All CNP properties assembled together.  
	 */
	private static Properties environment 	 = new Properties();

}
