/*
 * Stand-in for the JGL collections library: the iterator of an OrderedMap.
 */
package com.objectspace.jgl;

/**
 * A position in an OrderedMap; it reads the key/value Pair there.
 */
public class OrderedMapIterator extends IndexIterator {

    OrderedMapIterator(OrderedMap map, int index) {
        super(map, map.items, index);
    }
}
