/*
 * Stand-in for the JGL collections library: locale string order.
 */
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

import java.text.Collator;

/**
 * True when the first object's string comes before the second's by a Collator.
 */
public class LessCollator implements BinaryPredicate {
    private Collator collator;

    /** Orders by the collator of the default locale. */
    public LessCollator() {
        this(Collator.getInstance());
    }

    /**
     * Constructor
     * @param collator The collator deciding the order
     */
    public LessCollator(Collator collator) {
        this.collator = collator;
    }

    /**
     * Tests the two objects.
     * @param first The first object
     * @param second The second object
     * @return True if first.toString() collates before second.toString()
     */
    public boolean execute(Object first, Object second) {
        return collator.compare(first.toString(), second.toString()) < 0;
    }
}
