/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): one named
 * view with its container, renderer and history. Loads run on a background thread; the result
 * is shown, and the property changes fired, on the event thread.
 */
package ice.storm;

import ice.pilots.html4.ThePilot;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Vector;

/**
 * A named view of the browser.
 */
public class Viewport {

    /**
     * Window settings of a viewport opened with them (none in the stand-in, which runs no
     * scripts).
     */
    public static class GuiParams {
        /** Window size, position and decorations. */
        public int width, height, left, top;
        /** Whether the window has a toolbar and can be resized. */
        public boolean toolbar, resizable;
    }

    private final StormBase base;
    private final String id;
    private Pilot pilot;
    final Vector history = new Vector();
    int index = -1;
    private int generation;

    Viewport(StormBase base, String id) {
        this.base = base;
        this.id = id;
    }

    /** Returns the viewport's name. */
    public String getId() {
        return id;
    }

    /** Returns the viewport's renderer. */
    public Pilot getPilot() {
        return pilot;
    }

    /** Returns the window settings, or null. */
    public GuiParams getGuiParams() {
        return null;
    }

    /** Gets the container from the callback and puts the renderer in it. */
    void open(CallbackAdapter callback) {
        Container container = callback.createTopLevelContainer(this);
        pilot = new ThePilot(base, this);
        container.setLayout(new BorderLayout());
        container.add(pilot.getComponent(), BorderLayout.CENTER);
        container.validate();
    }

    /** Drops the result of a load in progress. */
    void stop() {
        generation++;
    }

    /** Loads in the background, then renders and records the URL in the history if asked. */
    void load(ContentLoader loader, boolean record) {
        int gen = ++generation;
        Thread t = new Thread(() -> {
            loader.load();
            EventQueue.invokeLater(() -> show(loader, record, gen));
        }, "ContentLoader");
        t.setDaemon(true);
        t.start();
    }

    private void show(ContentLoader loader, boolean record, int gen) {
        if (gen != generation) {
            return;
        }
        if (loader.getException() != null) {
            base.fire(this, "contentLoading", loader, "error");
            return;
        }
        String url = loader.getURL() != null ? loader.getURL().toString() : null;
        if (record && url != null && !(index >= 0 && url.equals(history.elementAt(index)))) {
            history.setSize(index + 1);
            history.addElement(url);
            index++;
        }
        base.fire(this, "contentRendering", null, "begin");
        String title = pilot.render(loader.getURL(), loader.getContentType(), loader.getText());
        base.fire(this, "contentRendering", null, "end");
        base.fire(this, "contentLoading", null, "done");
        if (url != null) {
            base.fire(this, "location", null, url);
        }
        base.fire(this, "title", null, title);
        base.fire(this, "history", null, "modified");
    }
}
