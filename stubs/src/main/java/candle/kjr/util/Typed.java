/*
 * Stand-in for the runtime library's typed-object interface: an object that names its type.
 */
package candle.kjr.util;

/**
 * An object that names its type.
 */
public interface Typed {

    /** Returns the type name of this object. */
    String getType();
}
