/*
 * Stand-in for the JGL collections library: the shared body of Array, DList and SList.
 */
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.Objects;

/**
 * A sequence kept in a list; an element matches an object when element.equals(object).
 */
abstract class ListSequence extends ListContainer implements Sequence {

    public Object add(Object object) {
        items.add(object);
        return null;
    }

    public Object at(int index) {
        return items.get(index);
    }

    public void put(int index, Object object) {
        items.set(index, object);
    }

    public Object front() {
        checkNotEmpty();
        return items.get(0);
    }

    public Object back() {
        checkNotEmpty();
        return items.get(items.size() - 1);
    }

    private void checkNotEmpty() {
        if (items.isEmpty()) {
            throw new InvalidOperationException("Sequence is empty");
        }
    }

    public void pushFront(Object object) {
        items.add(0, object);
    }

    public void pushBack(Object object) {
        items.add(object);
    }

    public Object popFront() {
        Object first = front();
        items.remove(0);
        return first;
    }

    public Object popBack() {
        Object last = back();
        items.remove(items.size() - 1);
        return last;
    }

    /**
     * Inserts an element before an index.
     * @param index Index the element takes
     * @param object The element
     */
    public void insert(int index, Object object) {
        items.add(index, object);
    }

    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    public int indexOf(Object object) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i), object)) {
                return i;
            }
        }
        return -1;
    }

    public int remove(Object object) {
        return remove(object, Integer.MAX_VALUE);
    }

    public int remove(Object object, int count) {
        int removed = 0;
        for (int i = 0; i < items.size() && removed < count; ) {
            if (Objects.equals(items.get(i), object)) {
                items.remove(i);
                removed++;
            } else {
                i++;
            }
        }
        return removed;
    }

    public Object remove(Enumeration position) {
        return items.remove(((IndexIterator) position).index);
    }

    public int remove(Enumeration first, Enumeration last) {
        int from = ((IndexIterator) first).index;
        int to = ((IndexIterator) last).index;
        items.subList(from, to).clear();
        return to - from;
    }

    public int replace(Object oldObject, Object newObject) {
        int replaced = 0;
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i), oldObject)) {
                items.set(i, newObject);
                replaced++;
            }
        }
        return replaced;
    }

    public int count(Object object) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i), object)) {
                count++;
            }
        }
        return count;
    }
}
