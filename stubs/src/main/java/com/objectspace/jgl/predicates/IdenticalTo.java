/*
 * Stand-in for the JGL collections library: the identity test.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when both arguments are the same object.
 */
public class IdenticalTo implements BinaryPredicate {

    /**
     * Tests the two objects.
     * @param first The first object
     * @param second The second object
     * @return True if they are the same object
     */
    public boolean execute(Object first, Object second) {
        return first == second;
    }
}
