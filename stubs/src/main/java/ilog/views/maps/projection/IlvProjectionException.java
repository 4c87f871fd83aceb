/*
 * Stand-in for the map projection library (no registry serves it): a point a projection cannot map.
 */
package ilog.views.maps.projection;

/**
 * Thrown when a point lies outside what a projection maps.
 */
public class IlvProjectionException extends Exception {

    /** Makes the exception with a message. */
    public IlvProjectionException(String message) {
        super(message);
    }
}
