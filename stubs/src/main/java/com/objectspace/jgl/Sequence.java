/*
 * Stand-in for the JGL collections library: a container whose elements have positions.
 */
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A container of elements in a linear order, reached by index or at either end. It has the
 * operations that a model built over a sequence forwards to it.
 */
public interface Sequence extends Container {

    /**
     * Returns the element at an index.
     * @param index Index of the element
     * @return The element
     */
    Object at(int index);

    /**
     * Replaces the element at an index.
     * @param index Index of the element
     * @param object New element
     */
    void put(int index, Object object);

    /**
     * Returns the first element.
     * @return The first element
     */
    Object front();

    /**
     * Returns the last element.
     * @return The last element
     */
    Object back();

    /**
     * Inserts an element at the front.
     * @param object The element
     */
    void pushFront(Object object);

    /**
     * Adds an element at the back.
     * @param object The element
     */
    void pushBack(Object object);

    /**
     * Removes and returns the first element.
     * @return The removed element
     */
    Object popFront();

    /**
     * Removes and returns the last element.
     * @return The removed element
     */
    Object popBack();

    /**
     * Returns true if an element equals the object.
     * @param object The object
     * @return True if found
     */
    boolean contains(Object object);

    /**
     * Returns the index of the first element that equals the object.
     * @param object The object
     * @return The index, or -1
     */
    int indexOf(Object object);

    /**
     * Removes every element that equals the object.
     * @param object The object
     * @return The number removed
     */
    int remove(Object object);

    /**
     * Removes at most a number of elements that equal the object, from the front.
     * @param object The object
     * @param count Most elements to remove
     * @return The number removed
     */
    int remove(Object object, int count);

    /**
     * Removes the element at an iterator's position.
     * @param position An iterator of this sequence
     * @return The removed element
     */
    Object remove(Enumeration position);

    /**
     * Removes the elements from one iterator's position up to another's.
     * @param first Position of the first element to remove
     * @param last Position just past the last element to remove
     * @return The number removed
     */
    int remove(Enumeration first, Enumeration last);

    /**
     * Replaces every element that equals the first object with the second.
     * @param oldObject Object to replace
     * @param newObject Replacement
     * @return The number replaced
     */
    int replace(Object oldObject, Object newObject);

    /**
     * Counts the elements that equal the object.
     * @param object The object
     * @return The count
     */
    int count(Object object);
}
