/*
 * Stand-in for the graph layout library (no registry serves it): a layout that could not run.
 */
package ilog.views.graphlayout;

/**
 * Thrown when a layout cannot run.
 */
public class IlvGraphLayoutException extends Exception {

    /** Makes the exception with a message. */
    public IlvGraphLayoutException(String message) {
        super(message);
    }
}
