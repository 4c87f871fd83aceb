/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): listener of keys
 * typed on the terminal.
 */
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventListener;

/**
 * Told of keys typed on the terminal, before the session gets them.
 */
public interface SendKeyListener extends EventListener {
    /** Keys were typed. */
    void sendKeys(SendKeyEvent event);
}
