/*
 * Stand-in for the maker's resource bundle library (candle.kjr.resource): a loader that fetches a
 * bundle's resource of a desired type.
 */
package candle.kjr.resource;

/**
 * Loads the resource identifier of bundle as an object of the desired class, or returns null.
 */
public interface ResourceLoaderPeer {
    Object load(Bundle bundle, Object identifier, Class desired);
}
