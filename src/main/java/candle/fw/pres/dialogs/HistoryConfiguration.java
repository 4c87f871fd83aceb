package candle.fw.pres.dialogs;

import candle.fw.model.Authorizer;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.User;
import candle.fw.pres.CMWApplet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.util.CNPAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.net.ConnectException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 *	This is the history configuration applet that allows a user to configure an
 *	agent for historical data collection.  HistoryConfigurationDialog is
 *	the main UI of the application.
 */

public class HistoryConfiguration extends CMWApplet implements Authorizer
{
	static Unit unit  = null;
	static Unit unit2 = null;
	
	// Makeup of History requests
	public static final String HISTORY = "HISTORY";
	public static final String HISTORY_STH_UNLIMITED = "-1";

	/**
	 * These codes serve as request subtypes, such as HISTORY_INIT_CLIENT, and as property keys in
	 * the results.
	 */
	public static final String HISTORY_INIT_CLIENT		= "-16800";
	public static final String HISTORY_CMS_LIST			= "-16801";
	public static final String HISTORY_PRODUCT_LIST		= "-16802";
	public static final String HISTORY_TABLE_LIST		= "-16803";
	public static final String HISTORY_CMS_NAME			= "-16804";
	public static final String HISTORY_PRODUCT_NAME		= "-16805";
	public static final String HISTORY_PRODUCT_STATUS	= "-16806";
	public static final String HISTORY_PRODUCT_CONFIGURATION = "-16807";
	public static final String HISTORY_TABLE_NAME		= "-16808";
	public static final String HISTORY_COLLECTION_LOCATION = "-16809";
	public static final String HISTORY_COLLECTION_INTERVAL = "-16810";
	public static final String HISTORY_WH_INTERVAL		= "-16811";
	public static final String HISTORY_OFF				= "-16812";
	public static final String HISTORY_PRODUCT_UNCONFIGURATION = "-16813";
	public static final String HISTORY_START_COLLECTION	= "-16814";
	public static final String HISTORY_STOP_COLLECTION	= "-16815";
	public static final String HISTORY_OBJECT_NAME		= "-16816";
	public static final String HISTORY_TABLE_DEFAULT	= "-16817";
	public static final String HISTORY_STH_MAX			= "-16818";
	public static final String HISTORY_SERVER_VERSION 	= "-16819";
	public static final String HISTORY_OBJECT_DISPLAY_NAME  = "-16820";


	public static final String HISTORY_LOC_CMS			= "CMS";
	public static final String HISTORY_LOC_IRA			= "IRA";

	public static final String HISTORY_STH_OPTION	    = "1.0.1";
	
	public static void main(String[] args)
	{
		// Runs as a standalone client. Arguments are copied into argsClient before the applet is
		// made.
		browserClient = false;
		Client.initialize(null);

		Function function = null;
		
		if (args.length != 0)
		{
			argsClient = new String[args.length];
			System.arraycopy(args, 0, argsClient, 0, args.length);
		}

		makeHistoryConfiguration();
	}
	
	public static HistoryConfiguration makeHistoryConfiguration()
	{
		Function function = null;

		HistoryConfiguration hc = null;
		
		// Any failure is printed, and the return value may be null or not fully started.
		try {
			hc = new HistoryConfiguration();
			hc.init();
			hc.start();
		}
		catch (Exception e)
		{
			System.err.println("EXCEPTION: Unknown exception caught in "
							   + "HistoryConfiguration.make(): " + e.toString());
		}

		return hc;
	}
    
	
	
	public HistoryConfiguration()
	{
		super();

		// Only classes whose runtime name contains "HistoryConfiguration" are counted. Any other
		// class returns here.
		if (getClass().getName().indexOf("HistoryConfiguration") >= 0)
		{
			histcnfgAppletCount++;
		}
		else
		{
			return;
		}
		
		Function function = null;

		if (browserClient && appletConstructionCount > 1)
		{
		}

		if (!browserClient)
		{
		}
	}

    public void init()
    {
		super.init();
		Function function = null;
		getAppContext().setConfirmTerminate(false);
    }

    public void start()
    {
		super.start();
		Function function = null;
		
		// Blocks until initAppletWorkplace notifies on objLock. An interrupt ends the wait
		// silently.
		synchronized(objLock)
		{
			// Wait until initAppletWorkplace has filled the pool.
			try {objLock.wait();} catch (InterruptedException ie) {}

			// Final copy, so the Runnable uses the pool as it was when the wait ended.
			final PBasedPanelDataPool dataPool = thePool;
			Runnable runner =
				new Runnable()
				{
					public void run()
				 	{
						Function function = null;
						
						try {
							// set dialog's parent to parent's root node
							Container container = (Container)SwingUtilities.getRoot(HistoryConfiguration.this);
							HistoryConfigurationDialog dlg = new HistoryConfigurationDialog(container, null, getAppContext(), dataPool);
							dlg.setVisible(true);
						}
						catch(Exception ex) 
						{
							System.err.println("EXCEPTION: Unable to show the history "
											   + "configuration dialog: " + ex.toString());
						}
						finally 
						{
                    		// This runs even when building the dialog fails. The window is
                    		// detached only when there is no searchable URL, meaning null or
                    		// empty.
                    		String tmsURL = getAppContext().getSearchableURL();
                    		if (tmsURL == null || tmsURL.length() == 0)
                    		{
                    			CNPClientMgr.detachCNPWindow(getAppContext());
                    		}
						}
					}
				};
			// The dialog is built and shown later on the Swing event thread, not on the thread
			// calling start.
			try {SwingUtilities.invokeLater(runner);} catch (Exception e) {}
		}
	}
	
	public void stop()
	{
		super.stop();
		Function function = null;
	}
	
	public void destroy()
	{
		super.destroy();
		Function function = null;

		this.cleanup();
	}
	
	public void cleanup()
	{
		Function function = null;

		super.cleanup();
	}

	public static void cleanupStatic()
	{
		Function function = null;

		histcnfgAppletCount = 0;
		
		CMWApplet.cleanupStatic();
	}

	/**
	 *		Implementation of Authorizer interface.  For a successful
	 *		authorization, returns the user object.  For a failed authorization,
	 *		throws an exception.
	 */
	public Object authorize(Object argument)
		throws SecurityException, FailedOperationException, 
			   java.net.ConnectException, PBasedException
	{
		Function function = null;

		try
		{
			// Any failure in the base check is turned into a plain SecurityException, and its
			// cause is dropped.
			super.authorize(argument);
		}
		catch(Exception ex)
		{
			throw new SecurityException();
		}

		// The argument is cast to User. Only the configure permission for history grants access.
		if (((User)argument).isPermitted("KFW/HISTORY/*/CONFIGURE"))
		{
			return argument;
		}
		else
		{
			throw new SecurityException();
		}
	}
	
	public void initAppletWorkplace(CNPAppContext appContext, StatusReporter statusReporter)
	{
		Function function = null;

		// Runs only for this applet's own context. For other contexts nothing is notified, and
		// start keeps waiting.
		if (appContext == getAppContext())
		{
			FrameAdapter.make(appContext);
			thePool = new PBasedPanelDataPool();
			
			/* 
			 *  Fetch the server version and the CMS, product and table lists
			 *  for the dialog up front.
			 */

			loadPool(thePool);

			// Notifies even when the requests failed, so start can go on and the dialog can report
			// the incomplete pool.
			synchronized(objLock)
			{
				objLock.notify();
			}
		}
	}

	/**
	 *	Puts the server version and the CMS, product and table lists that the server reports
	 *	into a pool: the data of the dialog, whether this applet or the portal client's menu
	 *	opens it.
	 */
	public static void loadPool(PBasedPanelDataPool pool)
	{
		try 
		{
			// The version is read first. A missing or empty list throws, and the lists after
			// it are then not added.
			PBased resultProp = makeRequest(HISTORY, 0, HISTORY_INIT_CLIENT, null);
			setHCServerVersion(resultProp);
			addCMSListToPool(resultProp, pool);
			addProductListToPool(resultProp, pool);
			addTableListToPool(resultProp, pool);
		}
		catch (Exception e)
		{
			// An incomplete pool is reported by the dialog.
		}
	}

	public static PBased makeRequest(String pbasedType, 
									 int requestType,
									 String requestSubtype,
									 PropertySet inputProp /* may be null */) 
		throws RequestNotSupportedException, OperationException
	{
		Function function = null;

		PBasedRequest pbasedRequest = null;
		
		if (inputProp == null)
		{
		    pbasedRequest = RequestFactory.makeRequest(pbasedType,
			    								       requestType,
						                                requestSubtype, "");
		}
		else
		{
		    pbasedRequest = RequestFactory.makeRequest(pbasedType,
				    								   requestType,
							                   		   requestSubtype, "", inputProp);
		}

		pbasedRequest.execute();

		PBased resultProp = (PBased)pbasedRequest.getResult();
		
		// Request type 0 must return a result.
		if (requestType == 0 && resultProp == null)
		{
			throw new NullPointerException("HistoryConfiguration.makeRequest: "
					+ "NULL result returned for " + pbasedType + " request."
					+ " Operation: " + requestType
					+ ". Object Type:" + requestSubtype);
		}
		
		return resultProp;
	}
	
	
	public static void setHCServerVersion(PBased result)
	{
		Function function = null;

		// Static, so the version is shared by every instance. Null or empty falls back to "1.0.0".
		HCServerVersion = (String)result.getProperty(HISTORY_SERVER_VERSION);
		
		if (HCServerVersion == null || HCServerVersion.length() < 1)
		{
			// Default when the server reports no version.
			HCServerVersion = new String("1.0.0");
		}
	}

	
	/**
	 * 	Compares required server version to the actual version:
	 * 
	 * 	input = required version (ie. "1.0.1")
	 * 
	 * 	output = true if server has same or greater version number than
	 * 			 the required version.
	 */
	public static boolean serverSupports(String requiredVersion)
	{
		Function function = null;
		
		boolean rc = true;
		
		// Compares numeric parts from left to right. "1.2" against "1.0.1" gives true at 2 > 0.
		// "1.0" against "1.0.1" gives false, because a missing server part counts as 0. A part
		// that is not a number throws NumberFormatException.
		if (HCServerVersion.equals(requiredVersion) == false)
		{
			StringTokenizer agentVersion = new StringTokenizer(HCServerVersion, ".");
			StringTokenizer requiredVer  = new StringTokenizer(requiredVersion, ".");

			int agentVer = 0;
			int reqVer = 0;
			
			while (requiredVer.hasMoreTokens())
			{
				agentVer = agentVersion.hasMoreTokens() ? Integer.parseInt(agentVersion.nextToken()) : 0;
				reqVer = Integer.parseInt(requiredVer.nextToken());
				
				if (agentVer > reqVer)
				{
					break;
				}
				else if (agentVer < reqVer)
				{
					rc = false;
					break;
				}
			}
		}
		
		return rc;
	}
	
	
	/**
	 *	Puts the CMS list of the init result into the pool
	 *	under CMS_ComboBox.  Throws if the list is null or empty.
	 */
	public static void addCMSListToPool(PBased result, PBasedPanelDataPool pool)
	{
		Function function = null;
		Sequence prop = null;
		
		prop = (Sequence)result.getProperty(HISTORY_CMS_LIST);
		
		if (prop != null && prop.size() >= 1)
		{
			pool.setInitialValue("CMS_ComboBox", _sequenceToStringArray(prop));
		}
		else
		{
			throw new NullPointerException("EXCEPTION: addCMSListToPool: "
						+ "NULL or empty CMS list");
		}
	}

	public static void addProductListToPool(PBased result, PBasedPanelDataPool pool)
	{
		Function function = null;
		Sequence prop = null;
		
		prop = (Sequence)result.getProperty(HISTORY_PRODUCT_LIST);

		if (prop != null && prop.size() >= 1)
		{
			pool.setInitialValue("Product_ComboBox", _sequenceToStringArray(prop));
		}
		else
		{
			throw new NullPointerException("EXCEPTION: addProductListToPool: "
						+ "NULL or empty Product list");
		}
	}
	
	public static void addTableListToPool(PBased result, PBasedPanelDataPool pool)
	{
		Function function = null;
		Sequence prop = null;
		
		prop = (Sequence)result.getProperty(HISTORY_TABLE_LIST);

		// Unlike the other lists, an empty table list is accepted. It is stored as the Sequence
		// itself.
		if (prop != null)
		{
			// The whole sequence is passed in.
			pool.setInitialValue("Tables_Table", prop);
		}
		else
		{
			throw new NullPointerException("EXCEPTION: "
					+ "addTableListToPool: NULL Table list");
		}
	}

	
	/**
	 *  Helper function to convert a CNP Sequence to a Swing Control 
	 *  (ie. JCombo or JScrollList) - friendly array of Strings,
	 *  skipping null or empty elements.
	 */
	private static String[] _sequenceToStringArray(Sequence sequence)
	{
		Function function = null;

		if (sequence == null)
		{
			throw new IllegalArgumentException("EXCEPTION: sequenceToStringArray: Input sequence is null");
		}
			
		// Sized for every element and filled without gaps. For ["a", "", "b"], i ends at 2 and a
		// copy holding ["a", "b"] is returned. An element that is not a String throws
		// ClassCastException.
		String[] rtnArray = new String[sequence.size()];
		Enumeration elements = sequence.elements();
		String curr  = null;
		int i = 0;
		
		while(elements.hasMoreElements())
		{
			curr = (String)elements.nextElement();
			if( curr != null && curr.length() > 0)
			{
				rtnArray[i++] = curr;
			}
		}

		String[] checkedArray = null;
		
		if (i < 1)
		{
			throw new IllegalArgumentException("EXCEPTION: sequenceToStringArray: "
					                           + "All null or empty sequence elements");
		}
		else if (i == sequence.size())
		{
			checkedArray = rtnArray;
		}
		else
		{
			checkedArray = new String[i];
			java.lang.System.arraycopy(rtnArray, 0, checkedArray, 0, i);
		}
		
		return checkedArray;
	}

	
	private static int 					histcnfgAppletCount = 0;
    private static String				HCServerVersion = new String("1.0.0");
    /**
     * Replaced on each initAppletWorkplace, and read by start after the notify.
     */
    private static PBasedPanelDataPool  thePool;

    private static Object            objLock = new Object();


}
