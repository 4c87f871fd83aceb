/*
 * Stand-in for the JGL collections library: sorting of sequences.
 */
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;

import java.util.Arrays;

/**
 * Sorts the elements of a sequence in place.
 */
public class Sorting {

    private Sorting() {
    }

    /**
     * Sorts by the elements' hash codes, ascending (numeric order for Integers).
     * @param sequence The sequence
     */
    public static void sort(Sequence sequence) {
        sort(sequence, (a, b) -> a.hashCode() < b.hashCode());
    }

    /**
     * Sorts by a predicate used as "less than"; equal elements keep their order.
     * @param sequence The sequence
     * @param less The order
     */
    public static void sort(Sequence sequence, BinaryPredicate less) {
        Object[] elements = new Object[sequence.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = sequence.at(i);
        }
        Arrays.sort(elements, (a, b) -> less.execute(a, b) ? -1 : less.execute(b, a) ? 1 : 0);
        for (int i = 0; i < elements.length; i++) {
            sequence.put(i, elements[i]);
        }
    }
}
