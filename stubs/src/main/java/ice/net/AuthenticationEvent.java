/*
 * Stand-in for the HTML browser component's network layer: event asking listeners for
 * credentials.
 */
package ice.net;

import java.util.EventObject;

/**
 * Carries an Authentication for the listeners to fill in.
 */
public class AuthenticationEvent extends EventObject {
    private final Authentication authentication;

    /**
     * Creates the event.
     */
    public AuthenticationEvent(Object source, Authentication authentication) {
        super(source);
        this.authentication = authentication;
    }

    /** Returns the request to fill in. */
    public Authentication getAuthentication() {
        return authentication;
    }
}
