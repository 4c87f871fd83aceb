/*
 * Stand-in for the JGL collections library: a Java int array seen as a sequence.
 */
package com.objectspace.jgl.adapters;

import com.objectspace.jgl.Array;

import java.util.AbstractList;

/**
 * A sequence of Integers over a Java int array, of fixed size; changes write through to the
 * array.
 */
public class IntArray extends Array {

    /**
     * Constructor
     * @param ints The array
     */
    public IntArray(final int[] ints) {
        super(new AbstractList() {
            public Object get(int index) {
                return ints[index];
            }

            public Object set(int index, Object value) {
                Object previous = ints[index];
                ints[index] = (Integer) value;
                return previous;
            }

            public int size() {
                return ints.length;
            }
        });
    }
}
