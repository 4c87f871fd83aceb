/*
 * Stand-in for the gauge renderer library (no registry serves it): a scale of a gauge: its range and
 * ticks.
 */
package com.klg.jclass.swing.gauge;

import java.util.Vector;

/**
 * The range and ticks of a gauge.
 */
public interface JCScale {

    /** Returns the gauge. */
    JCGauge getGauge();

    /** Returns the minimum. */
    double getMin();

    /** Sets the minimum. */
    void setMin(double min);

    /** Returns the maximum. */
    double getMax();

    /** Sets the maximum. */
    void setMax(double max);

    /** Returns the ticks (the live list). */
    Vector getTicks();

    /** Adds a tick. */
    void addTick(JCTick tick);

    /** Adds a tick at an index. */
    void addTick(JCTick tick, int index);

    /** Removes a tick. */
    void removeTick(JCTick tick);
}
