/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): listener of OIA
 * status changes.
 */
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventListener;

/**
 * Told when the OIA status flags change.
 */
public interface OIAListener extends EventListener {
    /** The status flags changed. */
    void OIAEvent(OIAEvent event);
}
