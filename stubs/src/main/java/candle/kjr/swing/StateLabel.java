/*
 * Stand-in for the runtime library's Swing widgets: a label with a coloured state square before
 * its text.
 */
package candle.kjr.swing;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A label showing a state colour and a text.
 */
public class StateLabel extends JLabel {

    /**
     * Creates a black state label without text.
     */
    public StateLabel() {
        this(Color.black, "");
    }

    /**
     * Creates a label with the given state colour and text.
     */
    public StateLabel(Color state, String text) {
        super(text, new ColorComboBox.Swatch(state), LEADING);
    }
}
