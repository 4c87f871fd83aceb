/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): the event of keys
 * typed on the terminal, before they reach the session.
 */
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventObject;

/**
 * Keys typed on the terminal: a character, or a key name in brackets such as "[enter]".
 */
public class SendKeyEvent extends EventObject {
    private final String keys;

    /**
     * Creates the event for the keys.
     */
    public SendKeyEvent(Object source, String keys) {
        super(source);
        this.keys = keys;
    }

    /** Returns the keys. */
    public String getKeys() {
        return keys;
    }
}
