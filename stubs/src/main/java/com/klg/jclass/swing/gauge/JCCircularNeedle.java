/*
 * Stand-in for the gauge renderer library (no registry serves it): the needle of a dial, from the
 * centre out towards the value.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A needle of a JCCircularScale.
 */
public class JCCircularNeedle extends JCNeedle {

    /**
     * Makes a needle of a circular scale; see JCAbstractNeedle for the arguments.
     */
    public JCCircularNeedle(Color foreground, double width, JCCircularScale scale, InteractionType interactionType,
                            boolean visible, double innerExtent, double outerExtent, JCIndicatorStyle needleStyle,
                            double indicatorSize) {
        super(foreground, width, scale, interactionType, visible, innerExtent, outerExtent, needleStyle, indicatorSize);
    }

    protected void paint(Graphics2D g) {
        paintShaft(g, getScale().valueToPoint(getValue(), getInnerExtent()),
                   getScale().valueToPoint(getValue(), getTipExtent()));
    }
}
