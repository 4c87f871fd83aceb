package candle.fw.util;

/**
 * Thrown when an operation of the framework cannot be completed, for example a request to the
 * portal server that fails or an expression that cannot be evaluated. Unchecked, so callers catch
 * it only where they can recover.
 */
public class FailedOperationException extends RuntimeException {

    /**
     * Constructs the exception without a message.
     */
    public FailedOperationException() {
        super();
    }

    /**
     * Constructs the exception with a message.
     *
     * @param message the reason of the failure
     */
    public FailedOperationException(String message) {
        super(message);
    }
}
