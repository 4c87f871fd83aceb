/*
 * Stand-in for the runtime library's help manager: maps help ids to the help pages on the
 * class path (candle/fw/help/<id>.html) and hands topics to the client's help loader.
 */
package candle.kjr.help;

import java.net.URL;

/**
 * Finds and shows help topics.
 */
public class HelpManager {

    /** The folder of the help pages on the class path. */
    public static final String HELP_PATH = "candle/fw/help/";

    private static HelpLoader loader = null;

    /**
     * Sets the loader that shows topics.
     *
     * @param helpLoader the loader
     */
    public static void initialize(HelpLoader helpLoader) {
        loader = helpLoader;
    }

    /**
     * Shows a help topic through the loader; nothing happens before initialize.
     *
     * @param id the help id, e.g. "kfw.dialog.logon"
     * @param param a parameter handed on to the loader, or null
     */
    public static void loadTopic(String id, String param) {
        if (loader != null) {
            loader.loadTopic(idToURL(id), param);
        }
    }

    /**
     * Returns the URL of a help id's page.
     *
     * @param id the help id
     * @return the URL of candle/fw/help/<id>.html, or null when there is no such page
     */
    public static String idToURL(String id) {
        URL url = HelpManager.class.getClassLoader().getResource(HELP_PATH + id + ".html");
        return (url != null) ? url.toExternalForm() : null;
    }
}
