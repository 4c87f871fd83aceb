/*
 * Stand-in for the runtime library's singleton registry: keeps a reference to each registered
 * singleton for the life of the client, and drops them all on cleanup.
 */
package candle.kjr.util;

import java.util.Vector;

/**
 * Registry of the client's singletons.
 */
public class SingletonManager {

    private static final Vector singletons = new Vector();

    /**
     * Registers a singleton; an object already registered is kept once.
     *
     * @param singleton the object to keep
     */
    public static synchronized void add(Object singleton) {
        for (int i = 0; i < singletons.size(); i++) {
            if (singletons.elementAt(i) == singleton) {
                return;
            }
        }
        singletons.addElement(singleton);
    }

    /**
     * Drops every registered singleton, as when the client shuts down.
     */
    public static synchronized void cleanup() {
        singletons.removeAllElements();
    }
}
