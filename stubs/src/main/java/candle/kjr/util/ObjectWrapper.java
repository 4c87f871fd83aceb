/*
 * Stand-in for the runtime library's wrapper interface: an object that stands for another.
 */
package candle.kjr.util;

/**
 * An object that wraps another.
 */
public interface ObjectWrapper {

    /** Returns the wrapped object. */
    Object getObject();
}
