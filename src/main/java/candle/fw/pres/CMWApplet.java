package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Authorizer;
import candle.fw.model.PBasedException;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Client;
import candle.kjr.util.SingletonManager;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.io.File;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JPanel;

/**
 * The applet of a CNP window of the portal client. Each applet is bound to the window's
 * application context through {@link CNPClientMgr}: the first one logs the user on and loads
 * the workplace, and each one then opens its window's workspace with the navigator.
 * <p>
 * {@link #main} starts the client on the desktop: the applet is made outside a browser, with a
 * stub that takes its code base and document base from the working directory and its
 * parameters from the system properties, as the global application context does for a desktop
 * client.
 */
public class CMWApplet extends JApplet implements Authorizer {

    /** False when the client runs on the desktop, set by main before an applet is made. */
    protected static boolean browserClient = true;

    /** The command line of the desktop client. */
    protected static String[] argsClient = null;

    /** The number of applets made since the client started (or was cleaned up). */
    protected static int appletConstructionCount = 0;

    private static Object operationInProgressLock = new Object();

    static {
        // The splash screen and the about text read the client's version and build from the
        // system properties that a launcher sets; a desktop start names those of this build.
        if (System.getProperty("client.version") == null)
            System.setProperty("client.version", FW_Globals.CLIENT_VERSION);
        if (System.getProperty("client.build") == null)
            System.setProperty("client.build", FW_Globals.CLIENT_BUILD_LEVEL);
    }

    /** The numeric id of this applet, its number in the order of construction. */
    public int appletID;

    /** The neutral panel shown while a browser window switches its workspace. */
    public JPanel resetPanel = new JPanel();

    private CNPAppContext appContext;
    private boolean windowTerminated = false;

    /**
     * Starts the client on the desktop; the arguments are kept for the global application
     * context.
     */
    public static void main(String[] args) {
        browserClient = false;
        Client.initialize(null);
        if (args.length != 0) {
            argsClient = new String[args.length];
            System.arraycopy(args, 0, argsClient, 0, args.length);
        }
        makeCMWApplet();
    }

    /**
     * Makes an applet and starts it: it is bound to a new CNP window.
     *
     * @return the applet
     */
    public static CMWApplet makeCMWApplet() {
        CMWApplet applet = new CMWApplet();
        applet.init();
        applet.start();
        return applet;
    }

    public CMWApplet() {
        appletID = ++appletConstructionCount;
        if (!browserClient)
            setStub(new DesktopStub());
    }

    /** @return the numeric id of this applet */
    public int getAppletID() {
        return appletID;
    }

    /** @return the application context of this applet's window */
    public CNPAppContext getAppContext() {
        if (appContext == null)
            appContext = CNPAppContextMgr.findAppContext(this);
        return appContext;
    }

    /** @return the lock that serializes the client's operations, termination among them */
    public static Object getOperationInProgressLock() {
        return operationInProgressLock;
    }

    /** Marks the window of this applet as terminated. */
    public void setWindowTerminated() {
        windowTerminated = true;
    }

    /** @return whether the window of this applet was terminated */
    public boolean isWindowTerminated() {
        return windowTerminated;
    }

    //-- APPLET LIFE ------------------------------------------------------

    /** Binds the applet to its CNP window; the first applet logs the user on. */
    public void init() {
        CNPClientMgr.initApplet(this, browserClient, argsClient);
        getAppContext();
    }

    public void start() {
        CNPClientMgr.startApplet(getAppContext());
    }

    public void stop() {
        CNPClientMgr.stopApplet(getAppContext());
    }

    public void destroy() {
        CNPClientMgr.destroyApplet(getAppContext());
    }

    /** Releases what this applet holds. */
    public void cleanup() {
        appContext = null;
        resetPanel = null;
    }

    /** Resets the client's statics and drops its singletons, so that it can start again. */
    public static void cleanupStatic() {
        appletConstructionCount = 0;
        argsClient = null;
        SingletonManager.cleanup();
    }

    /**
     * Opens the workspace of this applet's window once the workplace is loaded.
     *
     * @param appContext the context of the window
     * @param statusReporter reports the progress, may be null
     */
    public void initAppletWorkplace(CNPAppContext appContext, StatusReporter statusReporter) {
        CNPClientMgr.initWorkspaceAppletWorkplace(appContext, statusReporter);
    }

    //-- AUTHORIZATION ----------------------------------------------------

    /**
     * The applet's own check of a user the server has logged on: the portal client admits
     * every such user; an applet for one task narrows it.
     *
     * @param user the user
     * @return the user
     * @throws SecurityException if the user may not use this applet
     */
    public Object authorize(Object user)
        throws SecurityException, FailedOperationException, ConnectException, PBasedException {
        return user;
    }

    public Object authorize(Object credentials, Component component)
        throws ConnectException, PBasedException {
        return authorize(credentials);
    }

    /**
     * The stub of an applet made outside a browser.
     */
    private static class DesktopStub implements AppletStub {

        public boolean isActive() {
            return true;
        }

        public URL getDocumentBase() {
            return getCodeBase();
        }

        public URL getCodeBase() {
            try {
                return new File(".").getAbsoluteFile().toURI().toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        }

        public String getParameter(String name) {
            return System.getProperty(name);
        }

        public AppletContext getAppletContext() {
            return null;
        }

        public void appletResize(int width, int height) {
        }
    }
}
