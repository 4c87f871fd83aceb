/*
 * Stand-in for the JGL collections library: the iterator of an SList.
 */
package com.objectspace.jgl;

/**
 * A position in an SList.
 */
public class SListIterator extends IndexIterator {

    SListIterator(SList list, int index) {
        super(list, list.items, index);
    }
}
