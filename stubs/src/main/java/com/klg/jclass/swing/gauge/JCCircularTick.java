/*
 * Stand-in for the gauge renderer library (no registry serves it): ticks on a circular scale.
 */
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Font;

/**
 * Ticks drawn on a JCCircularScale.
 */
public class JCCircularTick extends JCTick {

    /**
     * Makes ticks on a circular scale; see JCTick for the arguments.
     */
    public JCCircularTick(JCCircularScale scale, boolean autoIncrement, double startValue, double stopValue,
                         double incrementValue, boolean snapToIncrement, int precision, double tickSize,
                         boolean drawLabels, boolean drawTicks, double innerExtent, double outerExtent,
                         double labelExtent, Color tickColor, JCTickStyle tickStyle, Font font, Color fontColor) {
        super(scale, autoIncrement, startValue, stopValue, incrementValue, snapToIncrement, precision,
              tickSize, drawLabels, drawTicks, innerExtent, outerExtent, labelExtent, tickColor,
              tickStyle, font, fontColor);
    }
}
