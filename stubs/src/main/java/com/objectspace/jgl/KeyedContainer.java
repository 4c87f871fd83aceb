/*
 * Stand-in for the JGL collections library: the shared body of the sets and maps.
 */
package com.objectspace.jgl;

/**
 * A container whose items are found by a key: the element itself for a set, the first of a
 * Pair for a map. A hashed container keeps items in insertion order and matches keys by its
 * comparator; an ordered one keeps them sorted by its comparator as "less than", where two keys
 * match when neither is less than the other.
 */
abstract class KeyedContainer extends ListContainer {
    // Matches keys (hashed) or orders them (ordered).
    BinaryPredicate comparator;
    // Whether items with matching keys may be held together.
    boolean allowDups;
    // Whether the comparator is an order rather than an equality.
    boolean ordered;

    KeyedContainer(BinaryPredicate comparator, boolean allowDups, boolean ordered) {
        this.comparator = comparator;
        this.allowDups = allowDups;
        this.ordered = ordered;
    }

    // The key of an item.
    abstract Object keyOf(Object item);

    // Whether an item's key matches a key.
    boolean matches(Object itemKey, Object key) {
        if (ordered) {
            return !comparator.execute(itemKey, key) && !comparator.execute(key, itemKey);
        }
        return comparator.execute(itemKey, key);
    }

    // The index of the first item whose key matches, or -1.
    int find(Object key) {
        for (int i = 0; i < items.size(); i++) {
            if (matches(keyOf(items.get(i)), key)) {
                return i;
            }
        }
        return -1;
    }

    // Adds an item unless a matching one is held and duplicates are refused; ordered items go
    // after those not greater. Returns the held item that kept it out, or null.
    Object insert(Object item) {
        Object key = keyOf(item);
        int found = allowDups ? -1 : find(key);
        if (found >= 0) {
            return items.get(found);
        }
        int at = items.size();
        if (ordered) {
            while (at > 0 && comparator.execute(key, keyOf(items.get(at - 1)))) {
                at--;
            }
        }
        items.add(at, item);
        return null;
    }

    // Removes every item whose key matches; returns the first removed, or null.
    Object removeKey(Object key) {
        Object first = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (matches(keyOf(items.get(i)), key)) {
                first = items.remove(i);
            }
        }
        return first;
    }
}
