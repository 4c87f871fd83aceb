/*
 * Coordinates the life of a client that runs either as browser applets or as a desktop program.
 * make builds the single manager and its helpers; initApplet and bindCNPWindow attach each
 * applet's context; the first binding runs logon and loads the shared Workplace. Nearly all state
 * is static and shared by every applet window: the manager instance, the workplace, the logon
 * dialog, the first-applet, workplace-loaded and terminate-after-bind flags, and the
 * workspace-switch failsafe thread guarded by wsSwitchLock. Swing work reaches the event dispatch
 * thread through paired ...OnEventDispatchThread and ...Helper methods, while browser windows are
 * driven by JSObject calls and by showDocument redirects to HTML pages under the code base.
 * Shutdown runs through terminate or detachCNPWindow into destroyCNPWorkplace and cleanup, which
 * shut down the buses and reset the static flags so that a later applet can start over.
 */
package candle.fw.pres;

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.corba.CTEvent.EventBus;
import candle.fw.help.ICEBrowserLoader;
import candle.fw.model.Attribute;
import candle.fw.model.Authorizer;
import candle.fw.model.EventModelMgr;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.LogonDialog;
import candle.fw.pres.dialogs.ServerStatusDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * Application startup controller
 * 
 */
public class CNPClientMgr
	implements ModelSelectListener, KfwIds
{
    static Unit unit = null;
    static Unit unit2 = null;
    static Unit unit3 = null;
    static Unit unit4 = null;

    static Unit unit5 = null;
    static Unit unit6 = null;
    static Unit unit7 = null;
    static Unit unit8 = null;

    /**
     * Makes the applet and CNP Client objects
     */
    public static CNPClientMgr make(Applet applet, boolean browserClient, String[] params)
	throws InstantiationException
    {
	// Builds the singleton manager and its helpers in a fixed order: the context manager before
	// the FrameMgr, and the UI and help setup before the environment properties are read.
	CNPClientMgr cnpCliMgr = null;
	
	// Repeated calls return the existing instance, so make is idempotent until cleanup sets
	// cnpClientMgr back to null.
	if(cnpClientMgr != null) {
	    return cnpClientMgr;
	}

	// Stored before any helper is created, because almost every later method branches on browser
	// versus desktop mode.
	CNPClientMgr.browserClient = browserClient;
	// Stays true until modelSelected finishes logon. While it is true, confirmTerminate skips its
	// dialog and bindCNPWindow sends new windows to the startup-in-progress page.
	SystemStateMgr.setStartupInProgress(true);
	// The local and the static field refer to the same new instance. The static field is set
	// before the helpers are built, so isInitialized already reports true while they are still
	// being created.
	cnpCliMgr = cnpClientMgr = new CNPClientMgr();

	SingletonManager.add(cnpClientMgr);

	// The context manager is built from the applet and its parameters before FrameMgr. The later
	// calls in make read properties through CNPGlobalAppContext.
	appContextMgr = CNPAppContextMgr.make(applet, browserClient, params);

	try {
	    // When FrameMgr construction throws, the exception is rethrown unchanged and leaves make
	    // after cnpClientMgr has been assigned. A later make call then returns that instance and
	    // does not build the helpers again.
	    frameMgr = new FrameMgr();
	} catch(InstantiationException instExcept) {
	    throw instExcept;
	}
	
	cnpCliMgr.initializeUI();

	HelpManager.initialize(new ICEBrowserLoader());

	// The class loader can be null for classes loaded by the bootstrap loader, so it is registered
	// only when present.
	classloader = applet.getClass().getClassLoader();
	if(classloader != null) {
	    SingletonManager.add(classloader);
	}

	// can't do this in CNPGlobalAppContext.make() because property
	// values aren't set yet
	setParametersFromEnvironment();

	return cnpCliMgr;
    }
	
    /**
     * Reads three timing values from global properties. A value that is non-numeric or outside its
     * allowed range is ignored without error. Only the failsafe and overlap settings have
     * defaults, and only when their property is absent.
     */
    private static void setParametersFromEnvironment()
    {
	String delayStr = null;

        // Set time window in which CNP clients can try to publish their
        // URL after completion of the perspective switch command
	if( (delayStr = CNPGlobalAppContext.getProperty("cnp.publishurl.delay")) != null) {
	    try {
		// For example, "2" sets publishURLDelay to 2. "0", "-5" and "abc" leave it unchanged,
		// because only positive numbers are accepted and NumberFormatException is swallowed.
		Integer delay = new Integer(delayStr);
		if(delay.intValue() > 0) {
		    publishURLDelay = delay.intValue();
		}
	    } catch(NumberFormatException nfExcept) {
	    }
	}

	// Set interval (in seconds) after which workspace switch
	// failsafe timer will intervene if the perspective switch
	// command fails to restart a browser client
	if(workspaceSwitchFailsafe < 0) {
	    String intervalStr = CNPGlobalAppContext.getProperty("cnp.workspaceswitch.failsafe");
	    if(intervalStr == null) {
		workspaceSwitchFailsafe = workspaceSwitchFailsafeDefault;
	    } else {
		try {
		    Integer interval = new Integer(intervalStr);
		    // Zero is accepted here, unlike the publish delay. For example, "0" stores 0, and
		    // "600" stores 600 seconds between failsafe checks.
		    if(interval.intValue() >= 0) {
			workspaceSwitchFailsafe = interval.intValue();
		    }
		} catch(NumberFormatException nfExcept) {
		}
	    }
	}

	// Set the interval during which we'll allow CNP applet windows
    // to overlap during startup (in seconds).  Default is 30
    if(CNPAppletOverlapTime < 0) {
        String intervalStr = CNPGlobalAppContext.getProperty("cnp.appletoverlap.delay");
        if(intervalStr == null) {
        CNPAppletOverlapTime = CNPAppletOverlapTimeDefault;
        } else {
            try {
                Integer interval = new Integer(intervalStr);
                if(interval.intValue() >= 0) {
                    CNPAppletOverlapTime = interval.intValue();
                }
            } catch(NumberFormatException nfExcept) {
            }
        }
    }

    }

    /**
     * Private, so the only way to get an instance is through make.
     */
    private CNPClientMgr()
    {
    }

    /**
     * Applet initialized
     */
    public static boolean isInitialized() {
    // True exactly while cnpClientMgr is set, that is, from make until cleanup clears it.
    boolean initialized = true;

    if(cnpClientMgr == null) {
        initialized = false;
    }

    return initialized;
    }

    /**
     * Applet terminated
     */
    public static boolean isTerminated() {
    // The exact negation of isInitialized, so it also reports true before the first make call.
    boolean terminated = false;

    if(cnpClientMgr == null) {
        terminated = true;
    }

    return terminated;
    }

    /**
     * Initialize UI components
     */
    private void initializeUI() {
    FW_Utility.initializeToolTipDefaults();
    }
    
    /**
     * Binds an applet to the CNP Client
     */
    public static CNPAppContext bindCNPWindow(CMWApplet applet)
	throws InstantiationException
    {
	// Binds the applet's context under its applet ID. The first applet then goes through logon;
	// later browser windows open the already loaded workplace.
	CNPAppContext appCtx = null;
	
	appCtx = CNPAppContextMgr.bindCNPAppContext(applet, applet.getAppletID());
	
	// initApplet set this when the applet came from a different thread group. The context is bound
	// and returned without further setup, and initApplet then runs a forced termination.
	if(terminateAfterBind) {
	    return appCtx;
	}
	
	// When no context could be bound, the method simply returns null.
	if (appCtx != null) {
	    if (browserClient) {
		setCookieTargetURL(appCtx);
		
		// Cancel the abandoned timer started when a preceding
		// context was destroyed
		appCtx.cancelAbandonedTimer();
	    }
	    
	    // Only the first bound applet runs initCNPWorkplace, which creates the Workplace and
	    // starts logon. initApplet also clears firstApplet after binding, so both paths agree.
	    if (firstApplet) {
		initCNPWorkplace(appCtx);
		firstApplet = false;
	    } else {
		// On the desktop, later applets get no workplace setup here, because the openCNPWindow
		// overloads for the desktop build their own windows.
		if (browserClient) {
		    // Initialize the new window on the event dispatch thread
		    openCNPWorkplaceOnEventDispatchThread(appCtx, null);
		    
                    // A window opened while logon or startup is still running cannot show a
                    // workspace yet, so it is sent to a placeholder page. showDocument with false
                    // replaces the current frame's content and also clears any workspace switch
                    // state for the context.
                    if (appCtx.isNewWindowInProgress()) {
                        appCtx.getApplet();
                        
                        if (logonInProgress) {
                            try {
                                showDocument(appCtx, logonInProgressPage, false);
                            } catch (Exception e) {
                                // Ignore
                            }
                        } else if (SystemStateMgr.isStartupInProgress()) {
                            try {
                                showDocument(appCtx, startupInProgressPage, false);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
		    }
		}
	    }
	}

	return appCtx;
    }

    /**
     * Opens the CNP workplace for the given context on the event dispatch thread
     */
    public static void openCNPWorkplaceOnEventDispatchThread(CNPAppContext appCtx, StatusReporter statusReporter) {
        // Runs the workplace opening synchronously. invokeAndWait makes a caller off the event
        // thread wait until the helper finishes, which lets modelSelected check workplaceLoaded
        // right afterwards. Any exception from the helper or from invokeAndWait is swallowed.
        if (appCtx == null) {
            return;
        }
        
        String cnpWindowName = appCtx.getWindowName();
        
        // Check to be sure that we're on the event thread. If not, use invokeAndWait
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable openWorkspaceRunnable = new Runnable() {
                public void run() {
                    try {
                        openCNPWorkplaceHelper(appCtx, statusReporter);
                    } catch(Exception e) {} // don't crash
                }
            };
            try {
                SwingUtilities.invokeAndWait(openWorkspaceRunnable);
            } catch (Exception e) {
            }
        } else {
            try {
                openCNPWorkplaceHelper(appCtx, statusReporter);
            } catch(Exception e) {} // don't crash
        }
    }

    /**
     * Loads the shared workplace at most once per session and then prepares this applet's part of
     * it. It needs the workplace field that initCNPWorkplace creates and a current user set by
     * logon.
     */
    private static void openCNPWorkplaceHelper(CNPAppContext appCtx, StatusReporter statusReporter) {
        String cnpWindowName = appCtx.getWindowName();
        CMWApplet applet = (CMWApplet) appCtx.getApplet();
        
        if (workplaceLoaded == false) {
            try {
                // When loading throws, workplaceLoaded stays false and the per-applet step below
                // is skipped. modelSelected then tears everything down and redirects to the
                // workplace-load-failed page.
                workplace.loadWorkplace(UserManager.getCurrentUser().getUserId(), statusReporter);
                workplaceLoaded = true;
            } catch(Exception e) {
                // Workplace load failed
            }
        }

        if(workplaceLoaded == true) {
            try {
            applet.initAppletWorkplace(appCtx, statusReporter);
            } catch(Exception e) {
            }
        }
    }

    /**
     * Returns the CNP Client Resource Base URL
     *
     * @return  The CNP Client Resource Base URL or
     *          <b>null</b> if the properties cannot be found.
     */
    public static URL getResourceBaseURL()
        throws MalformedURLException {
        // The single-argument form always adds the "classes/" suffix.
        return getResourceBaseURL(true);
    }

    /**
     * Returns the CNP Client Resource Base URL
     * @param -- decorateWithClassesDir - adds
     * the "classes/" string to the end of the base URL
     * @return  The CNP Client Resource Base URL or
     *          <b>null</b> if the properties cannot be found.
     */
    public static URL getResourceBaseURL(boolean decorateWithClassesDir) throws MalformedURLException {
        // Returns null when neither base property is set or the chosen value is empty. The
        // "-10506" property, which setResourceBaseURLGlobalProperties fills with the agent base
        // URL, takes priority over "-10507".
        URL url = null;
        String suffix = "classes/";

        // Prefer the agent resource base URL, falling back to the general one
        String basePropertyStr = null;
        if (CNPGlobalAppContext.getProperty("-10506") != null) {
            basePropertyStr = CNPGlobalAppContext.getProperty("-10506");
        } else if (CNPGlobalAppContext.getProperty("-10507") != null) {
            basePropertyStr = CNPGlobalAppContext.getProperty("-10507");
        }
        
        // Neither property may be set
        if ((basePropertyStr != null) && (basePropertyStr.length() > 0)) {
            // If we are using the cnpkdhlib/cnp value get the core part
            if (CNPGlobalAppContext.getProperty("-10506") == null) {
                // Keeps everything up to and including the last '/'. For example, "a/b/page"
                // becomes "a/b/", and then "a/b/classes/" when decorated. A value with no '/' is
                // cut to an empty string, and the constructor then throws MalformedURLException
                // because the string has no protocol.
                basePropertyStr = basePropertyStr.substring(0, basePropertyStr.lastIndexOf("/") + 1);
            }

            if (decorateWithClassesDir)
                url = new URL(basePropertyStr + suffix);
            else
                url = new URL(basePropertyStr);
        }
        
        return url;
    }

    /**
     * Initialize the Sound Support. Will create the SoundManager singleton
     */
    private static void initializeSoundSupport() {
        // Initialize the singleton
        try {
            // Any failure to create the sound manager is swallowed, so startup continues without
            // sound support.
            AlertSoundManager.make();
        } catch (Exception e) {}
    }

    /**
     * Initializes a CNP window within a workspace-switch applet
     */
    public static void initWorkspaceAppletWorkplace(CNPAppContext appCtx, 
        StatusReporter statusReporter) {
        // Prepares a workspace-switch applet. The rest only runs when the workplace has already
        // been loaded earlier in the session, because this method never sets workplaceLoaded to
        // true.
        String cnpWindowName = appCtx.getWindowName();
        CMWApplet applet = (CMWApplet) appCtx.getApplet();

        // Ensure that global properties exist
        try {
            // FailedOperationException from the server request is ignored. The method goes on with
            // whatever base URL properties already exist.
            setResourceBaseURLGlobalProperties();
        } catch (Exception e) {
        }

        // Initialize the workplace for a workspace applet
        try {
            // A failure here sets workplaceLoaded to false, which skips opening any workspace
            // below.
            workplace.initializeForWorkspaceApplet();
        } catch(Exception e) {
            workplaceLoaded = false;
        }

        if (workplaceLoaded == true) {
            initializeSoundSupport();
            
            try {
                if (browserClient) {
                    // updateURLContext returns the workspace id from the page URL, and each case
                    // takes its own path. A non-empty id opens the home workspace with five
                    // properties from the URL. A null id goes to selectWorkspaceByURL, which
                    // rejects null and shows the workspace-not-found page. An empty id opens the
                    // plain home workspace.
                    String workspaceId = appCtx.updateURLContext();
                    if ((workspaceId != null) && (workspaceId.length() > 0)) {
                        workplace.openHomeWorkspace(appCtx.getProperty("-5001"),
                            appCtx.getProperty("-1021A"),
                            appCtx.getProperty("-1020"),
                            appCtx.getProperty("-2400"),
                            appCtx.getProperty("-10105"));
                    } else if (workspaceId == null) 
                        selectWorkspaceByURL(null, appCtx);
                    else
                        workplace.openHomeWorkspace();
                } else // not a browser client
                    workplace.openHomeWorkspace(); 
            } catch(Exception e) {
            }
        }
    }

    /**
     * Posts the work with invokeLater, so startApplet returns before the workspace is opened.
     * Exceptions inside the runnable are swallowed.
     */
    private static void openCNPWorkspaceOnEventDispatchThread(CNPAppContext appCtx) {
        String cnpWindowName = appCtx.getWindowName();
        
        // Check to be sure that we're on the event thread. If not, use invokeLater
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable openWorkspaceRunnable = new Runnable() {
                public void run() {
                    String cnpWindowName = appCtx.getWindowName();
                    try {
                        openCNPWorkspaceHelper(appCtx);
                    } catch(Exception e) {} // don't crash
                }
            };
            try {
                SwingUtilities.invokeLater(openWorkspaceRunnable);
            } catch (Exception e) {
            }
        } else {
            try {
                openCNPWorkspaceHelper(appCtx);
            } catch(Exception e) {} // don't crash
        }
    }

    /**
     * Opens the workspace named by this window's URL. The switch state must be set successfully
     * before anything opens; otherwise the window is recovered and the user sees the server alert.
     */
    private static void openCNPWorkspaceHelper(CNPAppContext appCtx) {
        String cnpWindowName = appCtx.getWindowName();
        String workspaceId = appCtx.updateURLContext();

        // If the last rendered URL is unknown, ask the browser window for it
        if (appCtx.getLastRenderedURL().equals("UNKNOWN")) {
            JSObject win = appCtx.getWindow();
            if (win != null) {
                appCtx.setLastRenderedURL((String) win.call("getCurrentURL",
                    new String[] { }));
            }
        }

        // Check to see if there is already a workspace displayed for this
        // specific CNP window
        boolean success = true;
        // This branch means the id is present but empty. The inner test then always passes, so the
        // home workspace opens whenever setWorkspaceSwitchInProgress succeeds.
        if ((workspaceId != null) && (workspaceId.length() <= 0)) {
            // Empty workspace id: open the home workspace
            if ((workplace.getNavigator().getCurrentWorkspace().getParentContainer() == null) || (workspaceId.length() == 0)) {
                success = setWorkspaceSwitchInProgress(appCtx, true);
                if (success)
                    workplace.openHomeWorkspace();
            }
        } else {
            // Both a null id and a non-empty id come here. A null id ends on the
            // workspace-not-found page inside selectWorkspaceByURL.
            success = setWorkspaceSwitchInProgress(appCtx, true);
            if (success) {
                selectWorkspaceByURL(workspaceId, appCtx);
            }
        }
        
        // success is false only when the server was unavailable as the switch began.
        if (!success) {
            recoverWorkspaceSwitch(appCtx);
            UIFeedbackMgr.presentSystemAlert(SystemStateMgr.getServerState(),
                SystemStateMgr.getServerStateProperties());
        }
    }

    /*
     * Clear workspaceSwitchInProgress state of specified context,
     * or of all current contexts if null passed in.  Swap in
     * correct ContentPane and redisplay serverNotAvailable page
     * so user can refresh and try again
     */
    public static void recoverWorkspaceSwitch(CNPAppContext appCtx)
    {
        // With a null context, every context that is in the middle of a switch is sent to the
        // server-not-available page. With a given context, that one context is redirected whatever
        // its state. Either way this only happens for URL-enabled browser clients.
        if (appCtx == null) {
            Enumeration appCtxEnum = CNPAppContextMgr.getAppContexts();
            if (appCtxEnum != null) {
                while (appCtxEnum.hasMoreElements()) {
                    appCtx = (CNPAppContext) appCtxEnum.nextElement();
                    appCtx.getAppletID();
                    if (isWorkspaceSwitchInProgress(appCtx)) {
                    	if(CNPGlobalAppContext.isURLEnabledBrowserClient()) {
                    		// Passing true resets the content pane to the neutral panel and opens
                    		// the page in a new browser window. showDocument also clears the
                    		// context's switch state first.
                    		showDocument(appCtx, serverNotAvailablePage, true);
                    	}
                    }
                }
            }
        } else {
            String cnpWindowName = appCtx.getWindowName();
        	if(CNPGlobalAppContext.isURLEnabledBrowserClient()) {
        		showDocument(appCtx, serverNotAvailablePage, true);
        	}
        }
    }

    /**
     * Posts the new-window setup with invokeLater; exceptions in the posted work are swallowed.
     */
    private static void openCNPWindowOnEventDispatchThread(CNPAppContext appCtx) {
        String cnpWindowName = appCtx.getWindowName();
        
        // Check to be sure that we're on the event thread. If not, use invokeLater
        if (!SwingUtilities.isEventDispatchThread()) {
            
            Runnable openWorkspaceRunnable = new Runnable() {
                public void run() {
                    String cnpWindowName = appCtx.getWindowName();
                    try {
                        openCNPWindowHelper(appCtx);
                    } catch(Exception e) {} // don't crash
                }
            };

            try {
                SwingUtilities.invokeLater(openWorkspaceRunnable);
            } catch (Exception e) {
            }
        } else {
            try {
                openCNPWindowHelper(appCtx);
            } catch(Exception e) {} // don't crash
        }
    }
    
    /**
     * A window with an opener clones the opener's navigator and workspace. A window without one
     * clones the workplace navigator.
     */
    private static void openCNPWindowHelper(CNPAppContext appCtx) {
        String cnpWindowName = appCtx.getWindowName();

        String cnpWindowOpenerName = appCtx.getWindowOpenerName();
        if (cnpWindowOpenerName == null) {
            openCNPWindow(appCtx);
        } else {
            openCNPWindow(appCtx, cnpWindowOpenerName);
        }

        // Retrieve the currently selected model of the parent window opener workspace
        Workspace appCtxWorkspace = getWorkspace(appCtx);
        // getWorkspace returns null for a null parent context. Windows without an opener therefore
        // always take the URL branch below.
        Workspace parentAppCtxWorkspace = getWorkspace(appCtx.getParentAppContext());
        Navigator appCtxNavigator = getNavigator(appCtx);
        if (parentAppCtxWorkspace != null) {
            // Select the parent's model in the new window, to display the same workspace
            appCtxNavigator.selectWorkspace("",
                parentAppCtxWorkspace.getNavigator().getSelectedModel(),
                parentAppCtxWorkspace.getRequestDef(), false, false);
        // otherwise, use the workspace id passed in the URL parameter
        } else {
            String workspaceId = appCtx.updateURLContext();
            // A null id or a non-empty id is passed on to selectWorkspaceByURL. An empty id leaves
            // the window showing what was cloned.
            if ((workspaceId == null) || (workspaceId.length() > 0)) {
                selectWorkspaceByURL(workspaceId, appCtx);
            }
        }
    }

    /**
     * Returns false for a null context or when the user declines. Otherwise it tears down this
     * window, and the whole client as well when this was the last context.
     */
    public static boolean detachCNPWindow(CNPAppContext appCtx) {
        if (appCtx == null) {
            return false;
        }

        CMWApplet applet = (CMWApplet) appCtx.getApplet();
        String cnpWindowName = appCtx.getWindowName();
        
        int frameCount = FrameMgr.getFrameCount();
        boolean okayToDetach = true;
        // The confirmation dialog appears only when this is the last remaining frame and the
        // context asks for confirmation. Closing any other window never prompts.
        if(frameCount == 1 && appCtx.isConfirmTerminate()) {
            okayToDetach = confirmTerminate(applet);
        }

        // Detach our window from the rest of CNP. If there are no more CNP services running,
        // shut things down.
        if(okayToDetach) {
            if(browserClient) {
                URL pageURL = null;
                try {
                    pageURL = new URL(CNPGlobalAppContext.getCodeBase() + terminationPage);
                } catch(Exception anExcept) {}
                // If detaching the final AppContext, terminate DataBus / EventBus first
                if(CNPAppContextMgr.getAppContextCount() == 1) {
                    destroyCNPWorkplace(terminationPage);
                } else {
                    CNPAppContextMgr.destroyCNPAppContext(appCtx);
                }
            } else {
                // The desktop order matters. The applet stops, its context is destroyed, and the
                // workplace is destroyed only if that was the last context. The applet is
                // destroyed before System.exit, so exit comes last.
                applet.stop();
                boolean allDetached = CNPAppContextMgr.destroyCNPAppContext(appCtx);
                if(allDetached) {
                    destroyCNPWorkplace(null);
                }
                applet.destroy();
                // Call System.exit(0), but only after destroying last AppContext
                if(allDetached) {
                    exitDesktopClient(0);
                }
            }
        }

        return okayToDetach;
    }

    /**
     * Returns true without asking during startup. Otherwise it shows a yes/no dialog with bundle
     * strings, owned by the applet's frame.
     */
    public static boolean confirmTerminate(CMWApplet applet) {
        boolean okayToTerminate = true;

        // Yield to other threads. During startup, terminate without asking
        Thread.currentThread().yield();
        if (!SystemStateMgr.isStartupInProgress()) {
            Bundle bundle = KfwBundle.getBundle();

            int optionChosen = JOptionPane.showOptionDialog(
                WindowAdapter.getFrame(applet),
                bundle.getString("KFWp0002"),
                bundle.getString("KFWp0001"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, null, null);

            // No, Cancel and closing the dialog (CLOSED_OPTION) all fall through to false. Only
            // Yes leaves okayToTerminate true.
            switch (optionChosen) {
            case JOptionPane.NO_OPTION:
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                okayToTerminate = false;
            default: // Yes clicked   
            }
        } else {
            okayToTerminate = true;
        }

        return okayToTerminate;
    }

    /**
     * Method to call from the <code>init()</code> method of the CNP applet
     *
     * @param applet          applet instance (usually, this)
     * @param browserClient   indicates whether client is a web browser client
     * @param params          parameters passed to the applet
     */
    public static void initApplet(CMWApplet applet, boolean browserClient, String[] params)
    {
        // Reset for each applet and set again below if this applet turns out to belong to a
        // foreign thread group.
        terminateAfterBind = false;

        // The first applet builds the manager. If make fails, initApplet returns without binding
        // anything.
        if (firstApplet) {
            try {
                make(applet, browserClient, params);
            } catch (InstantiationException e) {
                return;
            }
            
            // The thread group of the first applet is recorded. Later applets are compared against
            // it, by hash code only.
            ThreadGroup group = Thread.currentThread().getThreadGroup();
            thrgrpHashCode = group.hashCode();
            thrgrpName = group.getName();

            if(CNPGlobalAppContext.systemOutEnabled()) {
                System.out.println("Applet ThreadGroup " +
                    Integer.toHexString(thrgrpHashCode));
            }
        } else {
            ThreadGroup group = Thread.currentThread().getThreadGroup();
            String grpName = group.getName();
            int grpHash = group.hashCode();
            
            // A matching hash means the new applet runs in the same thread group, and nothing
            // changes. A different hash marks the client for termination once this applet is
            // bound. The new group then becomes the reference for the next comparison.
            if (thrgrpHashCode == grpHash) {
                // Same thread group nothing to change
                if (CNPGlobalAppContext.systemOutEnabled()) {
                    System.out.println("Applet ThreadGroup " +
                        Integer.toHexString(thrgrpHashCode) + " okay");
                }
            } else {
                // Different thread group: terminate after binding
                if (CNPGlobalAppContext.systemOutEnabled()) {
                    System.out.println("*** Applet ThreadGroup " +
                        Integer.toHexString(thrgrpHashCode) + " interrupted");
                }
                terminateAfterBind = true;
            }

            thrgrpName = grpName;
            thrgrpHashCode = grpHash;
        }

        CNPAppContext appCtx = null;
        try {
            appCtx = bindCNPWindow(applet);
            firstApplet = false;
            if (terminateAfterBind) {
                // The forced termination skips the confirmation dialog and, for browser clients,
                // redirects to the forced termination page instead of the normal exit page.
                terminate(null, false, true);
                return;
            }
        } catch (InstantiationException e) {
            // When binding fails, the applet's browser context goes back to the URL published most
            // recently, if there was one. The busy call below then runs with a null context.
            showLastPublishedURL(applet);
        }
        
        UIFeedbackMgr.setCNPWindowBusy("CNPClientMgr.initApplet", appCtx, true);
    }

    /**
     * initializePackages
     *
     * Initialize ObjectTypePkg.
     */
    public static void initializePackages() {
        // Walks the package set from ObjectTypeMgr and looks at entries whose value is a nested
        // PropertySet. Any exception ends the walk, and the attribute cache is cleared in every
        // case.
        try {
            PropertySet packages = ObjectTypeMgr.getPackages();
            PropertySet objtypPkg = null;
            Enumeration packageIter = packages.propertyElements();

            while (packageIter.hasMoreElements()) {
                PropertyElement element = (PropertyElement) packageIter.nextElement();
                Object valueObj = element.getValue();
                String pkgName = null;
                
                if (valueObj instanceof PropertySet) {
                    PropertySet pkgValues = (PropertySet) valueObj;
                    pkgName = element.getName();
                    objtypPkg = pkgValues;

                    objtypPkg.getProperty("-1024");
                    
                    if (ObjectTypeMgr.getObjectTypePackage(pkgName + ".") != null) {
                    }
                }
            }
        } catch (Exception e) {
            // If we get an exception here, just give up
        } finally {
                Attribute.clearAttributeCache ();
        }
        
        return;
    }

    /**
     * Method to call from the <code>start()</code> method of the
     *      CNP applet.
     */
    public static void startApplet(CNPAppContext appCtx) {
        // Does nothing for desktop clients. For browser clients it first shows a neutral grey
        // panel and then opens content according to the window's state.
        if (appCtx == null) {
            return;
        }
        
        if (browserClient) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                System.err.println("EXCEPTION: " + "Setting look-and-feel: " + e.toString());
            }

            CMWApplet applet = (CMWApplet) appCtx.getApplet();
            if (applet != null) {
                // The reset panel is the same neutral pane that resetContentPane installs.
                // switchContentPaneHelper later replaces it with the frame adapter's real content
                // pane.
                applet.setBackground(new Color(195, 195, 195));
                applet.resetPanel.setVisible(true);
                applet.setContentPane(applet.resetPanel);
                UIFeedbackMgr.setCNPWindowBusy("CNPClientMgr.startApplet", appCtx, true);
                applet.setVisible(true);
                applet.invalidate();
                applet.validate();
                applet.repaint();
            }

            // Content opens only after logon has set a current user. Windows that start earlier
            // wait on the placeholder pages from bindCNPWindow.
            if (UserManager.getCurrentUser() != null) {
                // Each in-progress flag is cleared right after its work is scheduled or done, so a
                // later start does not repeat it. A rebound context refreshes its objects before
                // its URL workspace opens.
                if (appCtx.isNewWindowInProgress()) {
                    // Open the new window's workspace on the event dispatch thread
                    openCNPWindowOnEventDispatchThread(appCtx);
                    appCtx.setNewWindowInProgress(false);
                } else {
                    if (appCtx.isRebindInProgress()) {
                        appCtx.updateObjects();
                        appCtx.setRebindInProgress(false);
                    }
                    
                    if (CNPGlobalAppContext.isURLEnabled()) {
                        openCNPWorkspaceOnEventDispatchThread(appCtx);
                    }
                }
            }
        }
        return;
    }

    /**
     * Method to call from the <code>stop()</code> method of the
     * CNP applet.
     */
    public static void stopApplet(CNPAppContext appCtx) {
        if (appCtx == null) {
            return;
        }
    }

    /**
     * Method to call from the <code>destroy()</code> method of the CNP
     * applet.
     */
    public static void destroyApplet(CNPAppContext appCtx) {
        // The timeout starts at 300 and can be overridden by cnp.window.timeout. A non-numeric
        // property keeps 300, and a value of 0 disables the abandoned timer completely.
        int maxAge = 300;

	if (appCtx == null) {
	    return;
	}
	
        if(browserClient) {
            String cnpWindowTimeout = CNPGlobalAppContext.getProperty("cnp.window.timeout");
            if ((cnpWindowTimeout != null) && (cnpWindowTimeout.length() > 0)) {
                try {
                    maxAge = Integer.parseInt(cnpWindowTimeout);
                } catch (NumberFormatException nfExcept) {
                }
            }

            if (maxAge != 0) {
                // If no applet binds to this context again before the timer fires,
                // abandonedAppContext destroys the context. bindCNPWindow cancels the timer when a
                // new browser applet binds.
                appCtx.startAbandonedTimer(maxAge,
					   new ActionListener()
					       {
						   public void actionPerformed(ActionEvent actEvent) {
						       CNPClientMgr.abandonedAppContext(appCtx);
						   }
					       }
					   );
            }
        }
	// The context is detached in every mode, whether or not a timer was started.
	CNPAppContextMgr.detachCNPAppContext(appCtx);
    }

    /**
     * Only URL-enabled browser clients switch panes. Off the event thread the work is posted with
     * invokeLater. On the event thread it runs directly, and exceptions there are not caught.
     */
    public static void switchContentPane(CNPAppContext appCtx) {
        if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
            if (!SwingUtilities.isEventDispatchThread()) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            switchContentPaneHelper(appCtx);
                        } catch(Exception e) {} // don't crash
                    }
                };
                try {
                    // Since this is a Swing-related issue better to use the invokeLater
                    // and not the invokeAndWait method
                    SwingUtilities.invokeLater(runnable);
                } catch (Exception e) {
                }
            } else {
                switchContentPaneHelper(appCtx);
            }
        }
    }

    /**
     * Installs the frame adapter's content pane in the applet when it is not already there, and
     * does nothing when no adapter or applet exists.
     */
    private static void switchContentPaneHelper(CNPAppContext appCtx) {
        FrameAdapter frameAdapter = getFrameAdapter(appCtx);
        
        if (frameAdapter != null) {
            JApplet applet = (JApplet) appCtx.getApplet();
            if (applet != null &&
                !frameAdapter.isSameContentPane(applet.getContentPane())) {
                Container cntPane = null;
                
                // The menu bar is set before the pane is swapped, so the new pane appears together
                // with its menus.
                frameAdapter.setMenuBar();
                
                cntPane = frameAdapter.getContentPane();
                // resetContentPane set the validate-root mark while the neutral panel was showing,
                // so it is cleared before the real pane goes in.
                if (frameAdapter.isValidateRoot()) {
                    frameAdapter.setValidateRoot(false);
                }
                
                applet.setContentPane(cntPane); // This causes the top level in the JApplet to be the main JPanel.
                // On the first swap the applet is resized to its preferred size. On every later
                // swap the root pane is shown and laid out again. For example, a count of 1
                // resizes, and counts of 2 or more invalidate, validate and repaint.
                int paneSwitchCount = appCtx.incrementPaneSwitchCount();
                if (paneSwitchCount == 1) {
                    applet.resize(applet.getPreferredSize());
                } else {
                    cntPane = applet.getRootPane();
                    cntPane.setVisible(true);
                    cntPane.invalidate();
                    cntPane.validate();
                    cntPane.repaint();
                }
                UIFeedbackMgr.setForegroundBusy(applet, true, false, false);
            }
        }
    }

    /**
     * The timer is cancelled first so that it cannot fire again. destroyCNPAppContext returns true
     * when the last context is gone, and the whole workplace is then shut down. After cleanup has
     * cleared the manager, that step is skipped.
     */
    public static void abandonedAppContext(CNPAppContext appCtx) {
        appCtx.cancelAbandonedTimer();
        if (CNPAppContextMgr.destroyCNPAppContext(appCtx)) {
            // Terminate DataBus / EventBus
            if (cnpClientMgr != null) {
                destroyCNPWorkplace(terminationPage);
            }
        }
    }

    /**
     * Writes build and browser banner lines for browser clients, sets the look-and-feel, shows a
     * splash screen on the desktop, then creates the Workplace and starts logon. Every path
     * returns true, including a failure during creation or logon.
     */
    public static boolean initCNPWorkplace(CNPAppContext appCtx) {
        // Log build and browser information
        Function func = null;
	
        if (browserClient) {
            CNPGlobalAppContext.setBrowserParameters(appCtx);

            Bundle bundle = KfwBundle.getBundle();
            String clientTitle = bundle.getString("KFW011");
            StringBuffer buf = new StringBuffer(clientTitle);
            StringBuffer buf2 = new StringBuffer();

            buf.append(" Browser Client Applet  ");
            buf.append("Version: ");
            // A missing client.version or client.build system property is appended as the text
            // "null".
            buf.append(System.getProperty("client.version"));
            buf.append(" Build: ");
            buf.append(System.getProperty("client.build"));            

            buf2.append("Browser: ");
            buf2.append(CNPGlobalAppContext.getBrowserType());
            buf2.append(" ");
            buf2.append(CNPGlobalAppContext.getBrowserVersion());
            
            func.print(BUILD_LEVEL_DECORATION);
            func.print("Start Time:  " + new Date().toString());
            func.print(buf.toString());
            func.print(buf2.toString());
            func.print(BUILD_LEVEL_DECORATION);
        }

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.println("EXCEPTION: " + "Setting default look-and-feel: " + e.toString());
        }
        
        // The desktop client shows the splash for SPLASH_DURATION seconds and waits one second
        // before marking the splash busy.
        if(browserClient == false) {
            showSplash(SPLASH_DURATION);
            
            try {
                Thread.sleep(1000);
            } catch (Exception sleepExcept) {
            }
            UIFeedbackMgr.setForegroundBusy(splash, true);
        }

        try {
	    // The Workplace must exist before logon, because logon uses it as the Authorizer and
	    // openCNPWorkplaceHelper loads it afterwards. Logon may only be posted to the event thread
	    // here, so the finally block can run before the dialog closes.
	    workplace = new Workplace(appCtx);
            cnpClientMgr.logon(appCtx, workplace);
        } catch (Exception e) {
            return true;
        } finally {
            SystemStateMgr.setForegroundBusy(false);
        }

        return true;
    }

    /**
     * Marks shutdown, clears the current user and releases every window. In browser mode each
     * window is renamed, marked terminated and, when a page name is given, redirected. Always
     * returns true.
     */
    public static boolean destroyCNPWorkplace(String redirPageFileName) {
        SystemStateMgr.setShutdownInProgress(true);
        UserManager.setCurrentUser(null);
        
        if(browserClient) {
            try {
                Enumeration appContextEnum = CNPAppContextMgr.getAppContexts();

                while (appContextEnum.hasMoreElements()) {
                    CNPAppContext appCtx = (CNPAppContext) appContextEnum.nextElement();
                    Applet applet = appCtx.getApplet();

                    if (applet != null) {
                        // No longer unique
                        if (applet != null)
                            CNPAppContextMgr.setCNPWindowName(applet, "CNP_UNNAMED");

                        (( CMWApplet ) applet).setWindowTerminated();

                        appCtx.setWindowTerminated();
                        // A null or empty page name skips the redirect. The desktop path passes
                        // null.
                        if (redirPageFileName != null && redirPageFileName.length() != 0) {
                            showDocument(appCtx, redirPageFileName, false);
                        }
                    }
                }
            } catch (Exception e) {}
            
            cnpClientMgr.cleanup();
        } else {
            cnpClientMgr.cleanup();
        }
        
        return true;
    }
    
    /**
     * Opens a new CNPWindow as a copy of a workspace.
     */
    public static void openCNPWindow(Workspace workspace) {
        // Desktop only: opens a new applet window that cascades from the given workspace's frame
        // and shows the same selected model. The new navigator is cloned from the source navigator
        // and bound to the new context.
        CMWApplet applet = null;

        if (!browserClient) {
            applet = CMWApplet.makeCMWApplet();
            CNPAppContext appCtx = applet.getAppContext();

            Workspace workspace2 = new Workspace(appCtx);
            workspace2.openWorkspaceFrameCascaded((WorkspaceFrame) workspace.getParentContainer());

            // Create a cloned navigator for the new CNP window's workspace
            Navigator navigator2 = new Navigator(workspace.getNavigator(), appCtx);
            workspace2.setNavigator(navigator2);
            navigator2.setCurrentWorkspace(workspace2);
            // The new workspace is rendered before its property pool is replaced and before the
            // model is selected.
            workspace2.render(0);

            // Make a copy of the top-level parent workspace's PropertyContextPool
            // and set it into the cloned navigator
            PropertyContextPool propPool = (PropertyContextPool)ObjectCloneHelper.cloneShallow(workspace.propertyPool);
            workspace2.propertyPool = propPool;
            navigator2.setPropertyPool(propPool);
            
            // Select the parent's model in the new window, to display the same workspace
            navigator2.selectWorkspace("",
                workspace.getNavigator().getSelectedModel(),
                workspace.getRequestDef(), false, false);
            navigator2.syncHistoryActions();
        }
    }

    /**
     * Open a new CNPWindow with specified model
     */
    public static void openCNPWindow(Navigator navigator, ModelEvent modelEvent) {
        // Desktop only: opens a new applet window that shows the event's model. The new window
        // cascades from the navigator's current workspace frame, or opens a fresh frame when there
        // is none.
        CMWApplet applet = null;

        if (!browserClient) {

            applet = CMWApplet.makeCMWApplet();
            CNPAppContext appCtx = applet.getAppContext();

            Workspace workspace2 = new Workspace(appCtx);
            
            // Use the current workspace's frame as the base for cascading
            Workspace workspace = navigator.getCurrentWorkspace();
            FrameAdapter frame = null;

            if (workspace != null) {
                frame = (FrameAdapter) workspace.getParentContainer();
            }
            
            if (frame != null) {
                workspace2.openWorkspaceFrameCascaded(frame);
            } else {
                workspace2.openWorkspaceFrame();
            }

            // Create a cloned navigator for the new CNP window's workspace
            workspace2.openWorkspace(new Navigator(navigator, appCtx));
            // The event's model is cast to PBasedModel, so any other model type throws
            // ClassCastException.
            workspace2.selectModel((PBasedModel) modelEvent.getModel());
        }
    }

    /**
     * Opens a new CNPWindow as a copy of the opener window's workspace.
     */
    public static void openCNPWindow(CNPAppContext appCtx, String cnpWindowOpenerName) {
        // Browser only. When the opener's context and workspace are found, the opener becomes this
        // context's parent, and its navigator and property pool are cloned. Nothing is selected
        // here; openCNPWindowHelper selects the parent's model afterwards.
        if (browserClient) { // Dual-Window Support
            String cnpWindowName = appCtx.getWindowName();
            
            Workspace workspace = null;
            String cnpWindowUniqueName = appCtx.getWindowName();
            
            if (cnpWindowOpenerName != null) {
                CNPAppContext parentAppCtx = CNPAppContextMgr.findAppContext(cnpWindowOpenerName);
                if (parentAppCtx != null) {
                    appCtx.setParentAppContext(parentAppCtx);
                    
                    workspace = getWorkspace(parentAppCtx);
                    if (workspace != null) {
                        Workspace workspace2 = new Workspace(appCtx);
                        workspace2.openWorkspaceFrame();

                        // Create a cloned navigator for the new CNP window's workspace
                        Navigator navigator2 = new Navigator(workspace.getNavigator(), appCtx);
                        workspace2.setNavigator(navigator2);
                        navigator2.setCurrentWorkspace(workspace2);
                        
                        // Make a copy of the top-level parent workspace's PropertyContextPool
                        // and set it into the cloned navigator
                        PropertyContextPool propPool = (PropertyContextPool)ObjectCloneHelper.cloneShallow(workspace.propertyPool);
                        workspace2.propertyPool = propPool;
                        navigator2.setPropertyPool(propPool);
                        navigator2.syncHistoryActions();
                    }
                }
            }
        }
    }

    /**
     * Browser only. Clones the workplace's global navigator for a window without an opener. Unlike
     * the opener version, the property pool is not replaced and history actions are not synced.
     */
    public static void openCNPWindow(CNPAppContext appCtx) {
        if (browserClient) { // Dual-Window Support
            String cnpWindowName = appCtx.getWindowName();
            String cnpWindowUniqueName = appCtx.getWindowName();
            
            if (workplace != null) {
                Navigator navigator = workplace.getNavigator();
                if (navigator != null) {
                    Navigator navigator2 = new Navigator(navigator, appCtx);
                    Workspace workspace2 = new Workspace(appCtx);
                    workspace2.openWorkspaceFrame();
                    workspace2.setNavigator(navigator2);
                    navigator2.setCurrentWorkspace(workspace2);
                }
            }
        }
    }

    /**
     * Posts the stop with invokeLater when called off the event thread; exceptions are swallowed
     * in both paths.
     */
    public static void stopCNPWindow(CNPAppContext appCtx) {
        if (appCtx == null) {
            return;
        }

        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        stopCNPWindowHelper(appCtx);
                    } catch(Exception e) {} // don't crash
                }
            };
            try {
                SwingUtilities.invokeLater(runnable);
            } catch (Exception e) {
            }
        } else {
            try {
                stopCNPWindowHelper(appCtx);
            } catch(Exception e) {} // don't crash
        }
    }

    /**
     * Clears any workspace switch, cancels the current workspace's pending requests and clears its
     * skip-restore condition. Setting the URL to "UNKNOWN" makes openCNPWorkspaceHelper ask the
     * browser for the real URL on the next start.
     */
    public static void stopCNPWindowHelper(CNPAppContext appCtx) {
        // Clear any workspace switch still in progress
        if (isWorkspaceSwitchInProgress(appCtx)) {
            setWorkspaceSwitchInProgress(appCtx, false);
        }
        
        Navigator navigator = getNavigator(appCtx);
        if (navigator != null) {
            Workspace workspace = navigator.getCurrentWorkspace();
            if (workspace != null) {
                ContextGroup contextGroup = workspace.getContextGroup();
                if (contextGroup != null) {
                    contextGroup.cancelAllRequests();
                }
                workspace.setSkipRestoreCondition(false);
            }
        }
        // For good measure, clear any previous URL
        appCtx.setLastRenderedURL("UNKNOWN");
    }

    /**
     * Ends the whole JVM, so it is only reached on desktop paths, after the workplace has been
     * destroyed.
     */
    public static void exitDesktopClient(int exitValue) {
	System.exit(exitValue);
    }

    public static Workplace getWorkplace() {
        return(workplace);
    }

    /**
     * Returns the first Navigator among the context's bound objects, or null when the context is
     * null or nothing matches. The order of the bound objects decides which one wins.
     */
    public static Navigator getNavigator(CNPAppContext appCtx) {
        Navigator navigator = null;
        
        if (appCtx != null) {
            Enumeration objectEnum = appCtx.getBoundObjects();
            if (objectEnum != null) {
                AppContextBindable theObject = null;
                while (objectEnum.hasMoreElements()) {
                    theObject = (AppContextBindable) objectEnum.nextElement();
                    if (theObject instanceof Navigator) {
                        navigator = (Navigator) theObject;
                        break;
                    }
                }
            }
        }
        
        return navigator;
    }
    
    /**
     * With a null context, the context manager's best available context is searched instead. The
     * result is null when there is no context or no FrameAdapter is bound to it.
     */
    public static FrameAdapter getFrameAdapter(CNPAppContext appCtx) {
        FrameAdapter frameAdapter = null;
        CNPAppContext theAppCtx = null;
        if (appCtx == null) {
            theAppCtx = CNPAppContextMgr.getBestAvailableAppContext();
        } else {
            theAppCtx = appCtx;
        }
        
        if (theAppCtx == null) {
            return null;
        }

        Enumeration objectEnum = theAppCtx.getBoundObjects();
        if (objectEnum != null) {
            AppContextBindable theObject = null;
            while (objectEnum.hasMoreElements()) {
                theObject = (AppContextBindable) objectEnum.nextElement();
                if (theObject instanceof FrameAdapter) {
                    frameAdapter = (FrameAdapter) theObject;
                    break;
                }
            }
        }
        
        return frameAdapter;
    }

    /**
     * Looks a navigator up by window name. A null or empty name returns null without any lookup.
     */
    public static Navigator getNavigator(String cnpWindowName) {
        Navigator navigator = null;

        if ((cnpWindowName == null) || (cnpWindowName.length() == 0)) {
            return navigator;
        }

        CNPAppContext appCtx = CNPAppContextMgr.findAppContext(cnpWindowName);
        if (appCtx != null)
            navigator = getNavigator(appCtx);
        
        if (navigator != null)
            if (navigator == Workplace.getWorkplace().getNavigator()) {
            }
        
        return navigator;
    }

    /**
     * Returns the first Workspace among the context's bound objects, or null when there is none.
     */
    public static Workspace getWorkspace(CNPAppContext appCtx) {
        Workspace workspace = null;
        
        if (appCtx != null) {
            Enumeration objectEnum = appCtx.getBoundObjects();
            if (objectEnum != null) {
                AppContextBindable theObject = null;
                while (objectEnum.hasMoreElements()) {
                    theObject = (AppContextBindable) objectEnum.nextElement();
                    if (theObject instanceof Workspace) {
                        workspace = (Workspace) theObject;
                        break;
                    }
                }
            }
        }
        
        return workspace;
    }

    /**
     * Finds the Application Context based on the passed-in adapter. It is sometimes
     * necessary to go backwards through the adapter structure to find a non-null
     * application context. Sometimes it is still necessary to resort to the passed-in
     * adapter's name, since some adapters do not build and maintain the adapter hierarchy
     */
    public static CNPAppContext findAppContext(Adapter adapter) {
        // The do/while(false) block exists only so that break can skip to the return.
        CNPAppContext appCtx = null;

    	do {
	    if(adapter == null) {
		break;
	    }
	    
            Adapter theAdapter = adapter;
	    
	    // First check adapter hierarchy
            while (theAdapter != null) {
                CNPAppContext _appCtx = theAdapter.getAppContext();
                if (_appCtx != null) {
                    appCtx = _appCtx; 
                    break;
                }
                theAdapter = theAdapter.getParent();
            }

	    // If not found, check the adapter's window name
            if (appCtx == null) {
                String cnpWindowName = adapter.getCNPWindowName();
                if ((cnpWindowName != null) && (cnpWindowName.length() != 0)) {
                   appCtx = CNPAppContextMgr.findAppContext(cnpWindowName);
                  break;
                }
            }
	    
        } while(false);

        return appCtx;
    }
    
    public static CNPAppContext findAppContext(Container container) {
        // Tries three sources in order: the enclosing dialog adapter, then the enclosing frame
        // adapter, then the context manager's own lookup by container. The first non-null context
        // wins.
        CNPAppContext appCtx = null;
        
        if (container != null) {
            DialogAdapter dlgAdapter = DialogAdapter.findDialogAdapter(container);
            if (dlgAdapter != null) {
                appCtx = dlgAdapter.getAppContext();
            }
            
            if (appCtx == null) {
                FrameAdapter frameAdapter = FrameMgr.findFrameAdapter(container);
                if (frameAdapter != null) {
                    appCtx = frameAdapter.getAppContext();
                }
            }

            if (appCtx == null) {
                appCtx = CNPAppContextMgr.findAppContext(container);
            }
        }
        
        return appCtx;
    }

    public void destroy() {
    }

    public void finalize() {
    }

    /**
     * Standard termination of CNP. Prompts user for confirmation
     * and terminates applet
     */
    public static void terminate(CNPAppContext appCtx)
    {
	terminate(appCtx, true, false);
    }

    /*
     * Terminate CNP by destroying all CNP workplaces as well as the applet.
     *
     * @param appCtx Application context where terminate was initiated.  May be
     * null in the case of a forced termination.
     * @param askUserPermission Whether user should be prompted before
     * terminating.
     * @param applicationDown Whether application is down.  If true, browser
     * clients are redirected to the forced termination page instead of the
     * normal termination page.
     */
    public static void terminate(CNPAppContext appCtx,
        boolean askUserPermission,
        boolean applicationDown)
    {
	// Holds the applet operation lock for the whole termination, so it cannot interleave with
	// other work synchronized on that lock. A null context uses the manager's fallback applet,
	// which becomes the owner of the confirmation dialog.
	CMWApplet applet = null;
	boolean terminate = true;

	synchronized(CMWApplet.getOperationInProgressLock())
	{
	    if(appCtx == null) {
		applet = (CMWApplet) CNPAppContextMgr.getSafeApplet();
	    } else {
		applet = (CMWApplet) appCtx.getApplet();
	    }

	    if(askUserPermission) {
		if (confirmTerminate(applet)) {
		    terminate = true;
		} else {
		    terminate = false;
		}
	    }

	    if(terminate) {
		// Browser clients are redirected to the forced or the normal exit page, depending on
		// applicationDown. Desktop clients destroy the workplace without a page and then exit the
		// JVM.
		if(browserClient) {
		    if(applicationDown) {
			destroyCNPWorkplace(forceTerminationPage);
		    } else {
			destroyCNPWorkplace(terminationPage);
		    }
		} else {
		    destroyCNPWorkplace(null);
		    exitDesktopClient(0);
		}
	    }

	    if (CNPGlobalAppContext.systemOutEnabled()) {
		System.out.println("*** CNP Client terminated");
	    }
	}
    }

    /**
     * Releases the helpers in order (logon dialog, workplace, frame manager, context manager),
     * then clears the manager reference so isInitialized turns false and shuts down the buses and
     * model managers. The static flags are reset so the next initApplet is treated as a first
     * applet and calls make again.
     */
    public void cleanup() {
        if (logonDialog != null) {
            logonDialog.cleanup();
            logonDialog = null;
        }

        if (workplace != null) {
            workplace.cleanup();
            workplace = null;
        }

        if (frameMgr != null) {
            frameMgr.cleanup();
            frameMgr = null;
        }

        if (appContextMgr != null) {
            appContextMgr.cleanup();
            appContextMgr = null;
        }
        
        if (cnpClientMgr != null) {
            cnpClientMgr = null;
        }
        
        DataBus.shutDownDataBus();
        EventBus.shutDownEventBus();
        QueryModelMgr.shutDownQueryModelMgr();
        EventModelMgr.shutDownEventModelMgr();
        RequestFactory.shutDownRequestFactory();
        ServerStatusDialog.shutdownServerStatusDialog();
        
        splash = null;
        splashFrame = null;
        // The timing values from setParametersFromEnvironment are not reset, so the failsafe and
        // overlap settings read at the first start stay in force.
        firstApplet = true;
        
        logonDialog = null;
        
        workspaceNotFoundURL = null;
        workspaceNotFoundArgs = null;
        
        workplaceLoaded = false;
        terminateAfterBind = false;

        Adapter.resetAdapterCounter();
	CMWApplet.cleanupStatic();
    }

    /**
     * Selects the workspace for the given URL
     */
    public static void selectWorkspaceByURL(String workspaceId, CNPAppContext appCtx) {
        // Opens or switches to the workspace described by the context's URL properties. Every
        // failure, including a null or empty id, ends on the workspace-not-found page in a new
        // browser window.
        try {
                if (workspaceId == null || workspaceId.length() <= 0) {
                    throw new IllegalArgumentException("Required URL arguments invalid");
                }
                
                // Get the navigator currently set in the Client Applet
                Navigator navigator = getNavigator(appCtx);
                
                if (navigator != null) {
                    // If no workspace is displayed in this navigator yet,
                    // open the Home workspace, otherwise switch to it
                    if (navigator.getCurrentWorkspace().getParentContainer() == null) {
                        workplace.openHomeWorkspace(
                            appCtx.getProperty("-5001"),
                            appCtx.getProperty("-1021A"),
                            appCtx.getProperty("-1020"),
                            appCtx.getProperty("-2400"),
                            appCtx.getProperty("-10105"));
                    }
                    else
                        navigator.selectWorkspace(
                            appCtx.getProperty("-5001"),
                            appCtx.getProperty("-1021A"),
                            appCtx.getProperty("-1020"),
                            appCtx.getProperty("-2400"),
                            appCtx.getProperty("-10105"));
                }
        } catch (Exception ex2) {
            try {
                showDocument(appCtx, workspaceNotFoundPage, true);
            } catch (Exception ex3) {}
        }
    }

    /**
     * Returns the content pane of the context's frame adapter, or null when there is no context or
     * adapter.
     */
    public static Container getAdapterContentPane(CNPAppContext appCtx) {
        Container container = null;
        
        if (appCtx != null) {
            String cnpWindowName = appCtx.getWindowName();

            FrameAdapter frameAdapter = getFrameAdapter(appCtx);
            
            if (frameAdapter != null) {
                container = frameAdapter.getContentPane();
            }
        }
        
        return container;

    }

    /**
     * Publishes the rendered page URL to the browser window.
     */
    public static void publishURL(final URL pageURL, final CNPAppContext appCtx) {
        // Only whether publishURLDelay is positive matters here. A positive value runs the publish
        // on a new plain thread; otherwise it runs later on the event dispatch thread. Clients
        // that are not URL-enabled browser clients publish nothing.
        if (CNPGlobalAppContext.isURLEnabledBrowserClient()) {
            Runnable publishProc = new Runnable() {
                public void run() {
                    runPublishURL(pageURL, appCtx);
		}
	    };

	    if(publishURLDelay > 0) {
		Thread delayedPublishProc = new Thread(publishProc) {
			public void run() {
			    super.run();
			}
		    };

		delayedPublishProc.start();
	    } else {
		// Execute publishURL function using the event thread
		SwingUtilities.invokeLater(publishProc);
	    }
        }
    }
    
    /**
     * Records the URL as the last one rendered and marks the context ready to render before
     * telling the page. lastPublishedURL changes only after the page's publishURL function has
     * been called without an exception.
     */
    private static void runPublishURL(URL pageURL, CNPAppContext appCtx) {
	if(CNPGlobalAppContext.systemOutEnabled()) {
	    CMWApplet applet = (CMWApplet) appCtx.getApplet();
	    System.out.println("PublishURL " + applet.appletID);
	}

	appCtx.setLastRenderedURL(pageURL.toString());

	appCtx.setRenderReady(true);
	try {
	    // A successful render ends any server reconnect, so the flag is cleared here.
	    CNPClientMgr.setServerReconnectInProgress(false);
	    JSObject win = appCtx.getWindow();
	    if (win != null) {
		win.call("publishURL",
			 new String[] { pageURL.toString() });
		lastPublishedURL = pageURL;
	    }
	} catch (Exception e) {
	    if(CNPGlobalAppContext.systemOutEnabled()) {
		System.out.println("*** PublishURL exception " + appCtx.getAppletID());
	    }
	}
    }

    /**
     * Calls the page's setCookieTargetURL JavaScript function with no arguments. A missing window
     * or a failing call is ignored.
     */
    public static void setCookieTargetURL(CNPAppContext appCtx) {
        JSObject win = null;
        
        try {
            win = appCtx.getWindow();

            if (win != null) {
                win.call("setCookieTargetURL", new String[] {});
                win = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Sets the workplace attribute to indicate a workspace switch is occurring
     */
    public static boolean setWorkspaceSwitchInProgress(CNPAppContext appCtx,
        boolean workspaceSwitchInProgress) {
        // Starts or ends a workspace switch for one context. It returns false only when a switch
        // is being started while the server is unavailable; in that case the alert is shown and
        // nothing else changes. The global SystemStateMgr flag is set before that check.
        boolean success = true;
        
        SystemStateMgr.setWorkspaceSwitchInProgress(workspaceSwitchInProgress);
        
        synchronized(wsSwitchLock) {
            if(appCtx != null) {
                appCtx.getAppletID();
            }

            if(workspaceSwitchInProgress) {
                success = SystemStateMgr.isServerAvailable();
                if(!success) {
                    UIFeedbackMgr.presentSystemAlert(SystemStateMgr.getServerState(),
                        SystemStateMgr.getServerStateProperties());
                    return false;
                }
            }
            
            // Records whether the context was already switching, so that a repeated start or end
            // does not reset the vote count or the failsafe thread.
            boolean currentState = (appCtx != null) && appCtx.isContextSwitchInProgress();
            
            if (workspaceSwitchInProgress) {
                UIFeedbackMgr.setCNPWindowBusy("SwitchWorkspace", appCtx, true); 
                if (appCtx != null) {
                    Workspace workspace = getWorkspace(appCtx);
                    if (workspace != null && !currentState) {
                        // The workspace waits for 2 votes before a switch is complete, plus one
                        // when the current context is a graph context that is itself switching.
                        // For example, a graph context in the middle of a switch gives 3.
                        int expectedVotes = 2;
                        
                        // If there are graphs in the current context,
                        // then they will need to complete the workspace-switch, too.
                        Navigator navigator = getNavigator(appCtx);
                        if (navigator != null) {
                            Context currentContext = navigator.getCurrentContext();
                            if (currentContext instanceof SGraphContext
                                && ((SGraphContext) currentContext).isContextSwitchInProgress()) {
                                expectedVotes++;
                            }
                        }
                        workspace.setWorkspaceSwitchExpectedVotes(expectedVotes);
                    }
                    
                    if (currentState) {
                        if (CNPGlobalAppContext.systemOutEnabled)
                            System.out.println("WorkspaceSwitch already InProgress " +
                                appCtx.getAppletID());
                    } else {
                        // Only a real transition into the switch state starts a failsafe thread. A
                        // repeated start only logs.
                        appCtx.setContextSwitchInProgress(true);
                        startWorkspaceSwitchFailsafeThread(appCtx);
                    }
                }
		
                if(CNPGlobalAppContext.isURLEnabledBrowserClient()) {
                    // URL-enabled browser clients show the neutral panel for the duration of the
                    // switch.
                    resetContentPane(appCtx);
                }
            } else {// Else we are completing a workspace-switch. Perform the necessary cleanup operations
                // Interrupt the failsafe thread, if active
                if(wsSwitchFailsafeThread != null) {
                    // Make sure we aren't interrupting ourself or a thread
                    // that's already been interrupted
                    if(Thread.currentThread() != wsSwitchFailsafeThread &&
		       !(wsSwitchFailsafeThread.isInterrupted())  ) {
                        wsSwitchFailsafeThread.interrupt();
                    }
                    wsSwitchFailsafeThread = null;
                }
                
                UIFeedbackMgr.setCNPWindowBusy("SwitchWorkspace", appCtx, false);
                if (appCtx != null) {
                    Workspace workspace = getWorkspace(appCtx);
                    if (workspace != null && currentState) {
                        // Once the switch has ended, the expected vote count goes back to 1.
                        workspace.setWorkspaceSwitchExpectedVotes(1);
                    }
                    
                    if (!currentState) {
                        if (CNPGlobalAppContext.systemOutEnabled)
                            System.out.println("WorkspaceSwitch already NotInProgress " +
                                appCtx.getAppletID());
                    } else {
                        appCtx.setContextSwitchInProgress(false);
                    }
                }
            }
        }

        return(success);
    }

    public static void startWorkspaceSwitchFailsafeThread( CNPAppContext appCtx )
    {
        // Starts a thread that re-checks every workspaceSwitchFailsafe seconds while the context's
        // switch count still equals the value captured now. For example, with 300 it sleeps 300000
        // ms per check.
        int wsSwitchCount = appCtx.getContextSwitchCount();
	wsSwitchFailsafeThread =  new Thread() {
		private CNPAppContext _appCtx = appCtx;
		private int _wsSwitchCount = wsSwitchCount;

		public void run() {
		    try {
			while(appCtx.getContextSwitchCount() == _wsSwitchCount)
			{
			    sleep(workspaceSwitchFailsafe * 1000);
			}
		    } catch(InterruptedException interrupt) {
			// The workspace switch completed normally
			return;
		    }

		    // Reached once the switch count has changed. The lock is the same one
		    // setWorkspaceSwitchInProgress takes, and Java monitors are re-entrant, so the nested
		    // call below does not block.
		    synchronized(wsSwitchLock) {
			boolean currentState = appCtx.isContextSwitchInProgress();
			// Clear a workspace switch that is still hung
			if(currentState) {
			    setWorkspaceSwitchInProgress(appCtx, false);
			    if(CNPGlobalAppContext.systemOutEnabled()) {
				System.out.println("*** Clearing workspaceSwitchInProgress based on time out for app context: " + appCtx.getAppletID());
			    }       

                        Workspace workspace = getWorkspace(appCtx);
                        if (workspace != null) {
                            ContextGroup contextGroup = workspace.getContextGroup();
                            if (contextGroup != null) {
				contextGroup.cancelAllRequests();
                            }
			    }
			}
		    }
		}
	    };
	wsSwitchFailsafeThread.start();
    }

    /**
     * A null context asks whether any context is switching; otherwise it asks only about the given
     * context.
     */
    public static boolean isWorkspaceSwitchInProgress(CNPAppContext appCtx) {
        boolean state = false;
        
        if (appCtx == null) {
            state = isWorkspaceSwitchInProgress();
        } else {
            state = appCtx.isContextSwitchInProgress();
        }

        return state;
    }
    
    /**
     * Stops at the first context that is switching. Returns false when there are no contexts.
     */
    public static boolean isWorkspaceSwitchInProgress() {
        boolean state = false;
        
        Enumeration appCtxEnum = CNPAppContextMgr.getAppContexts();
        if (appCtxEnum != null) {
            while (appCtxEnum.hasMoreElements()) {
                CNPAppContext appCtx = (CNPAppContext) appCtxEnum.nextElement();
                state = appCtx.isContextSwitchInProgress();
                if (state) {
                    break;
                }
            }
        }

        return state;
    }

    /*
     * Replace ContentPane with Neutral Panel
     *
     */
    public static void resetContentPane(CNPAppContext appCtx)
    {
	// Installs the neutral reset panel unless it is already showing, and marks the frame adapter
	// as the validate root until switchContentPaneHelper clears that mark. The context must not be
	// null.
	CMWApplet applet = (CMWApplet) appCtx.getApplet();
	if(applet != null) {
	    Container oldPane = applet.getContentPane();
	    if(oldPane != applet.resetPanel) {
		applet.setContentPane(applet.resetPanel);
	    }
	    
            FrameAdapter frameAdapter = getFrameAdapter(appCtx);
            if (frameAdapter != null) {
                frameAdapter.setValidateRoot(true);
            }
	}
    }

    /**
     * Attempts to render the specified document
     * 
     * @param appCtx           The context for the intended target browser window
     * @param fileName         The string representation of the relative file name / URL
     * @param resetContentPane indicates whether or not the ContentPane must be reset.
     */
    public static void showDocument(CNPAppContext appCtx,
        String fileName, boolean resetContentPane) {
        Applet applet = null;

        // The switch state is cleared for every call, even on the desktop or when the file name is
        // empty.
        setWorkspaceSwitchInProgress(appCtx, false);
        
        if (browserClient) {
            if (fileName != null && fileName.length() != 0) {
		do {
		    if(appCtx == null) {
			break;
		    }

		    applet = appCtx.getApplet();
		    if(applet == null) {
			break;
		    }

		    try {
			// The page URL is the code base string followed by the file name, for example the code
			// base followed by "exit.html". A malformed result, a missing context, applet or
			// window, or a failing JavaScript call silently ends the method.
			URL url = new URL(CNPGlobalAppContext.getCodeBase() +
			    fileName);
			if (resetContentPane) {
			    resetContentPane(appCtx);
			    // Open the requested URL within a new window
                            String[] fnArgs = new String[] {url.toString() };
                            // With resetContentPane, the page's openNewBrowserWindow function
                            // opens the URL in a new window. Otherwise the applet's "_parent"
                            // frame is replaced.
                            appCtx.getWindow().call("openNewBrowserWindow", fnArgs);
			} else {
			    // Open the requested URL within the current frame, blowing away contents
			    applet.getAppletContext().showDocument(url, "_parent");
			}
		    } catch (Exception e) {
			break;
		    }
		} while(false);
		applet = null;
	    }
        }
    }
    
    /**
     * Does nothing until some URL has been published successfully.
     */
    public static void showLastPublishedURL(Applet applet) {
        if (lastPublishedURL != null) {
            applet.getAppletContext().showDocument(lastPublishedURL);
        }
    }

    /**
     * Asks the server for the two resource base URLs and stores them as global properties. A
     * failed request is cleaned up and turned into FailedOperationException. A property missing
     * from the result keeps its earlier value, because only non-null values are stored.
     */
    public static void setResourceBaseURLGlobalProperties() {
        PBasedRequest getResourceBaseURLsRequest = null;
        PBasedModel results = null;
        String _tmpResourceBaseURL = null;
        String _tmpAgentResourceBaseURL = null;
        Object contextValue = null;

        try {
            getResourceBaseURLsRequest = RequestFactory.makeRequest("FILE", 0, "FILE", "");
            // The request carries two constraints: the flag "-10505" set to true and the host from
            // cnp.http.url.host.
            getResourceBaseURLsRequest.putConstraint("-10505", new Boolean(true));
            getResourceBaseURLsRequest.putConstraint("-10508", CNPGlobalAppContext.getProperty("cnp.http.url.host"));
            getResourceBaseURLsRequest.execute();
        } catch (Exception ex) {
            // If the request failed, report the failure
            if (getResourceBaseURLsRequest != null) {
	        getResourceBaseURLsRequest.cleanup();
	    }

            throw new FailedOperationException();
        }

        if (getResourceBaseURLsRequest != null) {
            contextValue = getResourceBaseURLsRequest.getResult();
        }

        if (contextValue != null && contextValue instanceof PBasedModel) {
            results = (PBasedModel) contextValue;            
            _tmpAgentResourceBaseURL = (String) results.getProperty("-10506");
            _tmpResourceBaseURL = (String) results.getProperty("-10507");

            /*
             * If the server did not supply either URL, derive one
             * from the DataBus IOR URL
             */
            if(_tmpResourceBaseURL == null && _tmpAgentResourceBaseURL == null) {
                // When neither URL is returned, the agent base URL is derived from the DataBus IOR
                // URL. The query is stripped, the string is cut after the last '/', and a
                // "/cnp/client/ior/" segment is replaced. For example,
                // "…/cnp/client/ior/x.ior?a=1" becomes "…/cnp/client/ior/" and then
                // "…/cnp/kdh/lib/".
                String iorURLStr = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus");
                if(iorURLStr != null) {
                    int qMark = iorURLStr.indexOf('?');
                    if(qMark >= 0) {
                        iorURLStr = iorURLStr.substring(0, qMark);
                    }

                    int slash = iorURLStr.lastIndexOf('/');
                    if(slash >= 0) {
                        _tmpAgentResourceBaseURL = iorURLStr.substring(0, slash + 1);
                        if((slash = _tmpAgentResourceBaseURL.lastIndexOf("/cnp/client/ior/")) >= 0) {
                            _tmpAgentResourceBaseURL = _tmpAgentResourceBaseURL.substring(0, slash) + 
                                "/cnp/kdh/lib/";
                        }
                    }
                }
            }
        }

        if (_tmpAgentResourceBaseURL != null) {
            CNPGlobalAppContext.putProperty("-10506", _tmpAgentResourceBaseURL);
        }
        
        if (_tmpResourceBaseURL != null) {
            CNPGlobalAppContext.putProperty("-10507", _tmpResourceBaseURL);
        }
    }

    public static void dumpBoundObjects(CNPAppContext appCtx) {
    }

    /**
     * Has effect only for URL-enabled browser clients; otherwise the flag is left as it is.
     */
    static void setServerReconnectInProgress(boolean inProgress) {
        if(CNPGlobalAppContext.isURLEnabledBrowserClient()) {
            CNPClientMgr.serverReconnectInProgress = inProgress;
        }
    }

    /**
     * The splash is owned by the frame of the best available context, or has no owner when there
     * is none. Its text depends on the user's permission only after the workplace has loaded;
     * before that the text is null.
     */
    public static void showSplash(int bye) {
        FrameAdapter frameAdapter = getFrameAdapter(null);
        Frame frame = null;
        if (frameAdapter != null) {
            frame = WindowAdapter.getFrame((Container) frameAdapter.getComponent());
        }
        
        splashFrame = new JWindow(frame);
        splashFrame.setVisible(false);

        String splashText = null;
        
        // Choose the splash text by the user's permission
        if (workplaceLoaded) {
            if( UserManager.getCurrentUser().isPermitted("KFW/FEATURE/DE/ENABLE") ) {
                splashText = KfwBundle.getBundle().getString("KFWz0005");
            } else {
                splashText = KfwBundle.getBundle().getString("KFWz0004");
            }
        }

        // The argument bye is the display time, which initCNPWorkplace passes as SPLASH_DURATION
        // seconds. The listener drops the splash references when the splash reports that it is
        // finished.
        splash = new Splash(splashFrame, ResImage.getImage("SPLASH"), bye, new SplashListener(), splashText);

        splash.toFront();
    }

    private static class SplashListener 
        implements ActionListener {
        /**
         * Runs the dismissal on the event dispatch thread, whichever thread sends the event.
         */
        public void actionPerformed(ActionEvent event) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            dismissSplash();
                        }
                    }
                 );
            } else {
                dismissSplash();
            }
        }
        
        /**
         * Only drops the static references; showSplash is responsible for creating them.
         */
        public void dismissSplash() {
            splash = null;
            splashFrame = null;
        }
    }
    
    /**
     * The flag is set before the dialog is scheduled. Windows that bind in the meantime therefore
     * go to the logon-in-progress page, until modelSelected clears it.
     */
    public void logon(final CNPAppContext appCtx, final Authorizer auth) {
        logonInProgress = true;

        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    logonOnEventDispatchThread(appCtx, auth, CNPClientMgr.this);
                }
            });
        } else {
            logonOnEventDispatchThread(appCtx, auth, this);
        }
    }

    /**
     * The dialog is parented to the applet's root container and filled with the user, the "-12100"
     * property and the new-user pattern from global properties. The listener is normally this
     * manager, whose modelSelected finishes startup when logon succeeds.
     */
    public static void logonOnEventDispatchThread(CNPAppContext appCtx, Authorizer auth, ModelSelectListener listener) {
        JApplet applet = (JApplet) appCtx.getApplet();
        
        logonDialog = new LogonDialog((Container) SwingUtilities.getRoot(applet),
                CNPGlobalAppContext.getProperty("USER"),
                CNPGlobalAppContext.getProperty("-12100"),
                CNPGlobalAppContext.getProperty("cnp.authorization.newUserPattern"),
                auth);

        logonDialog.addModelSelectListener(listener);
        logonDialog.run();

        return;
    }

    public static void dumpParentChain(Component acomponent){
        if (acomponent == null) {
            return;
        }
        
        // Loop until there's no parent container
        for (Component child = acomponent; child != null; child = child.getParent()) {
        }
    }

    /**
     * Finishes startup after a successful logon. It reports loading, opens the workplace for the
     * dialog's context, closes the dialog and ends startup. When loading failed, it redirects
     * every window to the load-failed page and exits on the desktop. Any exception is swallowed.
     */
    public void modelSelected(ModelEvent modelEvent) {
        try {
            logonInProgress = false;
            logonDialog.removeModelSelectListener(this);
            logonDialog.reportStatus(ResString.getString("LOADING_WP"));

            // Examine the window targeted by the logon event
            CNPAppContext appCtx = logonDialog.getAppContext();
            if (appCtx != null) {
                CMWApplet applet = (CMWApplet) appCtx.getApplet();

                // The call waits for completion, so workplaceLoaded already holds the load result
                // when it is checked below. The dialog is passed on as the status reporter.
                openCNPWorkplaceOnEventDispatchThread(appCtx, logonDialog);
            }

            logonDialog.end();
            logonDialog = null;

            SystemStateMgr.setStartupInProgress(false);

            if (workplaceLoaded == false) {
                // Ensure that CNP service is stopped on each Appcontext
                destroyCNPWorkplace(workplaceLoadFailedPage);

                if (!browserClient) {
		    exitDesktopClient(0);
                }
            }
        } catch (Exception e) {
        }
    }

    public void modelOpened(ModelEvent modelEvent) {
    }
   
    /**
     * The single manager instance. It is non-null from make until cleanup, and isInitialized and
     * isTerminated depend on that.
     */
    private static CNPClientMgr cnpClientMgr = null;
    private static FrameMgr      frameMgr      = null;
    private static CNPAppContextMgr appContextMgr = null;
    private static Workplace workplace = null;
    private static ClassLoader classloader = null;
    
    /**
     * Set only while the logon dialog is open; modelSelected and cleanup drop it.
     */
    private static LogonDialog logonDialog = null;
    private static boolean logonInProgress = false;

    /**
     * True until the first applet binds. cleanup sets it back so that a restart runs make and
     * logon again.
     */
    private static boolean firstApplet = true;
    /**
     * Set by openCNPWorkplaceHelper when the shared workplace loads. It is cleared by a failure in
     * initWorkspaceAppletWorkplace and by cleanup.
     */
    private static boolean workplaceLoaded = false;
    /**
     * Set in initApplet when an applet comes from a different thread group than the recorded one.
     */
    private static boolean terminateAfterBind = false;
    private static boolean browserClient = false;
    private static boolean serverReconnectInProgress = false;

    // Last URL published to the browser; shown again if binding a window fails
    private static URL lastPublishedURL = null;
    
    /**
     * Only compared with zero in publishURL: a positive value chooses a separate thread over the
     * event thread.
     */
    static int publishURLDelay=0;
    /**
     * Seconds between failsafe checks. -1 means the property has not been read yet.
     */
    static int workspaceSwitchFailsafe=-1;
    /**
     * Default failsafe interval in seconds, used when cnp.workspaceswitch.failsafe is absent.
     */
    private final static int workspaceSwitchFailsafeDefault=300;

    // If non-zero, workspace context switches in progess for each AppContext
    // will be timed out and cleared if no action occurs
    private static Thread wsSwitchFailsafeThread=null;
    /**
     * Serializes switch-state changes between callers and the failsafe thread.
     */
    private static Object wsSwitchLock=new Object();
    /**
     * Seconds during which applet windows may overlap at startup. -1 means not read yet, and the
     * default is 30.
     */
    public static int CNPAppletOverlapTime=-1;
    private final static int CNPAppletOverlapTimeDefault=30;

    private static String thrgrpName;
    /**
     * Hash code of the thread group that initApplet last recorded, compared against each new
     * applet's group.
     */
    private static int thrgrpHashCode;

    private final static int SPLASH_DURATION = 5; // How many seconds we will wait before splash dismisses itself
    private static Splash splash;
    private static Container splashFrame;

    private static URL workspaceNotFoundURL = null;
    private static String[] workspaceNotFoundArgs = null;

    /**
     * Page names are relative and appended to the code base by showDocument and detachCNPWindow.
     */
    private final static String terminationPage = "exit.html";
    private final static String forceTerminationPage = "forceExit.html";
    private final static String startupInProgressPage = "startupInProgress.html";    
    private final static String logonInProgressPage = "logonInProgress.html";    
    private final static String newBrowserWindowPage = "newBrowserWindow.html";
    private final static String workspaceNotFoundPage = "workspaceNotFound.html";
    private final static String workplaceLoadFailedPage = "workplaceLoadFailed.html";
    private final static String serverNotAvailablePage = "serverNotAvailable.html";
       
    /**
     * Written before and after the build and browser lines in initCNPWorkplace to frame them in
     * the trace output.
     */
    private final static String BUILD_LEVEL_DECORATION =
	"**********************************************************************";
}
