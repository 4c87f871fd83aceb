package candle.fw.model;

/**
 * Follows an operation: told when it completes, fails, is canceled or reports a status.
 */
public interface OperationObserver {

    /** @param operation the operation completed; its result is ready */
    void operationCompleted(Operation operation);

    /** @param operation the operation failed; its exception is set */
    void operationFailed(Operation operation);

    /** @param operation the operation was canceled */
    void operationCanceled(Operation operation);

    /** @param operation the operation reported a status */
    void operationStatus(Operation operation);
}
