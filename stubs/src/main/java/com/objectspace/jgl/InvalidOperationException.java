/*
 * Stand-in for the JGL collections library: the error of an operation that a container refuses.
 */
package com.objectspace.jgl;

/**
 * Thrown when an operation is not valid for a container in its present state.
 */
public class InvalidOperationException extends RuntimeException {

    /**
     * Constructor
     * @param message Detail message
     */
    public InvalidOperationException(String message) {
        super(message);
    }
}
