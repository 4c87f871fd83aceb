/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): an error reported by the session.
 */
package com.ibm.eNetwork.ECL;

/**
 * An error of the host session.
 */
public class ECLErr extends Exception {

    /**
     * Creates the error with a message.
     */
    public ECLErr(String message) {
        super(message);
    }
}
