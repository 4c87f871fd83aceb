/*
 * Stand-in for the gauge renderer library (no registry serves it): a gauge with a round dial.
 */
package com.klg.jclass.swing.gauge;

/**
 * A gauge whose scale is a JCCircularScale, over a full or a half circle.
 */
public class JCCircularGauge extends JCGauge {

    /**
     * How much of a circle the dial covers.
     */
    public static final class GaugeType {

        /** The whole circle, values clockwise from the top. */
        public static final GaugeType FULL_CIRCLE = new GaugeType("FULL_CIRCLE");

        /** The upper half, values clockwise from the left. */
        public static final GaugeType HALF_CIRCLE = new GaugeType("HALF_CIRCLE");

        private final String name;

        private GaugeType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private GaugeType gaugeType;

    /**
     * Makes a full-circle gauge.
     */
    public JCCircularGauge() {
        this(GaugeType.FULL_CIRCLE);
    }

    /**
     * Makes a gauge of the given type.
     */
    public JCCircularGauge(GaugeType type) {
        gaugeType = type;
    }

    /** Returns the gauge type. */
    public GaugeType getGaugeType() {
        return gaugeType;
    }

    /** Sets the gauge type. */
    public void setGaugeType(GaugeType type) {
        gaugeType = type;
        repaint();
    }

    /** Sets the scale. */
    public void setScale(JCCircularScale scale) {
        setScaleComponent(scale);
    }
}
