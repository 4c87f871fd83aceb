/*
 * Stand-in for the gauge renderer library (no registry serves it): the shapes needle heads are
 * drawn with.
 */
package com.klg.jclass.swing.gauge;

/**
 * The shape of the head of a needle.
 */
public final class JCIndicatorStyle {

    /** A wide triangular head. */
    public static final JCIndicatorStyle ARROW = new JCIndicatorStyle("ARROW");

    /** A round head. */
    public static final JCIndicatorStyle CIRCLE = new JCIndicatorStyle("CIRCLE");

    /** A long slim head. */
    public static final JCIndicatorStyle POINTER = new JCIndicatorStyle("POINTER");

    /** A square head. */
    public static final JCIndicatorStyle RECTANGLE = new JCIndicatorStyle("RECTANGLE");

    /** An arrow head with a tail behind the needle's base. */
    public static final JCIndicatorStyle TAILED_ARROW = new JCIndicatorStyle("TAILED_ARROW");

    /** A pointer head with a tail behind the needle's base. */
    public static final JCIndicatorStyle TAILED_POINTER = new JCIndicatorStyle("TAILED_POINTER");

    /** A triangle centred on the value. */
    public static final JCIndicatorStyle TRIANGLE = new JCIndicatorStyle("TRIANGLE");

    private final String name;

    private JCIndicatorStyle(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
