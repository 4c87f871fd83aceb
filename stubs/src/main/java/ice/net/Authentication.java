/*
 * Stand-in for the HTML browser component's network layer: the credentials asked for by a
 * server that answered "401 Unauthorized".
 */
package ice.net;

/**
 * A request for a user name and password for a location and realm; a listener fills it in or
 * gives up.
 */
public class Authentication {
    private final String location;
    private final String realm;
    private String userName;
    private String password;
    private boolean giveUp;

    /**
     * Creates the request for the location and realm (may be null).
     */
    public Authentication(String location, String realm) {
        this.location = location;
        this.realm = realm;
    }

    /** Returns the URL that asked for credentials. */
    public String getLocation() {
        return location;
    }

    /** Returns the server's realm, or null. */
    public String getRealm() {
        return realm;
    }

    /** Sets the user name to send. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Sets the password to send. */
    public void setPassword(String password) {
        this.password = password;
    }

    /** Gives up (true): the page is not loaded. */
    public void setGiveUp(boolean giveUp) {
        this.giveUp = giveUp;
    }

    String getUserName() {
        return userName;
    }

    String getPassword() {
        return password;
    }

    boolean isGiveUp() {
        return giveUp;
    }
}
