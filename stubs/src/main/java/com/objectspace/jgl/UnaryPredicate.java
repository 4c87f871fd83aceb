/*
 * Stand-in for the JGL collections library: a test on one object.
 */
package com.objectspace.jgl;

import java.io.Serializable;

/**
 * A test on one object.
 */
public interface UnaryPredicate extends Serializable {

    /**
     * Tests the object.
     * @param object The object to test
     * @return The result of the test
     */
    boolean execute(Object object);
}
