/*
 * Stand-in for the JGL collections library: an iterator that reads.
 */
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A position in a container that can be read and moved forward. As an Enumeration,
 * <CODE>nextElement</CODE> returns the element at the position and then advances.
 */
public interface InputIterator extends Enumeration, Cloneable {

    /** Moves to the next position. */
    void advance();

    /**
     * Moves by a number of positions.
     * @param n Number of positions, negative to move back
     */
    void advance(int n);

    /**
     * Returns true at the first position.
     * @return True at the first position
     */
    boolean atBegin();

    /**
     * Returns true past the last element.
     * @return True past the last element
     */
    boolean atEnd();

    /**
     * Returns the element at the position.
     * @return The element
     */
    Object get();

    /**
     * Returns the element at an offset from the position.
     * @param offset Offset from the position
     * @return The element
     */
    Object get(int offset);

    /**
     * Returns the container this iterator walks.
     * @return The container
     */
    Container getContainer();

    /**
     * Returns true if the other iterator walks the same container.
     * @param other The other iterator
     * @return True if both walk the same container
     */
    boolean isCompatibleWith(InputIterator other);

    /**
     * Returns an iterator at the same position.
     * @return The copy
     */
    Object clone();
}
