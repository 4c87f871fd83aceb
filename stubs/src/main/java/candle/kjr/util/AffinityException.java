/*
 * Stand-in for the runtime library's affinity error: a string that is no affinity.
 */
package candle.kjr.util;

/**
 * Thrown when a string cannot be read as an affinity.
 */
public class AffinityException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what is wrong
     */
    public AffinityException(String message) {
        super(message);
    }
}
