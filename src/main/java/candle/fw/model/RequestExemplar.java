package candle.fw.model;

/**
 * Makes and carries out the requests of the types it serves. RequestFactory hands each new
 * request to the registered exemplars in turn.
 */
public interface RequestExemplar {

    /**
     * Makes a request, or returns null when this exemplar does not serve it.
     *
     * @param requestType the request type ("-2001")
     * @param operation the operation code
     * @param key the object type or key ("-2002")
     * @param operand the operand ("-2003")
     * @param requestGroup the name of the request group
     * @return the request, or null
     */
    PBasedRequest makeRequest(String requestType, int operation, String key, Object operand,
                              String requestGroup);

    /**
     * Makes a request with constraints, or returns null when this exemplar does not serve it.
     *
     * @param constraints the constraints to add
     * @return the request, or null
     */
    PBasedRequest makeRequest(String requestType, int operation, String key, Object operand,
                              String requestGroup, PBased constraints);

    /**
     * Carries out a request: its result or its exception is set on it, then its observer is
     * told; without an observer a failure is thrown.
     *
     * @param request the request
     * @exception RequestException the request failed and it has no observer
     */
    void executeRequest(PBasedRequest request) throws RequestException;

    /**
     * @param request a request that will not be executed again
     * @exception RequestException when the server cannot be told
     */
    void requestDestroyed(PBasedRequest request) throws RequestException;

    /**
     * @param copy a request made as a copy of another
     */
    void requestCopied(PBasedRequest copy);
}
