/*
 * Stand-in for the JGL collections library: a doubly linked list.
 */
package com.objectspace.jgl;

/**
 * A sequence with cheap changes at both ends (kept in a list here).
 */
public class DList extends ListSequence {

    /** Makes an empty list. */
    public DList() {
    }
}
