/*
 * Stand-in for the JGL collections library: a growable array.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sequence stored in a growable array.
 */
public class Array extends ListSequence {

    /** Makes an empty array. */
    public Array() {
    }

    /**
     * Makes an array of a number of null elements.
     * @param size Number of elements
     */
    public Array(int size) {
        items.addAll(Arrays.asList(new Object[size]));
    }

    /**
     * Makes an array holding the elements of a Java array, in order.
     * @param objects The elements
     */
    public Array(Object[] objects) {
        items.addAll(Arrays.asList(objects));
    }

    /**
     * Makes an array over a list that holds its elements, for the array adapters.
     * @param storage The list, written through
     */
    protected Array(List storage) {
        items = storage;
    }

    IndexIterator iteratorAt(int index) {
        return new ArrayIterator(this, index);
    }

    /**
     * Returns an iterator at the first element.
     * @return The iterator
     */
    public ArrayIterator begin() {
        return (ArrayIterator) start();
    }

    /**
     * Returns an iterator just past the last element.
     * @return The iterator
     */
    public ArrayIterator end() {
        return (ArrayIterator) finish();
    }

    /**
     * Removes the element at an index.
     * @param index Index of the element
     * @return The removed element
     */
    public Object remove(int index) {
        return items.remove(index);
    }

    /**
     * Inserts the elements from one iterator up to another before a position.
     * @param position Where the elements go
     * @param first The first element to insert
     * @param last Just past the last element to insert
     */
    public void insert(ArrayIterator position, ForwardIterator first, ForwardIterator last) {
        ArrayList range = new ArrayList();
        for (ForwardIterator i = (ForwardIterator) first.clone(); !i.equals(last); i.advance()) {
            range.add(i.get());
        }
        items.addAll(position.index, range);
    }

    /**
     * Makes room for a number of elements without growing again.
     * @param capacity Number of elements
     */
    public void ensureCapacity(int capacity) {
        if (items instanceof ArrayList) {
            ((ArrayList) items).ensureCapacity(capacity);
        }
    }

    /**
     * Copies the elements into a Java array, from its start.
     * @param objects The target array
     */
    public void copyTo(Object[] objects) {
        items.toArray(objects);
    }
}
