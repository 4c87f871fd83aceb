package candle.fw.model;

/**
 * An operation (such as a request) could not be carried out.
 */
public class OperationException extends Exception {

    private static final long serialVersionUID = 262144L;

    /** Constructs an exception without message. */
    public OperationException() {
    }

    /** @param message the message */
    public OperationException(String message) {
        super(message);
    }
}
