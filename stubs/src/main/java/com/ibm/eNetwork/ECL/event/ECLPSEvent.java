/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): the event of a presentation space change.
 */
package com.ibm.eNetwork.ECL.event;

import com.ibm.eNetwork.ECL.ECLPS;

import java.util.EventObject;

/**
 * The presentation space changed.
 */
public class ECLPSEvent extends EventObject {

    /**
     * Creates the event for the presentation space.
     */
    public ECLPSEvent(ECLPS ps) {
        super(ps);
    }
}
