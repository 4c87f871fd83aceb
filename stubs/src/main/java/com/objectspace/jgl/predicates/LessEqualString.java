/*
 * Stand-in for the JGL collections library: string order, equal strings included.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first object's string comes before the second's or equals it.
 */
public class LessEqualString implements BinaryPredicate {

    /**
     * Tests the two objects.
     * @param first The first object
     * @param second The second object
     * @return True if first.toString() does not sort after second.toString()
     */
    public boolean execute(Object first, Object second) {
        return first.toString().compareTo(second.toString()) <= 0;
    }
}
