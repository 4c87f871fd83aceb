/*
 * Stand-in for the gauge renderer library (no registry serves it): a needle that points at a value.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;

/**
 * A needle showing one value of its scale.
 */
public abstract class JCNeedle extends JCAbstractNeedle {

    private double value;

    /**
     * Makes a needle; see JCAbstractNeedle for the arguments.
     */
    protected JCNeedle(Color foreground, double width, JCAbstractScale scale, InteractionType interactionType,
                       boolean visible, double innerExtent, double outerExtent, JCIndicatorStyle needleStyle,
                       double indicatorSize) {
        super(foreground, width, scale, interactionType, visible, innerExtent, outerExtent, needleStyle, indicatorSize);
    }

    /** Returns the value. */
    public double getValue() {
        return value;
    }

    /** Sets the value and redraws. */
    public void setValue(double value) {
        this.value = value;
        getScale().repaint();
    }
}
