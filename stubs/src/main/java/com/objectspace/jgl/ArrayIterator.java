/*
 * Stand-in for the JGL collections library: the iterator of an Array.
 */
package com.objectspace.jgl;

/**
 * A position in an Array.
 */
public class ArrayIterator extends IndexIterator {

    ArrayIterator(Array array, int index) {
        super(array, array.items, index);
    }
}
