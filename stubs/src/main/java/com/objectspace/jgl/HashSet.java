/*
 * Stand-in for the JGL collections library: a set whose elements match by a comparator.
 */
package com.objectspace.jgl;

import com.objectspace.jgl.predicates.EqualTo;

/**
 * A set whose elements match by a comparator (equals by default); elements keep the order they
 * were added in.
 */
public class HashSet extends ListSet {

    /** Makes a set that matches by equals and refuses duplicates. */
    public HashSet() {
        super(new EqualTo(), false, false);
    }

    /**
     * Constructor; the capacity and load ratio are sizing hints of hashing, not needed here.
     * @param comparator Matches a held element (first argument) with a given one
     * @param allowDups Whether matching elements may be held together
     * @param capacity Initial capacity
     * @param loadRatio Load ratio
     */
    public HashSet(BinaryPredicate comparator, boolean allowDups, int capacity, float loadRatio) {
        super(comparator, allowDups, false);
    }

    /**
     * Returns a new set, made like this one, of the elements that match none in another set.
     * @param other The other set
     * @return The difference
     */
    public HashSet difference(HashSet other) {
        HashSet result = (HashSet) clone();
        result.items.removeIf(element -> other.find(element) >= 0);
        return result;
    }
}
