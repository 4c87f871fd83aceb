/*
 * Stand-in for the JGL collections library: the shared body of HashSet and OrderedSet.
 */
package com.objectspace.jgl;

/**
 * A set kept as a list of its elements.
 */
abstract class ListSet extends KeyedContainer implements Set {

    ListSet(BinaryPredicate comparator, boolean allowDups, boolean ordered) {
        super(comparator, allowDups, ordered);
    }

    Object keyOf(Object item) {
        return item;
    }

    /**
     * Adds an element, unless a matching one is held and duplicates are refused.
     * @param object The element
     * @return null if added, else the held element that matches
     */
    public Object add(Object object) {
        return insert(object);
    }

    public Object get(Object object) {
        int found = find(object);
        return found < 0 ? null : items.get(found);
    }

    /**
     * Removes every element that matches the object.
     * @param object The object
     * @return The number removed
     */
    public int remove(Object object) {
        int size = items.size();
        removeKey(object);
        return size - items.size();
    }
}
