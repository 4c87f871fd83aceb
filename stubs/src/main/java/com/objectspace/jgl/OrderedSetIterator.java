/*
 * Stand-in for the JGL collections library: the iterator of an OrderedSet.
 */
package com.objectspace.jgl;

/**
 * A position in an OrderedSet.
 */
public class OrderedSetIterator extends IndexIterator {

    OrderedSetIterator(OrderedSet set, int index) {
        super(set, set.items, index);
    }
}
