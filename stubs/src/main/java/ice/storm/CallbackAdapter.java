/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): the
 * callbacks through which the browser asks its host for viewport containers.
 */
package ice.storm;

import java.awt.Container;

import javax.swing.JFrame;

/**
 * Default callbacks; hosts override the ones they need.
 */
public class CallbackAdapter {

    /**
     * Called once when the callback is set on a browser.
     */
    public void init(StormBase base) {
    }

    /**
     * Returns the container a new viewport draws into; by default a new frame's content pane.
     */
    public Container createTopLevelContainer(Viewport viewport) {
        JFrame frame = new JFrame(viewport.getId());
        frame.setSize(600, 500);
        frame.setVisible(true);
        return frame.getContentPane();
    }

    /**
     * Called when a viewport is closed.
     */
    public void disposeTopLevelContainer(Viewport viewport) {
    }

    /**
     * Asked whether to stop a long running script; the stand-in runs no scripts.
     */
    public boolean interruptLongRunningScript(Viewport viewport, long timeout) {
        return true;
    }
}
