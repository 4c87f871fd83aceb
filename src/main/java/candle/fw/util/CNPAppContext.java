package candle.fw.util;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * The application context of one CNP window: the applet shown in it (none on the desktop once
 * it is detached), the applet's id, the window's unique CNP name and its browser window, the
 * objects bound to the window (frame, workplace, navigator, workspaces, adapters), the
 * properties that the window's URL carries, and the window's state flags and abandoned timer.
 * CNPAppContextMgr makes, finds, rebinds and destroys the contexts.
 *
 * @see CNPAppContextMgr
 * @see AppContextBindable
 */
public class CNPAppContext {

    /** Value of the last rendered URL while it is not known. */
    private static final String UNKNOWN_URL = "UNKNOWN";

    private Applet applet;
    private int appletID;
    private JSObject window;
    private final String windowName;
    private String windowOpenerName;
    private String searchableURL;
    private String lastRenderedURL = UNKNOWN_URL;
    private CNPAppContext parentAppContext;
    private final Vector boundObjects = new Vector();
    private final Properties properties = new Properties();
    private javax.swing.Timer abandonedTimer;
    private boolean confirmTerminate = true;
    private boolean windowTerminated;
    private boolean newWindowInProgress;
    private boolean rebindInProgress;
    private boolean renderReady;
    private boolean contextSwitchInProgress;
    private int contextSwitchCount;
    private int paneSwitchCount;

    /**
     * Makes the context of a new CNP window and binds the applet to it. The window gets a new
     * unique CNP name; in a browser the name is stored in the browser window, so that the next
     * applet loaded there finds this context again. A browser window made while other contexts
     * exist is a new window opened from one of them.
     *
     * @param applet the applet
     * @param appletID the numeric id of the applet
     * @param window the browser window of the applet, null on the desktop
     * @return the new context
     * @throws InstantiationException if the name cannot be stored in the browser window
     */
    public static CNPAppContext make(Applet applet, int appletID, JSObject window)
            throws InstantiationException {
        Enumeration others = CNPAppContextMgr.getAppContexts();
        boolean firstWindow = others == null || !others.hasMoreElements();
        CNPAppContext context = new CNPAppContext(CNPAppContextMgr.makeCNPWindowName());
        context.bindCNPApplet(applet, appletID, window);
        if (CNPGlobalAppContext.isBrowserClient()) {
            if (!CNPAppContextMgr.setCNPWindowName(window, context.windowName))
                throw new InstantiationException("CNP window name not set: " + context.windowName);
            context.newWindowInProgress = !firstWindow;
            try {
                // the opener's CNP name, read through the same page function as this window's
                JSObject opener = (JSObject) window.getMember("opener");
                if (opener != null)
                    context.windowOpenerName = CNPAppContextMgr.getCNPWindowName(opener);
            } catch (Exception e) {
            }
        }
        return context;
    }

    private CNPAppContext(String windowName) {
        this.windowName = windowName;
    }

    /**
     * Binds an applet to this context. Rebinding a context that already has bound objects
     * marks a rebind in progress, so that the objects are updated when the applet starts.
     *
     * @param applet the applet
     * @param appletID the numeric id of the applet
     * @param window the browser window of the applet, null on the desktop
     */
    public synchronized void bindCNPApplet(Applet applet, int appletID, JSObject window) {
        this.applet = applet;
        this.appletID = appletID;
        this.window = window;
        this.windowTerminated = false;
        if (!boundObjects.isEmpty())
            rebindInProgress = true;
        if (applet != null && CNPGlobalAppContext.isBrowserClient()) {
            try {
                searchableURL = applet.getDocumentBase().toString();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Detaches the applet and browser window from this context; the context keeps its name and
     * its bound objects, so that a later applet in the same window can be bound to it.
     */
    public synchronized void detachCNPApplet() {
        applet = null;
        window = null;
    }

    /**
     * @return true while an applet is bound and the window is not terminated
     */
    public synchronized boolean isSafeAppContext() {
        return applet != null && !windowTerminated;
    }

    /** @return the applet, or null once detached */
    public Applet getApplet() {
        return applet;
    }

    /** @return the numeric id of the applet last bound */
    public int getAppletID() {
        return appletID;
    }

    /** @return the browser window, null on the desktop or once detached */
    public JSObject getWindow() {
        return window;
    }

    /** @return the unique CNP name of the window, e.g. "CNPWindow*1" */
    public String getWindowName() {
        return windowName;
    }

    /** @return the CNP name of the window that opened this one, or null */
    public String getWindowOpenerName() {
        return windowOpenerName;
    }

    /** @return the URL of the page shown in the window, null on the desktop */
    public String getSearchableURL() {
        return searchableURL;
    }

    /**
     * Reads the URL of the window's page again and keeps the properties of its query
     * ("name=value&amp;..."), as FW_Utility.buildSearchableURL writes them.
     *
     * @return the workspace name the URL asks for (property "-5001"); "" when the URL carries
     *         no query, so the home workspace is meant; null when the query lacks the name
     */
    public synchronized String updateURLContext() {
        String url = null;
        if (window != null) {
            try {
                url = (String) window.call("getCurrentURL", new String[0]);
            } catch (Exception e) {
            }
        }
        if (url == null)
            url = searchableURL;
        else
            searchableURL = url;
        properties.clear();
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0)
            return "";
        StringTokenizer st = new StringTokenizer(url.substring(query + 1), "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0)
                properties.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        if (properties.isEmpty())
            return "";
        return properties.getProperty("-5001");
    }

    /**
     * @param key a property name of the window's URL
     * @return its value, or null
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** @return the URL last published to the window, "UNKNOWN" until then */
    public String getLastRenderedURL() {
        return lastRenderedURL;
    }

    /** @param url the URL last published to the window */
    public void setLastRenderedURL(String url) {
        lastRenderedURL = url;
    }

    /** @param ready true once a page was published to the window */
    public void setRenderReady(boolean ready) {
        renderReady = ready;
    }

    /** @return the context of the window that opened this one, or null */
    public CNPAppContext getParentAppContext() {
        return parentAppContext;
    }

    /** @param parent the context of the window that opened this one */
    public void setParentAppContext(CNPAppContext parent) {
        parentAppContext = parent;
    }

    /** @return true when closing the last frame must be confirmed by the user */
    public boolean isConfirmTerminate() {
        return confirmTerminate;
    }

    /** @param confirm whether closing the last frame must be confirmed by the user */
    public void setConfirmTerminate(boolean confirm) {
        confirmTerminate = confirm;
    }

    /** @return true once the browser window was closed */
    public boolean isWindowTerminated() {
        return windowTerminated;
    }

    /** Marks the browser window closed. */
    public void setWindowTerminated() {
        windowTerminated = true;
    }

    /** @return true while a newly opened window waits for its workspace */
    public boolean isNewWindowInProgress() {
        return newWindowInProgress;
    }

    /** @param inProgress whether a newly opened window waits for its workspace */
    public void setNewWindowInProgress(boolean inProgress) {
        newWindowInProgress = inProgress;
    }

    /** @return true while the bound objects wait to be updated for a new applet */
    public boolean isRebindInProgress() {
        return rebindInProgress;
    }

    /** @param inProgress whether the bound objects wait to be updated for a new applet */
    public void setRebindInProgress(boolean inProgress) {
        rebindInProgress = inProgress;
    }

    /** @return true while a workspace switch runs in the window */
    public synchronized boolean isContextSwitchInProgress() {
        return contextSwitchInProgress;
    }

    /**
     * Starts or ends a workspace switch; each start counts one switch.
     *
     * @param inProgress whether a workspace switch runs in the window
     */
    public synchronized void setContextSwitchInProgress(boolean inProgress) {
        if (inProgress)
            contextSwitchCount++;
        contextSwitchInProgress = inProgress;
    }

    /** @return the number of workspace switches started in the window */
    public synchronized int getContextSwitchCount() {
        return contextSwitchCount;
    }

    /** @return the number of content pane switches, this one included */
    public synchronized int incrementPaneSwitchCount() {
        return ++paneSwitchCount;
    }

    /**
     * Starts the timer that destroys the context when no applet comes back to the window in
     * time; a running timer is replaced.
     *
     * @param seconds the time to wait
     * @param listener called once when the time has passed
     */
    public synchronized void startAbandonedTimer(int seconds, ActionListener listener) {
        cancelAbandonedTimer();
        abandonedTimer = new javax.swing.Timer(seconds * 1000, listener);
        abandonedTimer.setRepeats(false);
        abandonedTimer.start();
    }

    /** Stops the abandoned timer, if one runs. */
    public synchronized void cancelAbandonedTimer() {
        if (abandonedTimer != null) {
            abandonedTimer.stop();
            abandonedTimer = null;
        }
    }

    /**
     * Binds an object to this context; an object already bound is told again.
     *
     * @param object the object
     */
    public void bindObject(AppContextBindable object) {
        if (!boundObjects.contains(object))
            boundObjects.addElement(object);
        object.bindAppContext(this);
    }

    /**
     * Detaches one bound object.
     *
     * @param object the object
     */
    public void detachObject(AppContextBindable object) {
        if (boundObjects.removeElement(object))
            object.detachAppContext(this);
    }

    /** Detaches every bound object. */
    public void detachObjects() {
        Enumeration e = getBoundObjects();
        boundObjects.removeAllElements();
        while (e.hasMoreElements())
            ((AppContextBindable) e.nextElement()).detachAppContext(this);
    }

    /** Tells every bound object that the context was rebound to a new applet. */
    public void updateObjects() {
        for (Enumeration e = getBoundObjects(); e.hasMoreElements();)
            ((AppContextBindable) e.nextElement()).updateAppContext(this);
    }

    /** @return the bound objects, in the order they were bound */
    public Enumeration getBoundObjects() {
        return ((Vector) boundObjects.clone()).elements();
    }

    /** Releases what the context holds; the context is not used afterwards. */
    public void cleanup() {
        cancelAbandonedTimer();
        boundObjects.removeAllElements();
        properties.clear();
        applet = null;
        window = null;
        parentAppContext = null;
    }
}
