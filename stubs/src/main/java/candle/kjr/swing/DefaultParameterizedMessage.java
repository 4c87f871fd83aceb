/*
 * Stand-in for the runtime library's Swing widgets: the message that MessageSenderPanel makes
 * for text the user types in place of choosing a listed message.
 */
package candle.kjr.swing;

import candle.kjr.model.ParameterizedMessage;

import com.objectspace.jgl.Array;

/**
 * A message typed by the user: its text is both name and pattern, with no parameters and no
 * affinity.
 */
public class DefaultParameterizedMessage implements ParameterizedMessage {
    private final String text;

    /**
     * Creates the message for the typed text.
     */
    public DefaultParameterizedMessage(String text) {
        this.text = text;
    }

    /** Returns the typed text. */
    public String getName() {
        return text;
    }

    /** Returns the typed text. */
    public String getPattern() {
        return text;
    }

    /** Returns null: a typed message has no affinity. */
    public String getAffinity() {
        return null;
    }

    /** Returns an empty parameter list. */
    public Array getParameters() {
        return new Array();
    }

    /** Returns the typed text, as the message combo box shows it. */
    public String toString() {
        return text;
    }
}
