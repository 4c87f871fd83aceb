/*
 * Stand-in for the JGL collections library: a test on two objects.
 */
package com.objectspace.jgl;

import java.io.Serializable;

/**
 * A test on a pair of objects; the ordered containers and the sort use it as "less than".
 */
public interface BinaryPredicate extends Serializable {

    /**
     * Tests the two objects.
     * @param first The first object
     * @param second The second object
     * @return The result of the test
     */
    boolean execute(Object first, Object second);
}
