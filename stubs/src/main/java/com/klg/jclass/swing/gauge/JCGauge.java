/*
 * Stand-in for the gauge renderer library (no registry serves it): the gauge component, a header,
 * a footer and its scale in between; it holds the needles its scale draws.
 */
package com.klg.jclass.swing.gauge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A gauge: header at the top, footer at the bottom, scale in the middle.
 */
public abstract class JCGauge extends JComponent {

    private JComponent header;
    private JComponent footer;
    private JCAbstractScale scale;
    private final Vector needles = new Vector();

    /**
     * Makes a gauge without scale, header or footer.
     */
    protected JCGauge() {
        setLayout(new BorderLayout());
    }

    /** Returns the header component, or null. */
    public JComponent getHeader() {
        return header;
    }

    /** Sets the header component. */
    public void setHeader(JComponent header) {
        this.header = (JComponent) place(this.header, header, BorderLayout.NORTH);
    }

    /** Returns the footer component, or null. */
    public JComponent getFooter() {
        return footer;
    }

    /** Sets the footer component. */
    public void setFooter(JComponent footer) {
        this.footer = (JComponent) place(this.footer, footer, BorderLayout.SOUTH);
    }

    /** Returns the scale, or null. */
    public JCScale getScale() {
        return scale;
    }

    /** Shows the given scale in the middle of the gauge. */
    protected void setScaleComponent(JCAbstractScale scale) {
        this.scale = (JCAbstractScale) place(this.scale == scale ? null : this.scale, scale, BorderLayout.CENTER);
    }

    /** Returns the needles (the live list). */
    public Vector getNeedles() {
        return needles;
    }

    /** Adds a needle at an index. */
    public void addNeedle(JCAbstractNeedle needle, int index) {
        needles.insertElementAt(needle, Math.min(index, needles.size()));
        repaint();
    }

    /** Removes a needle. */
    public void removeNeedle(JCAbstractNeedle needle) {
        needles.removeElement(needle);
        repaint();
    }

    /** Returns the ticks of the scale, or null without a scale. */
    public Vector getTicks() {
        return scale == null ? null : scale.getTicks();
    }

    /** Adds a tick to the scale. */
    public void addTick(JCTick tick) {
        scale.addTick(tick);
    }

    /** Puts a component in place of another at a place of the border layout; returns it. */
    private Component place(Component old, Component component, String where) {
        if (old != null) {
            remove(old);
        }
        if (component != null) {
            add(component, where);
        }
        revalidate();
        repaint();
        return component;
    }
}
