package candle.fw.model;

import java.awt.Component;
import java.net.ConnectException;

/**
 * Logs a user on: checks the credentials with the server.
 */
public interface Authorizer {

    /**
     * @param credentials the user's credentials (a PBasedModel with the user id and password)
     * @param component the component to report to, may be null
     * @return the model of the authorized user
     * @exception ConnectException the server cannot be reached
     * @exception PBasedException the server refused the logon; the code and properties say why
     */
    Object authorize(Object credentials, Component component)
        throws ConnectException, PBasedException;
}
