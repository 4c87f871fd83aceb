/*
 * Stand-in for the runtime library's link source peer: the side of a workspace that the link
 * wizard is handed as a link's source. The client's code calls no member on it.
 */
package candle.kjr.model;

/**
 * A link source, as the link wizard sees it.
 */
public interface LinkSourcePeer {
}
