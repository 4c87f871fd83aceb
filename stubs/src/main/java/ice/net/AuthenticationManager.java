/*
 * Stand-in for the HTML browser component's network layer: keeps the listeners asked for
 * credentials.
 */
package ice.net;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Asks its listeners, on the event thread, to fill in an Authentication.
 */
public class AuthenticationManager {
    private final Vector listeners = new Vector();

    /** Adds a listener. */
    public void addAuthenticationListener(AuthenticationListener l) {
        listeners.addElement(l);
    }

    /** Removes a listener. */
    public void removeAuthenticationListener(AuthenticationListener l) {
        listeners.removeElement(l);
    }

    /** Asks each listener in turn; returns false when there is none. */
    boolean authenticate(Authentication auth) {
        Object[] copy = listeners.toArray();
        if (copy.length == 0) {
            return false;
        }
        Runnable ask = () -> {
            AuthenticationEvent e = new AuthenticationEvent(this, auth);
            for (int i = 0; i < copy.length; i++) {
                ((AuthenticationListener) copy[i]).onAuthenticationEvent(e);
            }
        };
        if (EventQueue.isDispatchThread()) {
            ask.run();
        } else {
            try {
                EventQueue.invokeAndWait(ask);
            } catch (InterruptedException | InvocationTargetException e) {
                auth.setGiveUp(true);
            }
        }
        return true;
    }
}
