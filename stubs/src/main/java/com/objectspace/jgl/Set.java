/*
 * Stand-in for the JGL collections library: a container of elements found by value.
 */
package com.objectspace.jgl;

/**
 * A container whose elements are found by matching.
 */
public interface Set extends Container {

    /**
     * Returns the first element that matches the object.
     * @param object The object
     * @return The element, or null
     */
    Object get(Object object);
}
