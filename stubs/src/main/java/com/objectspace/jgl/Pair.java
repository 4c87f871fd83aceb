/*
 * Stand-in for the JGL collections library: a pair of objects.
 */
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two objects held together, such as a key and its value.
 */
public class Pair implements Serializable {
    /** The first object. */
    public Object first;
    /** The second object. */
    public Object second;

    /**
     * Constructor
     * @param first The first object
     * @param second The second object
     */
    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Two pairs are equal when both their objects are equal.
     * @param other Object to compare
     * @return True if equal
     */
    public boolean equals(Object other) {
        return other instanceof Pair && Objects.equals(first, ((Pair) other).first)
            && Objects.equals(second, ((Pair) other).second);
    }

    public int hashCode() {
        return Objects.hashCode(first) ^ Objects.hashCode(second);
    }

    public String toString() {
        return "Pair( " + first + ", " + second + " )";
    }
}
