/*
 * Stand-in for the JGL collections library: string order.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first object's string comes before the second's.
 */
public class LessString implements BinaryPredicate {

    /**
     * Tests the two objects.
     * @param first The first object
     * @param second The second object
     * @return True if first.toString() sorts before second.toString()
     */
    public boolean execute(Object first, Object second) {
        return first.toString().compareTo(second.toString()) < 0;
    }
}
