/*
 * Stand-in for the gauge renderer library (no registry serves it): where a tick label is placed:
 * its gauge, tick and value.
 */
package com.klg.jclass.swing.gauge;

/**
 * The gauge, tick and value a label is made for.
 */
public class GaugeConstraint {

    private final JCGauge gauge;
    private final JCTick tick;
    private final double value;

    /**
     * Makes the constraint of the label of a tick value on a gauge.
     */
    public GaugeConstraint(JCGauge gauge, JCTick tick, double value) {
        this.gauge = gauge;
        this.tick = tick;
        this.value = value;
    }

    /** Returns the gauge. */
    public JCGauge getGauge() {
        return gauge;
    }

    /** Returns the tick. */
    public JCTick getTick() {
        return tick;
    }

    /** Returns the value the label is drawn at. */
    public double getValue() {
        return value;
    }
}
