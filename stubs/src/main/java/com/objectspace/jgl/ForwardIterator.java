/*
 * Stand-in for the JGL collections library: an iterator that reads and writes.
 */
package com.objectspace.jgl;

/**
 * An input iterator that can also store at its position and measure distances.
 */
public interface ForwardIterator extends InputIterator {

    /**
     * Stores an object at the position.
     * @param object Object to store
     */
    void put(Object object);

    /**
     * Stores an object at an offset from the position.
     * @param offset Offset from the position
     * @param object Object to store
     */
    void put(int offset, Object object);

    /**
     * Returns the number of steps from this position to another.
     * @param other The other position, on the same container
     * @return The number of steps
     */
    int distance(ForwardIterator other);
}
