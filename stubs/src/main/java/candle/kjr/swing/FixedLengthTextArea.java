/*
 * Stand-in for the runtime library's Swing widgets: a text area that takes no more than a set
 * number of characters.
 */
package candle.kjr.swing;

import javax.swing.JTextArea;

/**
 * A text area limited to a maximum length; input beyond it is cut off.
 */
public class FixedLengthTextArea extends JTextArea {
    private final FixedLengthTextField.LimitedDocument document;

    /**
     * Creates an area without a limit.
     */
    public FixedLengthTextArea() {
        this(0);
    }

    /**
     * Creates an area limited to maxLength characters (0 for no limit).
     */
    public FixedLengthTextArea(int maxLength) {
        document = new FixedLengthTextField.LimitedDocument(maxLength);
        setDocument(document);
    }

    /**
     * Sets the maximum length (0 for no limit); existing text is kept.
     */
    public void setMaxLength(int maxLength) {
        document.maxLength = maxLength;
    }
}
