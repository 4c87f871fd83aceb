/*
 * Stand-in for the JGL collections library: the shared body of the containers, over a java.util.List.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A container whose elements (or, for a map, key/value pairs) are kept in a list in their
 * iteration order.
 */
abstract class ListContainer implements Container {
    // The elements in iteration order.
    List items = new ArrayList();

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int maxSize() {
        return Integer.MAX_VALUE;
    }

    public void clear() {
        items.clear();
    }

    public Enumeration elements() {
        return start();
    }

    public ForwardIterator start() {
        return iteratorAt(0);
    }

    public ForwardIterator finish() {
        return iteratorAt(items.size());
    }

    // An iterator of this container at an index; each container makes its own kind.
    IndexIterator iteratorAt(int index) {
        return new IndexIterator(this, items, index);
    }

    /**
     * Returns a copy of the same class holding the same elements.
     * @return The copy
     */
    public Object clone() {
        try {
            ListContainer copy = (ListContainer) super.clone();
            copy.items = new ArrayList(items);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /**
     * Two containers are equal when they are of the same class and hold equal elements in the
     * same order.
     * @param other Object to compare
     * @return True if equal
     */
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
            && items.equals(((ListContainer) other).items);
    }

    public int hashCode() {
        return items.hashCode();
    }

    public String toString() {
        return getClass().getSimpleName() + items;
    }
}
