/*
 * Stand-in for the JGL collections library: the position in a container kept as a list.
 */
package com.objectspace.jgl;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * An index into the list that holds a container's elements; the public iterators extend it.
 */
class IndexIterator implements RandomAccessIterator {
    // The container walked, the list holding its elements, and the position in that list.
    Container owner;
    List list;
    int index;

    IndexIterator(Container owner, List list, int index) {
        this.owner = owner;
        this.list = list;
        this.index = index;
    }

    public boolean hasMoreElements() {
        return index < list.size();
    }

    public Object nextElement() {
        if (index >= list.size()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }

    public void advance() {
        index++;
    }

    public void advance(int n) {
        index += n;
    }

    public void retreat() {
        index--;
    }

    public void retreat(int n) {
        index -= n;
    }

    public boolean atBegin() {
        return index == 0;
    }

    public boolean atEnd() {
        return index >= list.size();
    }

    public Object get() {
        return list.get(index);
    }

    public Object get(int offset) {
        return list.get(index + offset);
    }

    public void put(Object object) {
        list.set(index, object);
    }

    public void put(int offset, Object object) {
        list.set(index + offset, object);
    }

    public int index() {
        return index;
    }

    public int distance(ForwardIterator other) {
        return ((RandomAccessIterator) other).index() - index;
    }

    public Container getContainer() {
        return owner;
    }

    public boolean isCompatibleWith(InputIterator other) {
        return other instanceof IndexIterator && ((IndexIterator) other).list == list;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object other) {
        return other instanceof IndexIterator && ((IndexIterator) other).list == list
            && ((IndexIterator) other).index == index;
    }

    public int hashCode() {
        return index;
    }
}
