/*
 * Stand-in for the runtime library's workplace peer: the side of the client's workplace that
 * the link wizard is handed, which names the workspaces a link may lead to.
 */
package candle.kjr.model;

/**
 * The workplace, as the link wizard sees it.
 */
public interface WorkplacePeer {

    /** @return the names of the workspaces a link may lead to */
    String[] getLinkTargets();
}
