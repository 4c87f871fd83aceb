/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): the operator information area, the session's status flags.
 */
package com.ibm.eNetwork.ECL;

import com.ibm.eNetwork.beans.HOD.event.OIAEvent;
import com.ibm.eNetwork.beans.HOD.event.OIAListener;

import java.util.Vector;

/**
 * Status flags: only bits of the low four set means ready for input (CONNECTED); INHIBITED is
 * set while the host processes a key, NOT_CONNECTED while there is no session.
 */
public class ECLOIA {
    static final long CONNECTED = 0x1;
    static final long INHIBITED = 0x10;
    static final long NOT_CONNECTED = 0x20;

    private long flags = NOT_CONNECTED;
    private final Vector listeners = new Vector();

    /** Returns the status flags. */
    public synchronized long GetStatusFlags() {
        return flags;
    }

    /**
     * Waits up to timeout milliseconds for input-ready; returns whether it is ready.
     */
    public synchronized boolean WaitForInput(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        while ((flags & ~15) != 0 && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
            left = end - System.currentTimeMillis();
        }
        return (flags & ~15) == 0;
    }

    /** Adds a listener of status changes (the terminal's). */
    public void addOIAListener(OIAListener l) {
        listeners.addElement(l);
    }

    /** Removes a listener of status changes. */
    public void removeOIAListener(OIAListener l) {
        listeners.removeElement(l);
    }

    /** Sets the flags and, when they changed, tells the listeners. */
    void setFlags(long newFlags) {
        long old;
        synchronized (this) {
            old = flags;
            flags = newFlags;
            notifyAll();
        }
        if (old != newFlags) {
            OIAEvent e = new OIAEvent(this, old, newFlags);
            Object[] copy = listeners.toArray();
            for (int i = 0; i < copy.length; i++) {
                ((OIAListener) copy[i]).OIAEvent(e);
            }
        }
    }
}
