/*
 * Stand-in for the gauge renderer library (no registry serves it): makes the labels of tick values.
 */
package com.klg.jclass.swing.gauge;

import javax.swing.JComponent;

/**
 * Makes the component drawn as the label of a tick value.
 */
public interface JCLabelGenerator {

    /**
     * Returns the label component of a tick value, drawn centred at the label position.
     */
    JComponent makeLabel(JCTick tick, double value, GaugeConstraint constraint);
}
