/*
 * Stand-in for the JGL collections library: an iterator that also moves back.
 */
package com.objectspace.jgl;

/**
 * A forward iterator that can also move back.
 */
public interface BidirectionalIterator extends ForwardIterator {

    /** Moves to the previous position. */
    void retreat();

    /**
     * Moves back by a number of positions.
     * @param n Number of positions
     */
    void retreat(int n);
}
