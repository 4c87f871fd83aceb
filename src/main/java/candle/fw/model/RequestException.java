package candle.fw.model;

/**
 * A request failed. The error code says why (-101 no request could be made, -103 the operation
 * failed, -107 the server asks for a retransmission, -108 the server reported an error); the
 * error properties carry the server's details ("-2101a" detail code, "-2102", "-2104",
 * "-2105" message, ...).
 */
public class RequestException extends OperationException {

    private static final long serialVersionUID = 262144L;

    private int errorCode;
    private transient PBasedRequest request;
    private PropertySet properties = new PropertySet();

    /**
     * @param request the request that failed, may be null
     * @param errorCode the error code
     */
    public RequestException(PBasedRequest request, int errorCode) {
        this(request, errorCode, null);
    }

    /**
     * @param request the request that failed, may be null
     * @param errorCode the error code
     * @param message the message, may be null
     */
    public RequestException(PBasedRequest request, int errorCode, String message) {
        super(message);
        this.request = request;
        this.errorCode = errorCode;
    }

    /**
     * @param errorCode the error code
     * @param properties the error properties (copied), may be null
     * @param message the message, may be null
     */
    public RequestException(int errorCode, PBased properties, String message) {
        this(null, errorCode, message);
        if (properties != null) {
            this.properties.setProperties(properties);
        }
    }

    /** @return the error code */
    public int getErrorCode() {
        return errorCode;
    }

    /** @return the request that failed, or null */
    public PBasedRequest getRequest() {
        return request;
    }

    /** @return the error properties, never null */
    public PBased getProperties() {
        return properties;
    }

    /**
     * @param name a property name
     * @return its value, or null
     */
    public Object getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * Sets an error property.
     *
     * @param name the name
     * @param value the value
     * @return the previous value
     */
    public Object putProperty(String name, Object value) {
        return properties.putProperty(name, value);
    }
}
