/*
 * Stand-in for the JGL collections library: a map sorted by its keys.
 */
package com.objectspace.jgl;

/**
 * A map of keys to values, kept sorted by the keys' hash codes, ascending (numeric order for
 * Integer keys); keys with equal hash codes match.
 */
public class OrderedMap extends ListMap {

    /** Makes a map ordered by the keys' hash codes that refuses duplicate keys. */
    public OrderedMap() {
        super((BinaryPredicate) (a, b) -> a.hashCode() < b.hashCode(), false, true);
    }

    IndexIterator iteratorAt(int index) {
        return new OrderedMapIterator(this, index);
    }
}
