/*
 * Stand-in for the JGL collections library: an iterator that knows its index.
 */
package com.objectspace.jgl;

/**
 * A bidirectional iterator over an indexed container.
 */
public interface RandomAccessIterator extends BidirectionalIterator {

    /**
     * Returns the index of the position.
     * @return The index, 0 for the first element
     */
    int index();
}
