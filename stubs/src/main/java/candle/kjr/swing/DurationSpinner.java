/*
 * Stand-in for the runtime library's Swing widgets: a duration entry of days, hours, minutes and
 * seconds, whose value is a number of seconds.
 */
package candle.kjr.swing;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Four spinners (days, hours, minutes, seconds) holding a duration in seconds, kept at or above
 * a minimum. getValue and setValue carry it as an Integer.
 */
public class DurationSpinner extends JPanel {
    private static final int[] UNIT = {24 * 60 * 60, 60 * 60, 60, 1};
    private static final int[] LIMIT = {999, 23, 59, 59};
    private static final String[] NAME = {"d", "h", "m", "s"};

    private final JSpinner[] spinners = new JSpinner[4];
    private final Vector listeners = new Vector();
    private int minDuration;
    private boolean setting;

    /**
     * Creates a spinner at zero seconds with no minimum.
     */
    public DurationSpinner() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (int i = 0; i < spinners.length; i++) {
            spinners[i] = new JSpinner(new SpinnerNumberModel(0, 0, LIMIT[i], 1));
            spinners[i].addChangeListener(e -> changed());
            add(spinners[i]);
            add(new JLabel(NAME[i]));
        }
    }

    /**
     * Sets the least duration in seconds.
     */
    public void setMinDuration(int seconds) {
        minDuration = seconds;
        if (getValue().intValue() < minDuration) {
            setDuration(minDuration);
        }
    }

    /**
     * Shows the duration in seconds (at least the minimum), without telling the listeners.
     */
    public void setDuration(int seconds) {
        seconds = Math.max(seconds, minDuration);
        setting = true;
        for (int i = 0; i < spinners.length; i++) {
            int value = i == 0 ? Math.min(seconds / UNIT[0], LIMIT[0]) : seconds % UNIT[i - 1] / UNIT[i];
            spinners[i].setValue(Integer.valueOf(value));
        }
        setting = false;
    }

    /**
     * Shows the duration in seconds, as a panel's data pool hands it over.
     */
    public void setValue(Integer seconds) {
        setDuration(seconds.intValue());
    }

    /**
     * Returns the duration in seconds.
     */
    public Integer getValue() {
        int seconds = 0;
        for (int i = 0; i < spinners.length; i++) {
            seconds += ((Number) spinners[i].getValue()).intValue() * UNIT[i];
        }
        return Integer.valueOf(seconds);
    }

    /**
     * Enables or disables the four spinners.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setEnabled(enabled);
        }
    }

    /** Adds a listener. */
    public void addSpinListener(SpinListener l) {
        listeners.addElement(l);
    }

    /** Removes a listener. */
    public void removeSpinListener(SpinListener l) {
        listeners.removeElement(l);
    }

    /** A spinner moved: raise to the minimum if needed, then tell the listeners. */
    private void changed() {
        if (setting) {
            return;
        }
        boolean under = getValue().intValue() < minDuration;
        if (under) {
            setDuration(minDuration);
        }
        SpinEvent e = new SpinEvent(this);
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            if (under) {
                ((SpinListener) copy[i]).spinnerUnderFlow(e);
            }
            ((SpinListener) copy[i]).spinnerChanged(e);
        }
    }
}
