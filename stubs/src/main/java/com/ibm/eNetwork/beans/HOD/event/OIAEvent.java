/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): the event of an OIA
 * status change.
 */
package com.ibm.eNetwork.beans.HOD.event;

import java.util.EventObject;

/**
 * The OIA status flags changed.
 */
public class OIAEvent extends EventObject {
    private final long oldState;
    private final long newState;

    /**
     * Creates the event with the flags before and after.
     */
    public OIAEvent(Object source, long oldState, long newState) {
        super(source);
        this.oldState = oldState;
        this.newState = newState;
    }

    /** Returns the flags before the change. */
    public long getOldState() {
        return oldState;
    }

    /** Returns the flags after the change. */
    public long getNewState() {
        return newState;
    }
}
