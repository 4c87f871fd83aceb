/*
 * Stand-in for the gauge renderer library (no registry serves it): the gauge component, a header,
 * a footer and its scale in between; it holds the needles its scale draws.
 */
package com.klg.jclass.swing.gauge;

import java.awt.BorderLayout;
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
        if (this.header != null) {
            remove(this.header);
        }
        this.header = header;
        if (header != null) {
            add(header, BorderLayout.NORTH);
        }
        revalidate();
        repaint();
    }

    /** Returns the footer component, or null. */
    public JComponent getFooter() {
        return footer;
    }

    /** Sets the footer component. */
    public void setFooter(JComponent footer) {
        if (this.footer != null) {
            remove(this.footer);
        }
        this.footer = footer;
        if (footer != null) {
            add(footer, BorderLayout.SOUTH);
        }
        revalidate();
        repaint();
    }

    /** Returns the scale, or null. */
    public JCScale getScale() {
        return scale;
    }

    /** Shows the given scale in the middle of the gauge. */
    protected void setScaleComponent(JCAbstractScale scale) {
        if (this.scale != null && this.scale != scale) {
            remove(this.scale);
        }
        this.scale = scale;
        if (scale != null) {
            add(scale, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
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
}
