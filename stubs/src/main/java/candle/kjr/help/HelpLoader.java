/*
 * Stand-in for the runtime library's help loader interface: what shows a help topic.
 */
package candle.kjr.help;

/**
 * Shows help topics; the client hands one to HelpManager.initialize.
 */
public interface HelpLoader {

    /**
     * Shows a help topic.
     *
     * @param location the URL of the topic's page
     * @param param the parameter given with the topic, or null
     */
    void loadTopic(String location, String param);
}
