/*
 * Stand-in for the runtime library's Swing widgets: the "n of m" page widget, a label, a field
 * with the current index and the maximum ("Page [2] of 5"). A negative maximum means at least
 * that many, shown as "of 5+".
 */
package candle.kjr.swing;

import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows "label [n] of m"; entering a number in the field tells the listeners.
 */
public class CTnOFmComponent extends JPanel {
    private final JLabel label = new JLabel();
    private final JTextField field = new JTextField(3);
    private final JLabel ofLabel = new JLabel();
    private final Vector listeners = new Vector();
    private int current;
    private int maximum;

    /**
     * Creates the widget with no label, at index 1.
     */
    public CTnOFmComponent() {
        this("", 1);
    }

    /**
     * Creates the widget with the given label and current index.
     */
    public CTnOFmComponent(String text, int index) {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        label.setText(text);
        field.setHorizontalAlignment(JTextField.RIGHT);
        add(label);
        add(field);
        add(ofLabel);
        field.addActionListener(e -> entered());
        setCurrentObjectIndex(index);
        setMaximumObjectIndex(index);
    }

    /** Reads the field; a valid number is kept and told to the listeners. */
    private void entered() {
        int index;
        try {
            index = Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            field.setText(String.valueOf(current));
            return;
        }
        if (index < 1) {
            index = 1;
        }
        if (maximum > 0 && index > maximum) {
            index = maximum;
        }
        setCurrentObjectIndex(index);
        CTnOFmComponentEvent evt = new CTnOFmComponentEvent(this, index);
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((CTnOFmComponentListener) copy[i]).objectIndexChanged(evt);
        }
    }

    /**
     * Shows the current index without telling the listeners.
     */
    public void setCurrentObjectIndex(int index) {
        current = index;
        field.setText(String.valueOf(index));
    }

    /**
     * Returns the current index.
     */
    public int getCurrentObjectIndex() {
        return current;
    }

    /**
     * Sets the maximum; a negative value is a lower bound of an unknown total.
     */
    public void setMaximumObjectIndex(int max) {
        maximum = max;
        ofLabel.setText("of " + Math.abs(max) + (max < 0 ? "+" : ""));
    }

    /**
     * Adds a listener told when the user enters an index.
     */
    public void addComponentListener(CTnOFmComponentListener l) {
        listeners.addElement(l);
    }

    /**
     * Removes a listener.
     */
    public void removeComponentListener(CTnOFmComponentListener l) {
        listeners.removeElement(l);
    }

    /**
     * Adds the key listener to the panel and to its entry field, which has the focus.
     */
    public synchronized void addKeyListener(KeyListener l) {
        super.addKeyListener(l);
        field.addKeyListener(l);
    }

    /**
     * Removes the key listener from the panel and its entry field.
     */
    public synchronized void removeKeyListener(KeyListener l) {
        super.removeKeyListener(l);
        field.removeKeyListener(l);
    }
}
