/*
 * Stand-in for the gauge renderer library (no registry serves it): a gauge with a straight scale
 * (a thermometer).
 */
package com.klg.jclass.swing.gauge;

/**
 * A gauge whose scale is a JCLinearScale.
 */
public class JCLinearGauge extends JCGauge {

    /**
     * Makes a linear gauge, double buffered or not.
     */
    public JCLinearGauge(boolean doubleBuffered) {
        setDoubleBuffered(doubleBuffered);
    }

    /** Sets the scale. */
    public void setScale(JCLinearScale scale) {
        setScaleComponent(scale);
    }
}
