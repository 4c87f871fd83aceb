/*
 * Stand-in for the JGL collections library: the base type of every container.
 */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A collection of objects that can be counted, enumerated, cloned and serialized.
 */
public interface Container extends Cloneable, Serializable {

    /**
     * Adds an object (a Pair of key and value for a map).
     * @param object Object to add
     * @return null if it was added, else the element that kept it out
     */
    Object add(Object object);

    /** Removes every element. */
    void clear();

    /**
     * Returns a copy that holds the same elements.
     * @return The copy
     */
    Object clone();

    /**
     * Returns an enumeration of the elements (the values, for a map).
     * @return The enumeration
     */
    Enumeration elements();

    /**
     * Returns an iterator at the first element.
     * @return The iterator
     */
    ForwardIterator start();

    /**
     * Returns an iterator just past the last element.
     * @return The iterator
     */
    ForwardIterator finish();

    /**
     * Returns true if there are no elements.
     * @return True if empty
     */
    boolean isEmpty();

    /**
     * Returns the largest number of elements the container can hold.
     * @return The maximum size
     */
    int maxSize();

    /**
     * Returns the number of elements.
     * @return The size
     */
    int size();
}
