/*
 * Stand-in for the JGL collections library: the equality test.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first object <CODE>equals</CODE> the second.
 */
public class EqualTo implements BinaryPredicate {

    /**
     * Tests the two objects.
     * @param first The first object, whose equals decides
     * @param second The second object
     * @return True if they are equal
     */
    public boolean execute(Object first, Object second) {
        return first.equals(second);
    }
}
