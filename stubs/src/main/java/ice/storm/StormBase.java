/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): the
 * browser, holding named viewports. It loads file: and http(s): URLs (and given HTML text),
 * follows clicked links, keeps a history per viewport and tells per-viewport property change
 * listeners of "contentLoading", "contentRendering", "location", "title" and "history".
 */
package ice.storm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The browser: viewports by id, their history and their listeners.
 */
public class StormBase {
    private final Hashtable viewports = new Hashtable();
    private final Hashtable listeners = new Hashtable();
    private final HistoryManager historyManager = new HistoryManager(this);
    private CallbackAdapter viewportCallback = new CallbackAdapter();
    private int blankCount;

    /**
     * Names the component toolkit; the stand-in always renders with Swing.
     */
    public void setComponentToolkitName(String name) {
    }

    /**
     * Sets the callbacks that supply viewport containers, and initialises them.
     */
    public void setViewportCallback(CallbackAdapter callback) {
        viewportCallback = callback;
        callback.init(this);
    }

    /**
     * Sets the script callbacks; the stand-in runs no scripts, so they are never called.
     */
    public void setScripterCallback(CallbackAdapter callback) {
    }

    /** Returns the history manager. */
    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    /** Returns the viewport with the id, or null. */
    public Viewport findViewportByName(String id) {
        return (Viewport) viewports.get(id);
    }

    /**
     * Loads the URL into the viewport with the id (made when missing), or into the target.
     */
    public void renderContent(String url, String target, String viewportId) {
        renderContent(url, target, viewport(viewportId));
    }

    /**
     * Loads the URL into the viewport, or into the named target viewport ("_blank" for a new
     * one; made when missing).
     */
    public void renderContent(String url, String target, Viewport view) {
        if (target != null && target.length() > 0 && !target.equals("_self") && !target.equals("_top")
                && !target.equals("_parent")) {
            view = viewport(target.equals("_blank") ? "_blank" + (++blankCount) : target);
        }
        view.load(new ContentLoader(url), true);
    }

    /**
     * Shows the loader's content (not recorded in the history) in the viewport with the id.
     */
    public void renderContent(ContentLoader loader, String viewportId) {
        viewport(viewportId).load(loader, false);
    }

    /** Drops the load in progress in the viewport. */
    public void stopLoading(String viewportId) {
        Viewport v = findViewportByName(viewportId);
        if (v != null) {
            v.stop();
        }
    }

    /** Closes the viewport and hands its container back to the callback. */
    public void closeViewport(String viewportId) {
        Viewport v = (Viewport) viewports.remove(viewportId);
        if (v != null) {
            v.stop();
            viewportCallback.disposeTopLevelContainer(v);
        }
    }

    /** Adds a listener of the viewport's property changes. */
    public void addPropertyChangeListener(PropertyChangeListener l, String viewportId) {
        Vector list = (Vector) listeners.get(viewportId);
        if (list == null) {
            listeners.put(viewportId, list = new Vector());
        }
        list.addElement(l);
    }

    /** Removes a listener of the viewport's property changes. */
    public void removePropertyChangeListener(PropertyChangeListener l, String viewportId) {
        Vector list = (Vector) listeners.get(viewportId);
        if (list != null) {
            list.removeElement(l);
        }
    }

    /** Returns the viewport with the id, made and opened when missing. */
    private Viewport viewport(String id) {
        Viewport v = findViewportByName(id);
        if (v == null) {
            v = new Viewport(this, id);
            viewports.put(id, v);
            v.open(viewportCallback);
        }
        return v;
    }

    /** Tells the viewport's listeners of a change. */
    void fire(Viewport v, String name, Object oldValue, Object newValue) {
        Vector list = (Vector) listeners.get(v.getId());
        if (list == null) {
            return;
        }
        PropertyChangeEvent e = new PropertyChangeEvent(this, name, oldValue, newValue);
        Object[] copy = list.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((PropertyChangeListener) copy[i]).propertyChange(e);
        }
    }
}
