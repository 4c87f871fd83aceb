/*
 * Stand-in for the runtime library's Swing widgets: a text field that takes no more than a set
 * number of characters.
 */
package candle.kjr.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field limited to a maximum length; input beyond it is cut off.
 */
public class FixedLengthTextField extends JTextField {
    private final LimitedDocument document;

    /**
     * Creates a field without a limit.
     */
    public FixedLengthTextField() {
        this(0);
    }

    /**
     * Creates a field limited to maxLength characters (0 for no limit).
     */
    public FixedLengthTextField(int maxLength) {
        document = new LimitedDocument(maxLength);
        setDocument(document);
    }

    /**
     * Sets the maximum length (0 for no limit); existing text is kept.
     */
    public void setMaxLength(int maxLength) {
        document.maxLength = maxLength;
    }

    /**
     * A plain document that refuses text beyond its maximum length.
     */
    static class LimitedDocument extends PlainDocument {
        int maxLength;

        LimitedDocument(int maxLength) {
            this.maxLength = maxLength;
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str != null && maxLength > 0) {
                int room = maxLength - getLength();
                if (room <= 0) {
                    return;
                }
                if (str.length() > room) {
                    str = str.substring(0, room);
                }
            }
            super.insertString(offs, str, a);
        }
    }
}
