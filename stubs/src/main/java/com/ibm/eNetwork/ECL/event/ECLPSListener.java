/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): listener of presentation space changes.
 */
package com.ibm.eNetwork.ECL.event;

import com.ibm.eNetwork.ECL.ECLErr;
import com.ibm.eNetwork.ECL.ECLPS;

/**
 * Told of presentation space changes.
 */
public interface ECLPSListener {
    /** The screen changed (typed keys or a host update). */
    void PSNotifyEvent(ECLPSEvent event);

    /** Notification ended (the session stopped). */
    void PSNotifyStop(ECLPS ps, int reason);

    /** An error occurred. */
    void PSNotifyError(ECLPS ps, ECLErr err);
}
