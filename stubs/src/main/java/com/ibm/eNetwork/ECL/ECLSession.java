/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): a session with a presentation space and an OIA. Starting communication
 * connects to the in-memory host, which answers only when the "host" property names this
 * machine (localhost, its name or one of its addresses); the "port" property is shown but any
 * port is served. "screenSize" gives the rows and columns as "RxC" (default 24x80), for example
 * "24x80" or a terminal type label such as "... (32x80)".
 */
package com.ibm.eNetwork.ECL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A host session over the stand-in host.
 */
public class ECLSession {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    private final ECLPS ps;
    private final ECLOIA oia = new ECLOIA();
    private final String hostName;
    private final int port;
    private Host host;

    /**
     * Creates an unconnected session from the "host", "port" and "screenSize" properties.
     */
    public ECLSession(Properties properties) {
        hostName = properties.getProperty("host", "").trim();
        port = Integer.parseInt(properties.getProperty("port", "23").trim());
        Matcher m = SIZE.matcher(properties.getProperty("screenSize", "24x80"));
        boolean sized = m.find();
        ps = new ECLPS(this, sized ? Integer.parseInt(m.group(1)) : 24, sized ? Integer.parseInt(m.group(2)) : 80);
    }

    /** Returns the presentation space. */
    public ECLPS GetPS() {
        return ps;
    }

    /** Returns the operator information area. */
    public ECLOIA GetOIA() {
        return oia;
    }

    /** Tells whether the session is connected. */
    public synchronized boolean IsCommStarted() {
        return host != null;
    }

    /** Tells whether the session is connected and can take keys. */
    public synchronized boolean IsCommReady() {
        return host != null;
    }

    /**
     * Connects to the host when the host property names this machine; otherwise the session
     * stays unconnected, as with an unreachable host.
     */
    public synchronized void StartCommunication() {
        if (host != null || !isThisMachine(hostName)) {
            return;
        }
        host = new Host(ps, hostName, port);
        host.start();
        oia.setFlags(ECLOIA.CONNECTED);
        ps.changed();
    }

    /**
     * Disconnects: the screen is blanked and the listeners are told.
     */
    public synchronized void StopCommunication() {
        if (host == null) {
            return;
        }
        host = null;
        ps.clear();
        oia.setFlags(ECLOIA.NOT_CONNECTED);
        ps.changed();
        ps.stopped();
    }

    /** Tells whether the key name is an AID key, one that goes to the host. */
    static boolean isAid(String name) {
        return name.matches("enter|pf([1-9]|1[0-9]|2[0-4])|pa[1-3]|clear|sysreq");
    }

    /** Sends an AID key to the host: input is inhibited until its answer is on the screen. */
    synchronized void aid(String name) {
        if (host == null) {
            return;
        }
        oia.setFlags(ECLOIA.CONNECTED | ECLOIA.INHIBITED);
        host.aid(name);
        ps.changed();
        oia.setFlags(ECLOIA.CONNECTED);
    }

    private static boolean isThisMachine(String name) {
        if (name.length() == 0) {
            return false;
        }
        try {
            InetAddress a = InetAddress.getByName(name);
            return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
