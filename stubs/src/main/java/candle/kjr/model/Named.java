/*
 * Stand-in for the runtime library's named-object interface.
 */
package candle.kjr.model;

/**
 * An object with a name.
 */
public interface Named {

    /** Returns the name. */
    String getName();
}
