/*
 * Stand-in for the runtime library's application context: holds the applet that the library
 * works for, or null for a desktop client.
 */
package candle.kjr;

import java.applet.Applet;

/**
 * The runtime library's application context.
 */
public class JR_AppContext {

    private static Applet applet = null;

    /**
     * Creates the context; the client registers it as a singleton.
     */
    public JR_AppContext() {
    }

    /**
     * Sets the applet of the context.
     *
     * @param appletI the applet, or null for a desktop client
     */
    public static void setApplet(Applet appletI) {
        applet = appletI;
    }

    /** Returns the applet of the context, or null. */
    public static Applet getApplet() {
        return applet;
    }
}
