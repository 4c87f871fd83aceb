/*
 * Stand-in for the JGL collections library: a Java object array seen as a sequence.
 */
package com.objectspace.jgl.adapters;

import com.objectspace.jgl.Array;

import java.util.Arrays;

/**
 * A sequence over a Java object array, of fixed size; changes write through to the array.
 */
public class ObjectArray extends Array {

    /**
     * Constructor
     * @param objects The array
     */
    public ObjectArray(Object[] objects) {
        super(Arrays.asList(objects));
    }
}
