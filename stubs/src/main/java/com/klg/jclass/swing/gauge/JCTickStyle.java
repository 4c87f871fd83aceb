/*
 * Stand-in for the gauge renderer library (no registry serves it): the shapes tick marks are
 * drawn with.
 */
package com.klg.jclass.swing.gauge;

/**
 * The shape of a tick mark.
 */
public final class JCTickStyle {

    /** A round mark. */
    public static final JCTickStyle CIRCLE = new JCTickStyle("CIRCLE");

    /** A diamond. */
    public static final JCTickStyle DIAMOND = new JCTickStyle("DIAMOND");

    /** A line across the scale. */
    public static final JCTickStyle LINE = new JCTickStyle("LINE");

    /** A square. */
    public static final JCTickStyle RECTANGLE = new JCTickStyle("RECTANGLE");

    /** A triangle pointing inwards. */
    public static final JCTickStyle REVERSE_TRIANGLE = new JCTickStyle("REVERSE_TRIANGLE");

    /** A triangle pointing outwards. */
    public static final JCTickStyle TRIANGLE = new JCTickStyle("TRIANGLE");

    private final String name;

    private JCTickStyle(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
