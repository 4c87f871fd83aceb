/*
 * Stand-in for the runtime library's parameterized message interface: a named message pattern
 * whose "{n}" places are filled from its parameters, with the affinity of the systems it may be
 * sent to.
 */
package candle.kjr.model;

import com.objectspace.jgl.Array;

/**
 * A message pattern with parameters.
 */
public interface ParameterizedMessage extends Named {

    /** Returns the pattern, with "{n}" for parameter n. */
    String getPattern();

    /** Returns the affinity string of the systems the message is for. */
    String getAffinity();

    /** Returns the parameters, in the order of their numbers. */
    Array getParameters();
}
