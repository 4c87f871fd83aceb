/*
 * Stand-in for the HTML browser component's network layer: listener asked for credentials.
 */
package ice.net;

import java.util.EventListener;

/**
 * Fills in credentials when a server asks for them.
 */
public interface AuthenticationListener extends EventListener {
    /** A server asked for credentials. */
    void onAuthenticationEvent(AuthenticationEvent event);
}
