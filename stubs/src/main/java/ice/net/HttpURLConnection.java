/*
 * Stand-in for the HTML browser component's network layer: opens URLs with java.net, asking the
 * global AuthenticationManager for Basic credentials when an HTTP server answers 401.
 */
package ice.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Opens connections for the browser and holds the global AuthenticationManager.
 */
public class HttpURLConnection {
    private static final AuthenticationManager manager = new AuthenticationManager();
    private static final int MAX_TRIES = 3;

    /**
     * Returns the manager whose listeners are asked for credentials.
     */
    public static AuthenticationManager getGlobalAuthenticationManager() {
        return manager;
    }

    /**
     * Opens the URL. An HTTP 401 asks for credentials and retries (at most three times); 404
     * throws URLNotFoundException.
     */
    public static URLConnection open(URL url) throws IOException {
        String authorization = null;
        for (int tries = 0; ; tries++) {
            URLConnection c = url.openConnection();
            if (!(c instanceof java.net.HttpURLConnection)) {
                return c;
            }
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) c;
            if (authorization != null) {
                http.setRequestProperty("Authorization", authorization);
            }
            int code = http.getResponseCode();
            if (code == java.net.HttpURLConnection.HTTP_NOT_FOUND) {
                throw new URLNotFoundException(url.toString());
            }
            if (code != java.net.HttpURLConnection.HTTP_UNAUTHORIZED) {
                return http;
            }
            Authentication auth = new Authentication(url.toString(), realm(http.getHeaderField("WWW-Authenticate")));
            if (tries >= MAX_TRIES || !manager.authenticate(auth) || auth.isGiveUp() || auth.getUserName() == null) {
                throw new IOException(code + " " + http.getResponseMessage() + ": " + url);
            }
            String pair = auth.getUserName() + ":" + (auth.getPassword() != null ? auth.getPassword() : "");
            authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns the realm="..." value of a WWW-Authenticate header, or null. */
    private static String realm(String header) {
        if (header == null) {
            return null;
        }
        int i = header.indexOf("realm=\"");
        if (i < 0) {
            return null;
        }
        int end = header.indexOf('"', i + 7);
        return end < 0 ? header.substring(i + 7) : header.substring(i + 7, end);
    }
}
