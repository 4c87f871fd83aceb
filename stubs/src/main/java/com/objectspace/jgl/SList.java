/*
 * Stand-in for the JGL collections library: a singly linked list.
 */
package com.objectspace.jgl;

/**
 * A sequence with cheap changes at the front (kept in a list here).
 */
public class SList extends ListSequence {

    /** Makes an empty list. */
    public SList() {
    }

    IndexIterator iteratorAt(int index) {
        return new SListIterator(this, index);
    }

    /**
     * Returns an iterator at the first element.
     * @return The iterator
     */
    public SListIterator begin() {
        return (SListIterator) start();
    }

    /**
     * Returns an iterator at the first element that equals the object, or at the end.
     * @param object The object
     * @return The iterator
     */
    public SListIterator find(Object object) {
        int index = indexOf(object);
        return (SListIterator) iteratorAt(index < 0 ? items.size() : index);
    }
}
