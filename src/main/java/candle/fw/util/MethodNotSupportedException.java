package candle.fw.util;

/**
 * Thrown by a method that the receiving type declares but does not support, such as a setter of
 * a read-only object.
 */
public class MethodNotSupportedException extends RuntimeException {

    /**
     * Constructs the exception without a message.
     */
    public MethodNotSupportedException() {
        super();
    }

    /**
     * Constructs the exception with a message.
     *
     * @param message the reason
     */
    public MethodNotSupportedException(String message) {
        super(message);
    }
}
