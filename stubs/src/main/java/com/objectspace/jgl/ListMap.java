/*
 * Stand-in for the JGL collections library: the shared body of HashMap and OrderedMap.
 */
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

/**
 * A map kept as a list of key/value Pairs. Its iterators return the Pairs; its enumerations
 * return values or keys.
 */
abstract class ListMap extends KeyedContainer {

    ListMap(BinaryPredicate comparator, boolean allowDups, boolean ordered) {
        super(comparator, allowDups, ordered);
    }

    Object keyOf(Object item) {
        return ((Pair) item).first;
    }

    /**
     * Adds a Pair of key and value.
     * @param pair The Pair
     * @return null if added, else the value held for the key
     */
    public Object add(Object pair) {
        return add(((Pair) pair).first, ((Pair) pair).second);
    }

    /**
     * Adds a key and value, unless the key is held and duplicates are refused.
     * @param key The key
     * @param value The value
     * @return null if added, else the value held for the key
     */
    public Object add(Object key, Object value) {
        Pair held = (Pair) insert(new Pair(key, value));
        return held == null ? null : held.second;
    }

    /**
     * Sets the value of the first pair with the key, or adds the pair.
     * @param key The key
     * @param value The value
     * @return The previous value, or null
     */
    public Object put(Object key, Object value) {
        int found = find(key);
        if (found < 0) {
            insert(new Pair(key, value));
            return null;
        }
        Pair pair = (Pair) items.get(found);
        Object previous = pair.second;
        pair.second = value;
        return previous;
    }

    /**
     * Returns the value of the first pair with the key.
     * @param key The key
     * @return The value, or null
     */
    public Object get(Object key) {
        int found = find(key);
        return found < 0 ? null : ((Pair) items.get(found)).second;
    }

    /**
     * Removes every pair with the key.
     * @param key The key
     * @return The value of the first pair removed, or null
     */
    public Object remove(Object key) {
        Pair first = (Pair) removeKey(key);
        return first == null ? null : first.second;
    }

    /**
     * Returns the values in order.
     * @return The enumeration
     */
    public Enumeration elements() {
        return collect(null, false, true);
    }

    /**
     * Returns the keys in order.
     * @return The enumeration
     */
    public Enumeration keys() {
        return collect(null, false, false);
    }

    /**
     * Returns the keys whose value equals the object.
     * @param value The value
     * @return The enumeration
     */
    public Enumeration keys(Object value) {
        return collect(value, true, false);
    }

    /**
     * Returns the values whose key matches.
     * @param key The key
     * @return The enumeration
     */
    public Enumeration values(Object key) {
        ArrayList values = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Pair pair = (Pair) items.get(i);
            if (matches(pair.first, key)) {
                values.add(pair.second);
            }
        }
        return Collections.enumeration(values);
    }

    // The values (or keys) of the pairs, of those whose value equals a given one if selected.
    private Enumeration collect(Object value, boolean select, boolean values) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Pair pair = (Pair) items.get(i);
            if (!select || Objects.equals(pair.second, value)) {
                result.add(values ? pair.second : pair.first);
            }
        }
        return Collections.enumeration(result);
    }
}
