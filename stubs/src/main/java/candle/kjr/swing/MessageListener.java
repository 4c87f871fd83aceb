/*
 * Stand-in for the runtime library's Swing widgets: listener of MessageSenderPanel.
 */
package candle.kjr.swing;

import candle.kjr.model.ParameterizedMessage;

import java.util.EventListener;

/**
 * Told when the user chooses a message in a MessageSenderPanel.
 */
public interface MessageListener extends EventListener {
    /** The message was chosen; returns the message the panel shows. */
    ParameterizedMessage messageChosen(ParameterizedMessage message);
}
