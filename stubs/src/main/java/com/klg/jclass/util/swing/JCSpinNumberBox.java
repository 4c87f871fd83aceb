/*
 * Stand-in for the Swing utility library (no registry serves it): a spin box of whole numbers
 * over a range, built on JSpinner.
 */
package com.klg.jclass.util.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of numbers between a minimum and a maximum.
 */
public class JCSpinNumberBox extends JSpinner {

    private boolean continuousScroll;

    /**
     * Makes a spin box from 0 to Integer.MAX_VALUE starting at 0.
     */
    public JCSpinNumberBox() {
        super(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    }

    /**
     * Sets the range; the value is moved into it when outside.
     */
    public void setValueRange(Number min, Number max) {
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        model.setMinimum((Comparable) min);
        model.setMaximum((Comparable) max);
        double v = getValue().doubleValue();
        if (v < min.doubleValue()) {
            setValue(min);
        } else if (v > max.doubleValue()) {
            setValue(max);
        }
    }

    /** Returns the value. */
    public Number getValue() {
        return (Number) super.getValue();
    }

    /** Sets whether holding an arrow keeps spinning. */
    public void setContinuousScroll(boolean continuous) {
        continuousScroll = continuous;
    }

    /** Returns whether holding an arrow keeps spinning. */
    public boolean isContinuousScroll() {
        return continuousScroll;
    }

    /** Sets whether the number can be typed in. */
    public void setEditable(boolean editable) {
        ((JSpinner.DefaultEditor) getEditor()).getTextField().setEditable(editable);
    }
}
