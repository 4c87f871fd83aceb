/*
 * Stand-in for the JGL collections library: a two-argument test with its second argument fixed.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;

/**
 * A one-argument test that calls a two-argument test with a fixed second argument.
 */
public class BindSecondPredicate implements UnaryPredicate {
    private BinaryPredicate predicate;
    private Object second;

    /**
     * Constructor
     * @param predicate The two-argument test
     * @param second The fixed second argument
     */
    public BindSecondPredicate(BinaryPredicate predicate, Object second) {
        this.predicate = predicate;
        this.second = second;
    }

    /**
     * Tests the object.
     * @param object The first argument
     * @return predicate.execute(object, second)
     */
    public boolean execute(Object object) {
        return predicate.execute(object, second);
    }
}
