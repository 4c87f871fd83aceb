/*
 * Stand-in for the JGL collections library: a map whose keys match by a comparator.
 */
package com.objectspace.jgl;

import com.objectspace.jgl.predicates.EqualTo;

/**
 * A map of keys to values; keys match by a comparator (equals by default) and pairs keep the
 * order they were added in.
 */
public class HashMap extends ListMap {

    /** Makes a map that matches keys by equals and refuses duplicate keys. */
    public HashMap() {
        this(new EqualTo(), false);
    }

    /**
     * Constructor
     * @param comparator Matches a held key (first argument) with a given one
     * @param allowDups Whether a key may be held more than once
     */
    public HashMap(BinaryPredicate comparator, boolean allowDups) {
        super(comparator, allowDups, false);
    }

    IndexIterator iteratorAt(int index) {
        return new HashMapIterator(this, index);
    }

    /**
     * Returns an iterator at the first pair.
     * @return The iterator
     */
    public HashMapIterator begin() {
        return (HashMapIterator) start();
    }
}
