/*
 * Stand-in for the JGL collections library: the iterator of a HashMap.
 */
package com.objectspace.jgl;

/**
 * A position in a HashMap; it reads the key/value Pair there.
 */
public class HashMapIterator extends IndexIterator {

    HashMapIterator(HashMap map, int index) {
        super(map, map.items, index);
    }

    /**
     * Returns the value of the pair at the position.
     * @return The value
     */
    public Object value() {
        return ((Pair) get()).second;
    }
}
