/*
 * Stand-in for the HTML browser component's network layer: the error for a URL that cannot be
 * formed or that the server does not have (HTTP 404).
 */
package ice.net;

import java.io.IOException;

/**
 * A URL is malformed or was not found on its server.
 */
public class URLNotFoundException extends IOException {

    /**
     * Creates the exception for the given URL text.
     */
    public URLNotFoundException(String url) {
        super(url);
    }
}
