/*
 * Stand-in for the JGL collections library: copying between containers.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.ForwardIterator;

/**
 * Copies elements from one container to another.
 */
public class Copying {

    private Copying() {
    }

    /**
     * Adds every element of the source (key/value Pairs for a map) to the destination, in the
     * source's order.
     * @param source The container to read
     * @param destination The container to add to
     */
    public static void copy(Container source, Container destination) {
        for (ForwardIterator i = source.start(); !i.atEnd(); i.advance()) {
            destination.add(i.get());
        }
    }
}
