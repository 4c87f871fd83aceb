package candle.fw.model;

/**
 * No request exemplar can make or carry out the request.
 */
public class RequestNotSupportedException extends RequestException {

    private static final long serialVersionUID = 262144L;

    /**
     * @param request the request, may be null
     * @param errorCode the error code
     * @param message the message
     */
    public RequestNotSupportedException(PBasedRequest request, int errorCode, String message) {
        super(request, errorCode, message);
    }
}
