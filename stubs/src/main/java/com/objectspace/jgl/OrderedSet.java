/*
 * Stand-in for the JGL collections library: a sorted set.
 */
package com.objectspace.jgl;

/**
 * A set kept sorted by a comparator used as "less than"; elements that are not less than each
 * other match.
 */
public class OrderedSet extends ListSet {

    /**
     * Constructor
     * @param comparator The "less than" order of the elements
     * @param allowDups Whether matching elements may be held together
     */
    public OrderedSet(BinaryPredicate comparator, boolean allowDups) {
        super(comparator, allowDups, true);
    }

    IndexIterator iteratorAt(int index) {
        return new OrderedSetIterator(this, index);
    }
}
