/*
 * Stand-in for the HTML browser component (a plain renderer over Swing's JEditorPane): the
 * renderer of one viewport's content.
 */
package ice.storm;

import java.awt.Component;
import java.net.URL;

/**
 * Renders content into a component and prints it.
 */
public abstract class Pilot {

    /**
     * Returns a printer of the rendered content.
     */
    public abstract StormPrinter createPrinter();

    /** Returns the component placed in the viewport's container. */
    protected abstract Component getComponent();

    /** Shows the text of the given content type loaded from the URL (may be null); returns its title. */
    protected abstract String render(URL url, String contentType, String text);
}
