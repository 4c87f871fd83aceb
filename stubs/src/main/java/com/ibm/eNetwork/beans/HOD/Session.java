/*
 * Stand-in for the 3270 terminal bean library (a device: a plain stand-in): a host session
 * configured by properties. HOST ("host") must name this machine, for example localhost, for
 * the in-memory host to answer; PORT ("port", default 23) is shown on its screens; SCREEN_SIZE
 * ("screenSize") is "RxC" or a terminal type containing it, such as "... (24x80)".
 */
package com.ibm.eNetwork.beans.HOD;

import com.ibm.eNetwork.ECL.ECLSession;

import java.util.Properties;

/**
 * A host session bean over an ECLSession.
 */
public class Session {
    /** Property naming the host. */
    public static final String HOST = "host";
    /** Property giving the port. */
    public static final String PORT = "port";
    /** Property giving the screen size. */
    public static final String SCREEN_SIZE = "screenSize";

    private final ECLSession session;

    /**
     * Creates an unconnected session from the properties.
     */
    public Session(Properties properties) {
        session = new ECLSession(properties);
    }

    /** Returns the underlying session. */
    public ECLSession getECLSession() {
        return session;
    }

    /** Connects to the host. */
    public void startCommunication() {
        session.StartCommunication();
    }

    /** Disconnects from the host. */
    public void stopCommunication() {
        session.StopCommunication();
    }
}
