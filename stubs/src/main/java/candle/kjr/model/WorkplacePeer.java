/*
 * Stand-in for the runtime library's workplace peer: the side of the client's workplace that
 * the link wizard is handed. The client's code calls no member on it.
 */
package candle.kjr.model;

/**
 * The workplace, as the link wizard sees it.
 */
public interface WorkplacePeer {
}
