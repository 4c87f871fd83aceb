/*
 * Stand-in for the runtime library's link source peer: the side of a workspace that the link
 * wizard is handed as a link's source, which keeps the links the wizard defines.
 */
package candle.kjr.model;

/**
 * A link source, as the link wizard sees it.
 */
public interface LinkSourcePeer {

    /**
     * Keeps a new link.
     *
     * @param name the link's name
     * @param description its description
     * @param target the name of the workspace it leads to (one of the workplace's link targets)
     */
    void addLink(String name, String description, String target);
}
