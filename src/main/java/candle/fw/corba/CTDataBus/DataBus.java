package candle.fw.corba.CTDataBus;

import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.util.CNPGlobalAppContext;

/**
 * The data bus: the one way by which the client's requests reach the portal server. Each request
 * is handed to the server named by the global property {@link #SERVER_PROPERTY} (a class that
 * implements {@link Server}, made once per data bus), which puts its reply into the request:
 * the result, the query handle and the paging state. A failure comes back as a RequestException
 * with the error code QueryModelMgr reads for an error the server reports, -108 (its details in
 * "-2101a", "-2102", "-2104" and "-2105").
 */
public class DataBus {

    /** The global property naming the server class. */
    public static final String SERVER_PROPERTY = "cnp.databus.server";

    /** The server used when the property is not set. */
    public static final String DEFAULT_SERVER = "portal.standin.PortalServer";

    /**
     * The portal server as the data bus sees it.
     */
    public interface Server {

        /**
         * Carries a request out and puts the reply into it.
         *
         * @param request the request
         * @param restart true to run the request afresh, false to go on with the query it holds
         *            (the next events of an event query)
         * @exception RequestException the request failed
         */
        void execute(PBasedRequest request, boolean restart) throws RequestException;

        /**
         * Ends the query a request holds, if any.
         *
         * @param request the request
         */
        void endQuery(PBasedRequest request);
    }

    private static DataBus singleton = null;

    private Server server;

    private DataBus(Server server) {
        this.server = server;
    }

    /**
     * Returns the data bus, making it and its server on first use.
     *
     * @return the data bus
     * @exception InstantiationException the server cannot be made
     */
    public static synchronized DataBus make() throws InstantiationException {
        if (singleton == null) {
            String name = CNPGlobalAppContext.getProperty(SERVER_PROPERTY);
            try {
                singleton = new DataBus((Server) Class.forName(name == null ? DEFAULT_SERVER : name)
                    .getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new InstantiationException("No portal server " + name + ": " + e);
            }
        }
        return singleton;
    }

    /**
     * Drops the data bus and its server; the next make builds them anew.
     */
    public static synchronized void shutDownDataBus() {
        singleton = null;
    }

    /**
     * Runs a request afresh.
     *
     * @param request the request
     * @exception RequestException the request failed
     */
    public void executeRequest(PBasedRequest request) throws RequestException {
        executeRequest(request, true);
    }

    /**
     * Runs a request, afresh or going on with the query it holds.
     *
     * @param request the request
     * @param restart false to go on with the request's query
     * @exception RequestException the request failed
     */
    public void executeRequest(PBasedRequest request, boolean restart) throws RequestException {
        request.setRequestException(null);
        try {
            server.execute(request, restart);
        } catch (RuntimeException e) {
            // a fault inside the server is reported as a server error
            PropertySet detail = new PropertySet();
            detail.putProperty("-2101a", new Integer(-21000));
            detail.putProperty("-2105", String.valueOf(e));
            throw new RequestException(-108, detail, e.toString());
        }
    }

    /**
     * Ends the query of a request (an event query stops fetching).
     *
     * @param request the request
     */
    public void killQuery(PBasedRequest request) {
        if (server != null) {
            server.endQuery(request);
        }
        request.setQuery(null);
    }

    /**
     * The request will not be run again: its query ends.
     *
     * @param request the request
     * @exception RequestException never here
     */
    public void requestDestroyed(PBasedRequest request) throws RequestException {
        killQuery(request);
    }

    /**
     * A copy of a request holds no query of its own, so nothing is to be done.
     *
     * @param request the copy
     */
    public void requestCopied(PBasedRequest request) {
    }
}
